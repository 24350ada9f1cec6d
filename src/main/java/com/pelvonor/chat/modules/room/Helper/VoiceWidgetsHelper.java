/*
 * Binds the voice-room screen's widgets (seat view, background, award views, mic button, favourite
 * and fans-group buttons, horn banner) on top of the base widgets helper and wires their clicks to
 * the room singletons. setRootView must run first, because it calls initViews, which looks up
 * every view and registers the listeners; the getters later just return those references. A tap on
 * the mic button sends anchors to the connect-mic list, and everyone else to either a mic request
 * or a direct up-mic, depending on isOpenQueue and the room state. Favouriting sends a Volley
 * request whose success updates the cached room state and swaps the fav button for the fans
 * button. Horn messages stay up for their end_in seconds and are hidden by a delayed runnable on a
 * shared Handler.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.ActivityListView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallBoomAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.CurrentConnectMicListDialog;
import com.pelvonor.chat.modules.room.widgets.FansGroupDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class VoiceWidgetsHelper extends AWidgetsHelper {

    private DragonBallBoomAnimationView dragonBallBoomAnimationView;
    private View roomAwardLayout;
    private View up_mic;
    private ConstraintLayout connectMicLayout;

    private RoomCommonAwardView room_common_award_view_big;
    private ImageView iv_up_mic;
    private View iv_fav;
    private SimpleDraweeView connectMicAvatar;
    private SimpleDraweeView sdv_wait_up_mic_avatar;
    private View iv_wait_up_mic_icon;
    private FansGroupDialog fansGroupDialog;

    private ImageView ivVoiceRoomBg;
    private VoiceRoomSeatView voiceRoomSeatView;
    private View iv_fans;
    public ActivityListView mActivityListView;
    /**
     * Created on the constructing thread's Looper and used only to schedule hiding the horn
     * banner; showHorn removes any pending hide before posting, so at most one is queued.
     */
    private Handler handler = new Handler();
    /**
     * When true, a non-anchor tap on the mic button always becomes a mic request instead of a
     * direct seat; for anchors it controls the up-mic icon. It is false until setOpenQueue is
     * called.
     */
    private boolean isOpenQueue = false;

    public VoiceWidgetsHelper(ARoomPresenter presenter) {
        // The presenter goes into the inherited field that the click handlers use to reach the
        // activity.
        this.aRoomPresenter = presenter;
    }

    @Override
    public void setRootView(View rootView) {
        // The base root must be set before initViews, because every findViewById below searches
        // it.
        super.setRootView(rootView);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivVoiceRoomBg = (ImageView) findViewById(R.id.iv_voice_room_bg);
        voiceRoomSeatView = (VoiceRoomSeatView) findViewById(R.id.voice_seat_view);
        roomAwardLayout = findViewById(R.id.room_award_layout);
        dragonBallBoomAnimationView = (DragonBallBoomAnimationView) findViewById(R.id.dragonBallBoom);
        room_common_award_view_big = (RoomCommonAwardView) findViewById(R.id.room_common_award_view_big);
        // Registers the big award view with the shared gift manager so common award animations
        // draw into this room.
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(room_common_award_view_big);

        up_mic = findViewById(R.id.up_mic);
        up_mic.setOnClickListener(v -> {
            try {
                // Anchors open the list of pending connect-mic users instead of joining; everyone
                // else must first pass the audio permission check.
                if (RoomController.getInstance().isAnchor()) {
                    CurrentConnectMicListDialog currentConnectMicListDialog = new CurrentConnectMicListDialog(aRoomPresenter.getActivity());
                    currentConnectMicListDialog.show(aRoomPresenter.getActivity());
                } else if (RoomController.checkAudioPermissions((BaseActivity) aRoomPresenter.getActivity())) {
                    // Example: queue open, or queue closed with room state ROOM_WANT_TALK, means
                    // the tap sends a request the anchor must handle; otherwise doUpMic puts the
                    // user on a seat straight away.
                    if (isOpenQueue) {
                        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().doRequestMic(RoomController.getInstance().getRoomManager().getRoomId(), PreferenceManager.getInstance().getUserId());
                    } else {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null && roomManager.getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
                            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().doRequestMic(RoomController.getInstance().getRoomManager().getRoomId(), PreferenceManager.getInstance().getUserId());

                        } else {
                            RoomController.getInstance().getBaseRoomHelper().doUpMic(PreferenceManager.getInstance().getUserId());
                        }
                    }

                }
            } catch (Exception e) {
                // Exceptions from the controller chain are printed and the tap then does nothing.
                e.printStackTrace();
            }
        });

        iv_up_mic = (ImageView) findViewById(R.id.iv_up_mic);
        // The icon is picked once, at bind time, from the current anchor role.
        iv_up_mic.setImageResource(RoomController.getInstance().isAnchor() ? R.drawable.lianmai_rt : R.drawable.shangmai_rt);

        connectMicLayout = (ConstraintLayout) findViewById(R.id.connectMicLayout);

        connectMicAvatar = (SimpleDraweeView) findViewById(R.id.connectMicAvatar);
        sdv_wait_up_mic_avatar = (SimpleDraweeView) findViewById(R.id.sdv_wait_up_mic_avatar);
        // Pre-loads the current user's avatar into the waiting-for-mic slot.
        sdv_wait_up_mic_avatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        iv_wait_up_mic_icon = findViewById(R.id.iv_wait_up_mic_icon);

        iv_fav = findViewById(R.id.iv_fav);
        iv_fav.setOnClickListener(v -> doFav());
        iv_fans = findViewById(R.id.iv_fans);
        iv_fans.setOnClickListener(v -> {
            // The dialog is created on the first tap and reused; each show passes the current room
            // id.
            if (fansGroupDialog == null) {
                fansGroupDialog = new FansGroupDialog(aRoomPresenter.getActivity());
            }
            fansGroupDialog.show(RoomController.getInstance().getRoomManager().getRoomId(), aRoomPresenter.getActivity());
        });

        mActivityListView = (ActivityListView) findViewById(R.id.activity_list_view);
    }

    /**
     * Stores the flag for the mic click handler. For anchors it also shows the up-mic icon only
     * while the queue is open, and hides the connect-mic layout on close; opening does not show it
     * again. The null checks let this run before initViews.
     */
    public void setOpenQueue(boolean openQueue) {
        isOpenQueue = openQueue;
        if (RoomController.getInstance().isAnchor()) {
            if (getIv_up_mic() != null)
                getIv_up_mic().setVisibility(openQueue ? View.VISIBLE : View.GONE);

            if (getConnectMicLayout() != null && !openQueue) {
                getConnectMicLayout().setVisibility(View.GONE);
            }
        }
    }

    public void initActivityList() {
        mActivityListView.initData();
    }

    public RoomCommonAwardView getRoomCommonAwardViewBig() {
        return room_common_award_view_big;
    }

    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
        // Runs after the base setup, so the gift manager ends up pointing at this helper's big
        // award view whatever the base set.
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(getRoomCommonAwardViewBig());
    }

    public ImageView getIvVoiceRoomBg() {
        return ivVoiceRoomBg;
    }

    public VoiceRoomSeatView getVoiceRoomSeatView() {
        return voiceRoomSeatView;
    }

    public View getRoomAwardLayout() {
        return roomAwardLayout;
    }

    public void showUserInfoPopWindow(long userId, String name, String avatar) {
        // Only userId is passed on; name and avatar are not used here.
        getVoiceRoomSeatView().showUserInfoPopWindow(userId);
    }

    public boolean onBackPressed() {

        // The message list gets first chance to consume the back press; if it does not, the result
        // of hiding the message view decides. With no message list the press is not consumed.
        if (getRoomMessageList() != null && getRoomMessageList().onBackPressed()) {
            return true;
        }
        if (getRoomMessageList() != null) {
            return getRoomMessageList().hideRoomMessageView();
        }
        return false;
    }

    public DragonBallBoomAnimationView getDragonBallBoomAnimationView() {
        return dragonBallBoomAnimationView;
    }

    public View getUp_mic() {
        return up_mic;
    }

    public View getIv_up_mic() {
        return iv_up_mic;
    }

    public View getConnectMicLayout() {
        return connectMicLayout;
    }

    public SimpleDraweeView getConnectMicAvatar() {
        return connectMicAvatar;
    }

    public SimpleDraweeView getSdv_wait_up_mic_avatar() {
        return sdv_wait_up_mic_avatar;
    }

    public View getIv_wait_up_mic_icon() {
        return iv_wait_up_mic_icon;
    }

    public View getIv_fav() {
        return iv_fav;
    }

    public View getIv_fans() {
        return iv_fans;
    }

    private void doFav() {

        final String room_id = RoomController.getInstance().getRoomManager().getRoomId();
        // The room id fills all four query values, and the origin is tagged as a room.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + room_id + "&roomid=" + room_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // showErrorCode returns true when it has reported an error, so the UI
                        // changes below run only on success.
                        if (!MySingleton.showErrorCode(aRoomPresenter.getActivity(), response)) {
                            ToastUtils.getInstance().showToast(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getResources().getString(R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
                            if (getRoomStateInfo() != null)
                                getRoomStateInfo().setIs_fav(true);

                            iv_fav.setVisibility(View.GONE);
                            // The fans button appears only when show_club is 1.
                            if (getRoomStateInfo().getShow_club() == 1) {
                                iv_fans.setVisibility(View.VISIBLE);
                            }

                            RoomMessageList roomMessageList = getRoomMessageList();
                            if (roomMessageList != null) {
                                roomMessageList.setFavOrFans(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(aRoomPresenter.getActivity(), error));
        // 5-second timeout with zero retries, so the favourite call is sent once.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(req);
    }

    public RoomStateInfo getRoomStateInfo() {
        // Read through the controller on every call, so it always reflects the current room
        // manager.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Posted by showHorn: clears the horn view's content and hides it when the horn's time is up.
     */
    private Runnable hintHornRunnable = () -> {
        getmRoomLaba().destroy();
        getmRoomLaba().setVisibility(View.GONE);
    };

    @Override
    public void initHornView(RoomStateInfo roomStateInfo) {
        // Nothing to do when the layout has no horn view.
        if (getmRoomLaba() == null) return;

        try {
            String room_speaker = roomStateInfo.getRoom_speaker();
            String room_speaker_end_in = roomStateInfo.getRoom_speaker_end_in();
            // room_speaker is a JSON string whose "data" field holds the horn payload; a blank
            // string or a missing data field means no horn.
            if (room_speaker != null && !room_speaker.trim().isEmpty()) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(room_speaker);
                if (jsonObject != null && jsonObject.get("data") != null) {

                    RoomHornEntity roomHornEntity = new RoomHornEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(roomStateInfo.getId()), jsonObject.getString("data"));
                    // end_in arrives as a string of seconds; a non-numeric value throws, and the
                    // catch drops the horn.
                    roomHornEntity.setEnd_in(Integer.valueOf(room_speaker_end_in));

                    showHorn(roomHornEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHorn(final RoomHornEntity chatEntity) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Horns are suppressed in clean mode or when there is no room manager.
        if (roomManager == null || roomManager.isCleanMode()) return;

        // end_in is in seconds; for example, 15 becomes 15000 ms, used as both the display time
        // and the hide delay.
        int endTime = chatEntity.getEnd_in() * 1000;
        getmRoomLaba().setVisibility(View.VISIBLE);
        getmRoomLaba().showHorn(chatEntity, endTime);
        // The previous horn's pending hide is cancelled first, so a new horn gets its full time
        // instead of being cut off by the old timer.
        handler.removeCallbacks(hintHornRunnable);
        handler.postDelayed(hintHornRunnable, endTime);
    }

}
