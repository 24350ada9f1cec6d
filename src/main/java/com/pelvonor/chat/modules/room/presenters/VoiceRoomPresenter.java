/*
 * Drives the voice room screen. initData and fromLive fill the seat view, message list, input
 * dialog, gift picker and related widgets through the VoiceWidgetsHelper, while the room's state
 * lives in the RoomController singleton's RoomManager and BaseRoomHelper. setActivity must be
 * called before any request callback or popup runs, since these read the activity field. A normal
 * entry joins the room and subscribes to its MQTT chat topics; a switch from a live room changes
 * only the topics that differ and reloads the message history over HTTP. Mic requests, kicks and
 * back presses go through the helpers.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the voice room: it fills the seat view and message list from the room state,
 * keeps the room's chat topics subscribed and sends the mic requests.
 */
public class VoiceRoomPresenter extends ARoomPresenter {

    private Activity activity;

    /**
     * Created along with the presenter, so it exists before setActivity is called.
     */
    private final VoiceWidgetsHelper widgetsHelper = new VoiceWidgetsHelper(this);

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public VoiceWidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }

    public void init() {
    }

    public void unInit() {
        // This check lets unInit run even before the message list has been created.
        if (widgetsHelper.getRoomMessageList() != null) {
            widgetsHelper.getRoomMessageList().onDestroy();
        }
    }

    /**
     * fromLive "1" means the screen came back to a room already joined: only the views are filled
     * again. Otherwise the room's media is joined and its topics subscribed first.
     */
    public void initData(String fromLive) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without a room manager there is no room state, so nothing is joined or drawn.
        if (roomManager == null) return;
        // Any value other than "1", including null, takes the full join path; calling equals on
        // the literal needs no null check.
        if (!"1".equals(fromLive)) {
            roomManager.doBusiness();
            subscribe();
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.initTalkUserList();
            }
        } else {
            // A returning screen only refreshes its views; topic subscriptions stay as they were.
            roomManager.updateView();
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        // Checked after the join step, since the mic list and the views both need the room id and
        // state.
        if (roomStateInfo == null) return;

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            // The mic list is requested by room id on every entry, whether returning or not.
            baseRoomHelper.getMicList(roomStateInfo.getId());
        }
        // A returning screen passes false, so the message history, horn view and local room-in
        // notice are not shown again.
        initViews(roomStateInfo, !"1".equals(fromLive));
    }

    /**
     * The seat view and message list are set up before the input dialog and gift picker.
     * showMessages only adds the history load, horn view and room-in notice; for example, initData
     * with fromLive "1" passes false, and fromLive always passes false.
     */
    private void initViews(RoomStateInfo roomStateInfo, boolean showMessages) {
        getWidgetsHelper().getVoiceRoomSeatView().init();
        getWidgetsHelper().getRoomMessageList().init();
        if (showMessages) {
            getWidgetsHelper().getRoomMessageList().initData();
        }
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        if (showMessages) {
            getWidgetsHelper().initHornView(roomStateInfo);
            getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        }
        getWidgetsHelper().initRoomGiftsManager();
        getWidgetsHelper().initActivityList();
    }

    /**
     * The anchor ended the live: this presenter takes over the same room as a voice room. Gift
     * effects of the live room are stopped first.
     */
    public void fromLive(Msg msg) {
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();

        // The room state object is updated in place, so everything holding it sees the new kind,
        // id, nickname and view count.
        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        // If the message, its data or its user is missing, the state is left unchanged, but the
        // history is still fetched and the views rebuilt.
        if (msg != null && msg.getData() != null && msg.getData().getUser() != null) {
            Msg.DataBean.User user = msg.getData().getUser();
            roomStateInfo.setRoom_type(user.getRoom_type());
            roomStateInfo.setId(Long.valueOf(user.getId()));
            roomStateInfo.setNickname(user.getNickname());
            roomStateInfo.setView_count(msg.getData().getView_count());
            // The topic comparison must run before setRoom_chat_topic replaces the old list, or
            // the old topics could no longer be unsubscribed.
            reSubscribe(roomStateInfo.getRoom_chat_topic(), user.getRoom_chat_topic());
            roomStateInfo.setRoom_chat_topic(user.getRoom_chat_topic());
        }
        // The history loads asynchronously. Its callback refills the message list once the history
        // arrives, after initViews has already run without messages.
        getHistoryMsg();
        initViews(roomStateInfo, false);
    }

    /**
     * Subscribes to every topic of the current room state; nothing happens if the manager, the
     * state or the topic list is missing.
     */
    public void subscribe() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && roomManager.getRoomStateInfo() != null) {
            List<String> topics = roomManager.getRoomStateInfo().getRoom_chat_topic();
            if (topics != null) {
                MqttReceiver.getInstance().subscribe(topics);
            }
        }
    }

    /**
     * Only the difference is changed. For example, old [a, b] and new [b, c] unsubscribes [a] and
     * subscribes [c], leaving b untouched. A null list counts as empty, so null old topics
     * subscribe every new one. Both calls run even when their lists are empty.
     */
    private void reSubscribe(List<String> oldTopics, List<String> newTopics) {
        List<String> unsub = new ArrayList<>();
        if (oldTopics != null) {
            for (String t : oldTopics) {
                if (newTopics == null || !newTopics.contains(t)) unsub.add(t);
            }
        }
        List<String> sub = new ArrayList<>();
        if (newTopics != null) {
            for (String t : newTopics) {
                if (oldTopics == null || !oldTopics.contains(t)) sub.add(t);
            }
        }
        MqttReceiver.getInstance().unSubscribe(unsub);
        MqttReceiver.getInstance().subscribe(sub);
    }

    private void getHistoryMsg() {
        // Builds the history URL by appending the room id as uid to the query name.
        String url = ApiUtils.getApiUserInfo("room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // Parses the room_msg_history array into the room state, then reloads the
                        // message list from it. Any parse or lookup failure is only printed, and
                        // the list stays as it was.
                        List<RoomMsgHistory> roomMsgHistory = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);
                        RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) roomMsgHistory);
                        getWidgetsHelper().getRoomMessageList().initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(getActivity(), error));
        // Each try waits 5 seconds, with up to 3 retries and the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClickMic() {
        // Sends the bottom bar's mic click to the same handler as the up-mic view by simulating a
        // click on it.
        getWidgetsHelper().getUp_mic().performClick();
    }

    /**
     * Asks the anchor for a seat; on success the user waits for the answer.
     */
    public void doRequestMic(String roomId, long uid) {
        // The room id and uid are appended as query parameters to the want-talk endpoint.
        String url = ApiUtils.getApiRoomWantTalk("&id=" + roomId + "&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // There are three outcomes. Status ok means the request was sent; err_code
                        // wait shows a confirm popup with the server's err_msg; anything else goes
                        // to the shared error display.
                        if ("ok".equalsIgnoreCase(response.optString("status"))) {
                            String msg = response.optString("msg");
                            // An empty or blank server message falls back to the local success
                            // text.
                            if (msg == null || msg.trim().isEmpty()) {
                                msg = activity.getResources().getString(R.string.room_mic_request_send_succ);
                            }
                            PopInfoView.getInstance()
                                    .setText(msg)
                                    .setTitle(activity.getResources().getString(R.string.room_mic_request_send_succ_title))
                                    .show(activity);
                            // Marks the room state as waiting to talk, then swaps the up-mic icon
                            // for the waiting avatar and icon.
                            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                            getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                            getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.VISIBLE);
                            getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.VISIBLE);
                        } else if ("wait".equalsIgnoreCase(response.optString("err_code"))) {
                            PopConfirmView.getInstance()
                                    .setTitle(activity.getResources().getString(R.string.room_mic_in_request_title))
                                    .setText(response.optString("err_msg"))
                                    .show(activity);
                        } else {
                            MySingleton.showErrorCode(activity, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(activity, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onKick() {
        logout();
    }

    public void logout() {
        // Closes the room through the base helper before finishing that helper's activity, then
        // clears the helper's activity reference.
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity baseActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (baseActivity != null) {
            baseActivity.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    public boolean onBackPressed() {
        // The widgets get the back press first; only if none of them consumes it does the base
        // helper decide whether to finish.
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }
        return RoomController.getInstance().getBaseRoomHelper().finishActivity();
    }

    public void showBG() {
        // The null check lets showBG and hideBG run before the background view exists.
        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            getWidgetsHelper().getIvVoiceRoomBg().setVisibility(View.VISIBLE);
        }
    }

    public void hideBG() {
        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            getWidgetsHelper().getIvVoiceRoomBg().setVisibility(View.GONE);
        }
    }
}
