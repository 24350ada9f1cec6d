/*
 * Drives the live-streaming room screen. It reads and writes the room state shared through
 * RoomController's RoomManager, and shows or hides views reached through its own WidgetsHelper.
 * Server calls are Volley JsonObjectRequests queued on MySingleton, and their callbacks update
 * RoomStateInfo, MqttReceiver topic subscriptions and widget visibility when replies arrive.
 * setActivity and then init must run before any dialog or callback that uses the stored activity.
 * initData or fromVoice fill the widgets, switchPkMode and switchLiveMode add and remove a layout
 * listener that keeps the message list height in step with the root view, and onClose or
 * onBackPressed choose between a dialog and logout.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.PKAlertDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.modules.room.widgets.AnchorPerformanceDialog;
import com.pelvonor.chat.modules.room.widgets.CurrentConnectMicListDialog;
import com.pelvonor.chat.modules.room.widgets.MyPerformanceDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFreeMicDialog;
import com.pelvonor.chat.modules.room.widgets.RoomPerformanceVerticalScrollTextView;
import com.pelvonor.chat.modules.room.widgets.RoomWatchOutDialog;
import com.pelvonor.chat.modules.room.widgets.SettingPerformanceDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomPresenter extends ARoomPresenter {

    /**
     * Activity that every dialog, toast, resource lookup and intent here runs against. It is set
     * by setActivity and read both directly and through getActivity, which returns this same
     * reference.
     */
    Activity activity;

    /**
     * Must run before init and before any request callback fires, because those dereference the
     * stored activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Leave-confirmation dialog shown to non-anchor viewers by onClose. It is created in init and
     * created there lazily if init never ran.
     */
    private RoomWatchOutDialog roomWatchOutDialog;

    /**
     * Shared helper code that asks the base presenter for its activity gets the one passed to
     * setActivity, or null before that call.
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    protected RoomStateType state = RoomStateType.STATE_UNKNOWN;

    /**
     * Built once with this presenter as its owner, so every view reached through getWidgetsHelper
     * belongs to this presenter for its whole life.
     */
    private final WidgetsHelper widgetsHelper = new WidgetsHelper(this);

    @Override
    public WidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }

    /**
     * Depends on setActivity having run first; otherwise the dialog is constructed with a null
     * activity.
     */
    public void init() {
        roomWatchOutDialog = new RoomWatchOutDialog(getActivity());
    }

    /**
     * Reuses the existing RoomStateInfo object and overwrites its type, id, nickname, view count
     * and chat topics from the message's user data. It then re-initialises the widgets and starts
     * the history and dragon-ball requests, whose results arrive later.
     */
    public void fromVoice(Msg msg) {
        //停止原来直播间的动画和音效
        GiftEffectMusicManager.getInstance().stop();
        // Clearing the gift manager as well as stopping playback means no gift queued for the
        // previous room is still present when initRoomGiftsManager runs further down.
        RoomGiftsManager.getInstance().clear();

        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();

        roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
        roomStateInfo.setNickname(msg.getData().getUser().getNickname());
        roomStateInfo.setView_count(msg.getData().getView_count());
        // reSubscribe must run before setRoom_chat_topic. It reads the old topic list from
        // roomStateInfo, and once that list is overwritten the diff would be empty and the
        // previous room's topics would stay subscribed.
        reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
        roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());

        // 恢复背景
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // Each link in the chain is null-checked. If the helper, its presenter or its widgets
        // helper is missing, restoring the big view is simply skipped.
        if (baseRoomHelper != null) {
            BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
            if (baseRoomPresenter != null) {
                BaseWidgetsHelper baseWidgetsHelper = baseRoomPresenter.getWidgetsHelper();
                if (baseWidgetsHelper != null) {
                    baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                }
            }
        }

        // The list is cleared before it is initialised, so entries from the previous room are
        // dropped before reloading.
        getWidgetsHelper().getRoomUserList().clearData();
        getWidgetsHelper().getRoomUserList().initData();
        getWidgetsHelper().getRoomMessageList().init();

        // History arrives asynchronously, and the message list's initData is called from that
        // response callback rather than here.
        getHistoryMsg();

        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().initRoadView(roomStateInfo);
        //消息
        getWidgetsHelper().initHornView(roomStateInfo);
        RoomActivityList roomActivityList = getWidgetsHelper().getRoomUserList().getRoomActivityList();
        if (roomActivityList != null) {
            roomActivityList.init();
        }
        // 我是谁
        getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        // 初始化礼物
        getWidgetsHelper().initRoomGiftsManager();
        getWidgetsHelper().getRoomUserList().updateLiveLevel(roomStateInfo.getLive_level(),
                roomStateInfo.getLive_next_level(),
                roomStateInfo.getLive_level_percent());
        getWidgetsHelper().getRoomMicList().init();

        // Sends a separate request; the ball's visibility is decided only when that reply comes
        // back.
        updateDragonBall();
    }

    /**
     * Looks up the DragonBall2 widget and asks the user-info API for four ball fields of the
     * current room id. Progress, images and visibility are applied when the reply arrives.
     */
    private void updateDragonBall() {
        DragonBall2 dragonBall = null;
        // Any null along the getter chain throws inside the try and leaves dragonBall null, so the
        // method returns without sending a request.
        try {
            dragonBall =  getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
        } catch (Exception ignore) {}
        if (dragonBall == null) return;
        final DragonBall2 ballFinal = dragonBall;
        // The field names are joined by pipes into one query value and the room id is appended as
        // uid, so a single request fetches all four values.
        String url = ApiUtils.getApiUserInfo("ball_percent|ball_type|ball_dragon_img|ball_wave_img&uid="
                + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (response != null) {
                        // optInt and optString return the given defaults when a key is missing. A
                        // reply without ball_type therefore yields 0 and hides the ball.
                        int ball_percent = response.optInt("ball_percent", 0);
                        int ball_type = response.optInt("ball_type", 0);
                        String ball_dragon_img = response.optString("ball_dragon_img", null);
                        String ball_wave_img = response.optString("ball_wave_img", null);
                        DragonBall2 ball = ballFinal;
                        if (ball != null) {
                            //ball_type=0不展示
                            if (ball_type == 0) {
                                ball.setVisibility(View.GONE);
                            } else {
                                ball.setProgress(ball_percent);
                                // Images are set only when both URLs are present. With one
                                // missing, the ball keeps its previous images but still shows the
                                // new progress.
                                if (ball_dragon_img != null && ball_wave_img != null) {
                                    ball.setImage(ball_dragon_img, ball_wave_img);
                                }
                                ball.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, error -> {});
        // Uses a 5000 ms initial timeout and up to three retries with the default backoff
        // multiplier. The error callback is empty, so a failed lookup leaves the ball as it was.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    /**
     * 房间聊天topic更变，需要解绑并重新订阅
     */
    private void reSubscribe(List<String> oldTopics, List<String> newTopics) {
        // Takes the set difference in both directions. Example: old [a, b] and new [b, c] give
        // unSubscribe([a]) and then subscribe([c]), and topic b is left alone. With old null every
        // new topic is subscribed; with new null every old topic is dropped.
        if (oldTopics == null) {
            if (newTopics != null)
                MqttReceiver.getInstance().subscribe(newTopics);
        } else {
            if (newTopics == null) {
                MqttReceiver.getInstance().unSubscribe(oldTopics);
            } else {
                // Unsubscribing runs before subscribing. When the topics are unchanged, both lists
                // are empty but are still passed to MqttReceiver.
                List<String> unid = new ArrayList<>();
                for (String t : oldTopics) {
                    if (!newTopics.contains(t)) {
                        unid.add(t);
                    }
                }
                MqttReceiver.getInstance().unSubscribe(unid);
                List<String> subid = new ArrayList<>();
                for (String t2 : newTopics) {
                    if (!oldTopics.contains(t2)) {
                        subid.add(t2);
                    }
                }
                MqttReceiver.getInstance().subscribe(subid);
            }
        }
    }

    /**
     * For fromVoice equal to "1", only updateView runs at first, and later the message-list data,
     * horn view and local room-in notice are skipped. Any other value, including null, runs
     * doBusiness, subscribes to the chat topics and initialises the talk-user list before the
     * shared widget setup.
     */
    public void initData(String fromVoice) {
        if ("1".equals(fromVoice)) {
            RoomController.getInstance().getRoomManager().updateView();
        } else {
            RoomController.getInstance().getRoomManager().doBusiness();
            // Only the full path subscribes here; the "1" path leaves MqttReceiver subscriptions
            // as they are.
            subscribe();
            // 初始化麦位列表
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.initTalkUserList();
            }
        }
        // Everything below needs a room state. A null manager or state leaves the widgets
        // untouched and skips initPerformance.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    // 恢复背景
                    BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
                    if (baseRoomPresenter != null) {
                        BaseWidgetsHelper baseWidgetsHelper = baseRoomPresenter.getWidgetsHelper();
                        if (baseWidgetsHelper != null) {
                            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                        }
                    }

                    // 获取麦位
                    baseRoomHelper.getMicList(roomStateInfo.getId());
                }
                getWidgetsHelper().getRoomUserList().clearData();
                getWidgetsHelper().getRoomUserList().initData();
                getWidgetsHelper().getRoomMessageList().init();
                // "1".equals above and equalsIgnoreCase("1") here match the same strings, so both
                // checks pick the same branch.
                if (fromVoice == null || !fromVoice.equalsIgnoreCase("1"))
                    getWidgetsHelper().getRoomMessageList().initData();
                getWidgetsHelper().initInputTextMsgDialog(this);
                getWidgetsHelper().getGiftPickerDialogFragment().init();
                getWidgetsHelper().initRoadView(roomStateInfo);
                // 消息
                if (fromVoice == null || !fromVoice.equalsIgnoreCase("1")) {
                    getWidgetsHelper().initHornView(roomStateInfo);
                    // 我是谁
                    getWidgetsHelper().showLocalRoomIn(roomStateInfo);
                }

                RoomActivityList roomActivityList = getWidgetsHelper().getRoomUserList().getRoomActivityList();
                if (roomActivityList != null) {
                    roomActivityList.init();
                }

                // 初始化礼物
                getWidgetsHelper().initRoomGiftsManager();
                getWidgetsHelper().getRoomUserList().updateLiveLevel(roomStateInfo.getLive_level(),
                        roomStateInfo.getLive_next_level(),
                        roomStateInfo.getLive_level_percent());
                getWidgetsHelper().getRoomMicList().init();
                // Starts the skill-list request that refills mSkillList; fromVoice does not call
                // it.
                initPerformance();
            }
        }
    }

    /**
     * Subscribes to every topic in the current state's room_chat_topic list. A null manager, state
     * or list makes it a no-op. Unlike reSubscribe, it never unsubscribes anything.
     */
    public void subscribe() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                List<String> subid = roomStateInfo.getRoom_chat_topic();
                if (subid != null) {
                    MqttReceiver.getInstance().subscribe(subid);
                }
            }
        }
    }

    /**
     * Loads past messages for the current room id, stores them on RoomStateInfo, and then has the
     * message list read them through initData.
     */
    private void getHistoryMsg() {
        String url = ApiUtils.getApiUserInfo("room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // room_msg_history is read as a string field and parsed by fastjson into
                        // RoomMsgHistory objects. A missing key, bad JSON or a null state lands in
                        // the catch, and initData is then not called.
                        List<RoomMsgHistory> roomMsgHistory = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);
                        RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) roomMsgHistory);
                        getWidgetsHelper().getRoomMessageList().initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },
                error -> MySingleton.showVolleyError(getActivity(), error));
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Picks the mic action from the role and the free_talk_closed flag. An anchor with "1" gets
     * the connect-mic list dialog; otherwise the anchor gets the free-mic dialog, but only if the
     * activity is a BaseActivity. A viewer with "1" sends a request to be approved; otherwise the
     * viewer goes up directly through doUpMic. A null room manager or state does nothing.
     */
    @Override
    public void onClickMic() {
        boolean anchor = RoomController.getInstance().isAnchor();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                if (anchor) {
                    if (TextUtils.equals(roomStateInfo.getFree_talk_closed(), "1")) {
                        new CurrentConnectMicListDialog(getActivity()).show(getActivity());
                    } else {
                        if (getActivity() instanceof BaseActivity) {
                            new RoomFreeMicDialog().show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                        }
                    }
                } else {
                    // 检查是否拥有录音权限
                    if (!RoomController.checkAudioPermissions((BaseActivity) getActivity())) return;
                    // Reached only after the audio permission check has passed. "1" sends the
                    // viewer through doRequestMic and a wait for approval instead of doUpMic.
                    if (TextUtils.equals(roomStateInfo.getFree_talk_closed(), "1")) {
                        // 申请麦位
                        doRequestMic(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), PreferenceManager.getInstance().getUserId());
                    } else {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            baseRoomHelper.doUpMic(PreferenceManager.getInstance().getUserId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 发起上麦请求
     */
    public void doRequestMic(long room_id, long from_uid) {
        // Sends the want-talk request for room_id and from_uid. On "ok" it shows a popup, moves
        // the room state to ROOM_WANT_TALK and swaps the up-mic icon for the waiting avatar and
        // icon; cancelRequestMic reverses the same three views and the state.
        String url = ApiUtils.getApiRoomWantTalk("&id=" + room_id + "&uid=" + from_uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // JSONObject.getString throws when a key is absent. A reply lacking
                        // status, msg, err_code or err_msg therefore falls into the catch and
                        // shows nothing.
                        if (response.getString("status").equalsIgnoreCase("ok")) {
                            String msg = activity.getResources().getString(R.string.room_mic_request_send_succ);
                            // The default success text is replaced by the server's msg whenever it
                            // is non-blank after trimming.
                            if (response.getString("msg") != null && !response.getString("msg").trim().isEmpty()) {
                                msg = response.getString("msg");
                            }
                            String title = activity.getResources().getString(R.string.room_mic_request_send_succ_title);
                            PopInfoView.getInstance()
                                    .setText(msg)
                                    .setTitle(title)
                                    .show(activity);

                            // The views are reached through BaseRoomHelper's live presenter, not
                            // this instance's widgetsHelper, so they change on whichever presenter
                            // that helper currently holds.
                            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.VISIBLE);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.VISIBLE);
                        } else {
                            String errCode = response.getString("err_code");
                            String errMsg = response.getString("err_msg");
                            // err_code is matched case-insensitively. Any code other than the four
                            // handled ones shows err_msg as a long toast.
                            if (errCode.equalsIgnoreCase("no_talk")) {
                                PopInfoView.getInstance()
                                        .setText(errMsg)
                                        .show(activity);
                            } else if (errCode.equalsIgnoreCase("wait")) {
                                // For "wait", the No button withdraws the pending request through
                                // cancelRequestMic with the same room and user ids. The Yes
                                // handler is empty, so the request stays pending.
                                PopConfirmView.getInstance()
                                        .setTitle(activity.getResources().getString(R.string.room_mic_in_request_title))
                                        .setText(errMsg)
                                        .setYesText(activity.getResources().getString(R.string.room_mic_in_request_continue))
                                        .setNoText(activity.getResources().getString(R.string.room_mic_in_request_cancel))
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        })
                                        .setOnNoClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cancelRequestMic(room_id, from_uid);
                                            }
                                        })
                                        .show(activity);
                            } else if (errCode.equalsIgnoreCase("need_vip")) {
                                // For "need_vip", the Yes button opens RechargeActivity with
                                // pagerPosition set to 1.
                                PopConfirmView.getInstance()
                                        .setTitle(activity.getResources().getString(R.string.room_mic_in_request_title))
                                        .setText(errMsg)
                                        .setYesText(activity.getResources().getString(R.string.room_mic_request_full_ok))
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(activity, RechargeActivity.class);
                                                intent.putExtra("pagerPosition", 1);
                                                activity.startActivity(intent);
                                            }
                                        })
                                        .show(activity);
                            } else if (errCode.equalsIgnoreCase("in_talk")) {
                                // For "in_talk", the popup text comes from local string resources
                                // rather than from err_msg.
                                PopConfirmView.getInstance()
                                        .setTitle(activity.getResources().getString(R.string.room_mic_query_down_title))
                                        .setText(activity.getResources().getString(R.string.room_mic_query_down))
                                        .setYesText(activity.getResources().getString(R.string.room_mic_down))
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show(activity);
                            } else {
                                ToastUtils.getInstance().showToast(activity, errMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    MySingleton.showVolleyError(activity, error);
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 取消请求麦位
     */
    final void cancelRequestMic(long room_id, long from_uid) {
        // Ends a pending mic request. Only when showErrorCode returns false is the reply parsed as
        // a TalkUserList and passed to setMicList. After that, the state returns to STATE_UNKNOWN,
        // the up-mic button is shown again and the waiting views are hidden.
        String url = ApiUtils.getApiRoomEndWantTalk("&id=" + room_id + "&uid=" + from_uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            // The whole response object is parsed, so the mic-list fields are read
                            // from the top level of the reply.
                            TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                            if (talkUserList != null) {

                                com.pelvonor.common.log.Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                            }
                            // The state reset happens even when parsing yields null, as long as no
                            // error code was shown.
                            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    MySingleton.showVolleyError(activity, error);
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * true calls the on-talk endpoint and false the off-talk one, both with only the room id. The
     * reply is used only to surface an error code; no local state changes.
     */
    public void setMicState(boolean isClickOnTalk) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId();
        String url = isClickOnTalk ? ApiUtils.getApiRoomOnTalk(params) : ApiUtils.getApiRoomOffTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        MySingleton.showErrorCode(activity, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(activity, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public void closeFreeTalk(int state) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The roomManager captured here is the one the callback later updates, even if
        // RoomController holds a different manager by then.
        if (roomManager == null) return;

        // Per the inline note, state 0 closes free talk and 1 opens it. Local state changes only
        // after a reply with no error code.
        String params = "&id=" + roomManager.getRoomId() + "&state=" + state; // 0=关闭自由上麦 1=开放自由上麦
        String url = ApiUtils.getApiRoomSwitchFreeTalk(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(getActivity(), response)) {
                            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                            if (roomStateInfo != null) {
                                // The stored flag is the inverse of the request: state 0 stores
                                // free_talk_closed "1", and any other state stores "0". Example:
                                // closeFreeTalk(0) stores "1", so a viewer's next onClickMic goes
                                // through doRequestMic.
                                roomStateInfo.setFree_talk_closed(state == 0 ? "1" : "0");
                                WidgetsHelper helper = getWidgetsHelper();
                                if (helper != null) {
                                    ImageView iv_up_mic = helper.getIv_up_mic();
                                    if (iv_up_mic != null) {
                                        // The up-mic icon follows the same choice: state 0 shows
                                        // lianmai_rt, and any other state shows icon_zbj_zysm.
                                        iv_up_mic.setImageResource(state == 0 ? R.drawable.lianmai_rt : R.drawable.icon_zbj_zysm);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(getActivity(), error));
        // Zero retries here, so the switch is sent at most once per call with the same 5-second
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Being kicked takes exactly the same path as a voluntary logout.
     */
    @Override
    public void onKick() {
        logout();
    }

    /**
     * Closes the room through BaseRoomHelper and finishes its activity if it has one, then clears
     * that reference. The activity is read before setActivity(null), because after that there
     * would be nothing to finish.
     */
    public void logout() {
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity baseActivity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (baseActivity != null) {
            baseActivity.finish();
        }

        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    /**
     * Returns true when the press is consumed: first by any open widget, then by logging out while
     * the start-live layout is still visible. Otherwise BaseRoomHelper.finishActivity decides the
     * result.
     */
    public boolean onBackPressed() {
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }

        if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == View.VISIBLE) {
            logout();
            return true;
        }

        return RoomController.getInstance().getBaseRoomHelper().finishActivity();
    }

    /**
     * Only anchors see the lost-connection popup; for viewers the method does nothing. The title
     * is a fixed string, while the body and button text come from resources. Exceptions, such as
     * those from a null activity, are printed and swallowed.
     */
    public void showTrtcConnectionLost() {
        if (RoomController.getInstance() != null) {
            boolean isAnchor = RoomController.getInstance().isAnchor();
            if (isAnchor) {
                try {
                    String title = "当前网络不佳";
                    String connectLostTips = getActivity().getString(R.string.no_network_live_tips);
                    String text = getActivity().getString(R.string.iknow);
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.action_rule_popconfirmview)
                            .setTitle(title)
                            .setText(connectLostTips)
                            .setYesText(text)
                            .show(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Every path returns true, so callers always treat the close as handled. The actual leave, if
     * any, happens through logout or later through a dialog callback.
     */
    public boolean onClose() {
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        }

        // The anchor branch is chosen by the room role string "anchor", not by isAnchor() as in
        // the other methods.
        if ("anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
            // While the start-live layout is visible, the anchor leaves at once without any
            // confirmation.
            if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().getVisibility() == View.VISIBLE) {
                logout();
                return true;
            }
            if (getActivity() != null) {
                // While PK matching is in progress, closing is blocked with a toast.
                if (RoomController.getInstance().isMatchingPk()) {
                    ToastUtils.getInstance().showToast("请先退出PK匹配");
                    return true;
                }

                // In PK mode the positive button's handler is empty. The negative button sends
                // pkQuit to the PK host uid when one is set. This path neither closes the room nor
                // calls logout.
                if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                    new PKAlertDialog.Builder(getActivity())
                            .setTitle(R.string.pk_exit_dialog_title)
                            .setMessage(R.string.pk_exit_dialog_message)
                            .setPositiveButtonText(R.string.pk_exit_dialog_ok, dialog -> {
                            })
                            .setNegativeButtonText(R.string.pk_exit_dialog_cancel, dialog -> {
                                if (RoomController.getInstance().getRoomManager() != null
                                        && !TextUtils.isEmpty(RoomController.getInstance().getRoomManager().getPkHostUid())) {
                                    LogCollect.writeLog("退出逃跑PK");
                                    String url = ApiUtils.pkQuit("&to_uid=" + RoomController.getInstance().getRoomManager().getPkHostUid());
                                    JsonObjectRequest request = new JsonObjectRequest(url, null,
                                            response -> MySingleton.showErrorCode(getActivity(), response),
                                            error -> MySingleton.showVolleyError(getActivity(), error));
                                    request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    MySingleton.getInstance().getRequestQueue().add(request);
                                }
                            })
                            .isShowDoNotRemindAgainCheckBox(false)
                            .build()
                            .show();
                } else {
                    // Outside PK, confirming calls BaseRoomHelper.changeToVoice rather than
                    // logout, so the activity is not finished from here.
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview)
                            .setTitle(getActivity().getString(R.string.room_close_title))
                            .setText(getActivity().getString(R.string.room_close_confirm))
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    LogCollect.writeLog("关闭直播间");
                                    RoomController.getInstance().getBaseRoomHelper().changeToVoice();
                                }
                            })
                            .setOnNoClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {

                                }
                            })
                            .show(getActivity());
                }
            }
            return true;
        } else {
            // Covers callers that reach onClose without init having created the dialog.
            if (roomWatchOutDialog == null) {
                roomWatchOutDialog = new RoomWatchOutDialog(getActivity());
            }
            // A watchClick of "2" lets the viewer leave at once without any dialog.
            if (TextUtils.equals(getWidgetsHelper().getRoomUserList().getWatchClick(), "2")) {
                logout();
                return true;
            } else {
                // Both preferences are keyed by the user id as a string. A stored select of 1
                // whose show time falls on the same day as now skips the dialog and logs out. For
                // example, a choice saved this morning lets a close this evening leave directly,
                // while one saved yesterday shows the dialog again.
                long roomWatchOutShowTime = PreferenceManager.getInstance().getRoomWatchOutShowTime(String.valueOf(PreferenceManager.getInstance().getUserId()));
                long roomWatchOutSelect = PreferenceManager.getInstance().getRoomWatchOutSelect(String.valueOf(PreferenceManager.getInstance().getUserId()));
                if (roomWatchOutSelect == 1 && OtherUtils.isSameDay(roomWatchOutShowTime, System.currentTimeMillis())) {
                    logout();
                    return true;
                } else {
                    roomWatchOutDialog.show();
                    // The cancel listener is attached after show(), and logout runs only when the
                    // dialog reports a cancel.
                    roomWatchOutDialog.setOnCancelListener(() -> {
                        logout();
                    });
                    return true;
                }
            }
        }
    }

    /**
     * Skill list from the latest successful initPerformance reply, which clickPerformance passes
     * to its dialogs. It is cleared and refilled on each reply and stays empty until one arrives.
     */
    private List<SkillList.SkillListBean> mSkillList = new ArrayList<>();

    /**
     * Rearranges the screen for PK. It shrinks the message list to the space left below the fixed
     * header parts and attaches the listener that keeps that height in step with the root view. It
     * also hides the chosen layout, raises the award layout to a 100dp bottom margin and hides the
     * skill area.
     */
    public void switchPkMode() {
        getWidgetsHelper().getRoomUserList().switchPkMode();
        if (RoomController.getInstance().getRoomManager().isCleanMode()) {
            getWidgetsHelper().resetCleanMode();
        }
        RoomMessageList roomMessageList = getWidgetsHelper().getRoomMessageList();
        ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
        int screenHeight = ((BaseRoomActivity) getActivity()).screenHeight;
        // A zero screenHeight field falls back to OtherUtils.getScreenHeight.
        if (screenHeight == 0) {
            screenHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext);
        }
        int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
        // On a notched screen the status bar height stays in the sum even on newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !OtherUtils.hasNotchScreen(getActivity())) {
            // 5.0及以上兼容沉浸式
            statusBarHeight = 0;
        }
        int navigationBarHeight = 0;
        // The navigation bar height is subtracted only when all three OtherUtils device checks
        // hold; otherwise it stays 0.
        if (!OtherUtils.isShowNavBar(getActivity()) && OtherUtils.isMIUI() && OtherUtils.isAllScreenDevice(getActivity())) {
            navigationBarHeight = OtherUtils.getNavigationBarHeight(getActivity());
        }
        // Example with 3 px per dp, a 1080 px width, a 2340 px height, no status bar and no nav
        // bar: 309 + (int)(540 × 1.6111112) = 870, plus 117 and 78, gives 1374, so the list gets
        // 2340 − 1374 = 966 px.
        layoutParams.height = screenHeight - (
                statusBarHeight
                        + OtherUtils.dpToPx(103) //房间topbar和playList高度
                        + (int) (OtherUtils.getScreenWidth(activity) / 2 * 1.6111112f)//视频播放区
                        + OtherUtils.dpToPx(39) //用户item
                        + OtherUtils.dpToPx(26) //公告
        ) - navigationBarHeight;
        roomMessageList.setLayoutParams(layoutParams);
        // The listener recomputes the same formula from the root view's bottom edge;
        // switchLiveMode removes it.
        getWidgetsHelper().getRootView().addOnLayoutChangeListener(mRoomMessageListListener);

        getWidgetsHelper().getChosenLayout().setVisibility(View.GONE);
        // If the chosen list is open, it is hidden, and its arrow's running animation is cancelled
        // before the arrow rotates to 90 degrees over 10 ms.
        if (RoomController.getInstance().getBaseRoomHelper().chosenListIsShowing()) {
            RoomController.getInstance().getBaseRoomHelper().hideChosenList();
            getWidgetsHelper().getChosenArrowView().animate().cancel();
            getWidgetsHelper().getChosenArrowView().animate().rotation(90f).setDuration(10).start();
        }

        // 中奖名单抬高100dp
        RelativeLayout.LayoutParams layoutParamsAward = (RelativeLayout.LayoutParams) getWidgetsHelper().getRoomAwardLayout().getLayoutParams();
        layoutParamsAward.bottomMargin = OtherUtils.dpToPx(100);
        getWidgetsHelper().getRoomAwardLayout().setLayoutParams(layoutParamsAward);

        // 隐藏技能按钮区
        getWidgetsHelper().getPerformanceLayout().setVisibility(View.GONE);

    }

    /**
     * Restores the live layout. The PK listener is removed first, so it cannot overwrite the new
     * height. The list is set to a third of the screen height, for example 2340 px becomes 780.
     * Margins are reset and PK audio shielding is turned off.
     */
    public void switchLiveMode() {
        getWidgetsHelper().getRoomUserList().switchLiveMode();
        getWidgetsHelper().getRootView().removeOnLayoutChangeListener(mRoomMessageListListener);
        RoomMessageList roomMessageList = getWidgetsHelper().getRoomMessageList();
        ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
        layoutParams.height = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
        roomMessageList.setLayoutParams(layoutParams);

        Object tag = getWidgetsHelper().getChosenLayout().getTag();
        if (tag instanceof Integer) {
            if (((Integer) tag).intValue() == 0) {
                getWidgetsHelper().getChosenLayout().setVisibility(View.GONE);
            } else {
                getWidgetsHelper().getChosenLayout().setVisibility(View.GONE);
            }
        }
        // 计算上麦粉丝布局位置
        View upMicFavFansLayout = getWidgetsHelper().getUpMicFavFansLayout();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) upMicFavFansLayout.getLayoutParams();
        // setMargins takes left, top, right, bottom, so the fans layout sits 9dp from the right
        // and 50dp from the bottom.
        layoutParams1.setMargins(0, 0, OtherUtils.dpToPx(9), OtherUtils.dpToPx(50));
        upMicFavFansLayout.setLayoutParams(layoutParams1);

        // 中奖名单底边距37dp
        RelativeLayout.LayoutParams layoutParamsAward = (RelativeLayout.LayoutParams) getWidgetsHelper().getRoomAwardLayout().getLayoutParams();
        layoutParamsAward.bottomMargin = OtherUtils.dpToPx(37);
        getWidgetsHelper().getRoomAwardLayout().setLayoutParams(layoutParamsAward);

        // 直播模式不屏蔽音频
        RoomController.getInstance().getRoomManager().setShieldPkOwnAudio(false);
        // Together with setShieldPkOwnAudio(false) above, this leaves no anchor id in the shield
        // list once live mode is on.
        RoomController.getInstance().getRoomManager().clearShieldAnchorAudioIds();

    }

    /**
     * 初始化技能
     */
    public void initPerformance() {
        // Fetches the room's skill list. With skills, it stores them, shows the skill area unless
        // PK mode is on, sets the zhubo_game icon and starts the scrolling text. Without skills,
        // anchors see the area outside PK with the game_quesheng icon, viewers have it hidden, and
        // the scrolling text is stopped and hidden. Network errors are ignored.
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(getActivity(), response)) {
                            SkillList skillList = JSON.parseObject(response.toString(), SkillList.class);
                            // The list is cleared before the check, so a reply with no skills also
                            // empties what clickPerformance reads.
                            mSkillList.clear();
                            ImageView performanceView = getWidgetsHelper().getPerformanceView();
                            View performanceLayout = getWidgetsHelper().getPerformanceLayout();
                            RoomPerformanceVerticalScrollTextView textView = getWidgetsHelper().getScrollPerformanceTextView();
                            // If getSkill_list() returns null, the exception is caught after
                            // mSkillList has already been cleared, and no views change.
                            if (skillList != null && !skillList.getSkill_list().isEmpty()) {
                                mSkillList.addAll(skillList.getSkill_list());
                                if (RoomController.getInstance().getBaseRoomHelper() != null
                                        && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                                        && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                                    performanceLayout.setVisibility(View.GONE);
                                } else {
                                    performanceLayout.setVisibility(View.VISIBLE);
                                }
                                performanceView.setImageResource(R.drawable.zhubo_game);
                                performanceView.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.VISIBLE);
                                textView.startAnimationList(skillList.getSkill_list());
                            } else {

                                if (RoomController.getInstance().isAnchor()) {
                                    if (RoomController.getInstance().getBaseRoomHelper() != null
                                            && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                                            && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                                        performanceLayout.setVisibility(View.GONE);
                                    } else {
                                        performanceLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    performanceLayout.setVisibility(View.GONE);
                                }
                                performanceView.setVisibility(View.VISIBLE);
                                performanceView.setImageResource(RoomController.getInstance().isAnchor() ? R.drawable.game_quesheng : R.drawable.zhubo_game);
                                textView.stopAnimation();
                                textView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public void clickPerformance() {
        // Repeated taps are dropped when isFastDoubleClick reports a fast second click.
        if (OtherUtils.isFastDoubleClick()) return;
        // An anchor with an empty cache goes through anchorPerformance, which fetches again and
        // chooses between the list dialog and the setup dialog.
        if (RoomController.getInstance().isAnchor() && mSkillList.isEmpty()) {
            //主播 且没技能列表
            anchorPerformance();
        } else {
            if (getActivity() instanceof BaseActivity) {
                if (RoomController.getInstance().isAnchor()) {
                    MyPerformanceDialog dialog = new MyPerformanceDialog();
                    Bundle bundle = new Bundle();
                    // The list is attached under "list" only when non-empty. The field is always
                    // the ArrayList created at declaration, because it is only cleared and
                    // refilled, never reassigned.
                    if (mSkillList != null && !mSkillList.isEmpty()) {
                        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                    }
                    dialog.setArguments(bundle);
                    dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                } else {
                    AnchorPerformanceDialog dialog = new AnchorPerformanceDialog();
                    Bundle bundle = new Bundle();
                    if (mSkillList != null && !mSkillList.isEmpty()) {
                        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) mSkillList);
                    }
                    // Viewers also get the room id as uid and the room state's nickname as name.
                    bundle.putLong("uid", Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
                    bundle.putString("name", RoomController.getInstance().getRoomManager().getRoomStateInfo().getNickname());
                    dialog.setArguments(bundle);
                    dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Same endpoint as initPerformance, but the reply only chooses a dialog: a non-empty list
     * opens MyPerformanceDialog with no arguments, and an empty one opens
     * SettingPerformanceDialog. mSkillList is not updated here.
     */
    private void anchorPerformance() {
        //主播需要判断是展示技能列表还是设置技能
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(getActivity(), response)) {
                            SkillList skillList = JSON.parseObject(response.toString(), SkillList.class);
                            if (skillList != null && !skillList.getSkill_list().isEmpty()) {
                                MyPerformanceDialog dialog = new MyPerformanceDialog();
                                dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                            } else {
                                SettingPerformanceDialog dialog = new SettingPerformanceDialog();
                                dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Recomputes the message list height from the root view's new bottom instead of the screen
     * height. switchPkMode adds it and switchLiveMode removes it.
     */
    private View.OnLayoutChangeListener mRoomMessageListListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Setting the list's own params causes another layout pass. Because the root's bottom
            // is unchanged on that pass, this check stops it from recomputing again.
            if (oldBottom != bottom) {
                RoomMessageList roomMessageList = getWidgetsHelper().getRoomMessageList();
                ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
                int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        !OtherUtils.hasNotchScreen(getActivity())) {
                    // 5.0及以上兼容沉浸式
                    statusBarHeight = 0;
                }

                int navigationBarHeight = 0;
                if (!OtherUtils.isShowNavBar(getActivity()) && OtherUtils.isMIUI() && OtherUtils.isAllScreenDevice(getActivity())) {
                    navigationBarHeight = OtherUtils.getNavigationBarHeight(getActivity());
                }

                // Example: if the bottom falls from 2340 to 1500 px with the same 1374 px of fixed
                // parts, the list shrinks to 126 px.
                layoutParams.height = bottom
                        - (
                        statusBarHeight
                                + OtherUtils.dpToPx(103) //房间topbar和playList高度
                                + (int) (OtherUtils.getScreenWidth(activity) / 2 * 1.6111112f)//视频播放区
                                + OtherUtils.dpToPx(39) //用户item
                                + OtherUtils.dpToPx(26) //公告
                );
                // The navigation bar is subtracted separately, with the same rule as in
                // switchPkMode.
                layoutParams.height = layoutParams.height - navigationBarHeight;
                roomMessageList.setLayoutParams(layoutParams);
            }
        }
    };
}
