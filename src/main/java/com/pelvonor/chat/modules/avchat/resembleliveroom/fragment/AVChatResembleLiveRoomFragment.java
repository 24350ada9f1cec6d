/*
 * Runs the in-call screen of a one-to-one audio/video chat, fed by the shared AVChatController,
 * AVChatMsgHelper and RoomGiftsManager singletons. Setup is two-sided: onCreateView inflates the
 * layout once and initViews marks it prepared, while show (first reached from onResume) asks for
 * data, and initData only fires once both have happened. initData fetches the room details for the
 * current dating id, and setData then binds every panel, registers this fragment as a message
 * observer and subscribes the MQTT topics. onDestroy undoes that binding, and close ends the call
 * through the controller whenever loading fails or the user hangs up.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.model.RoomDatingIn;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgListPanel;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatBottomControlBar;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatMessageListView;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatRoomIconListView;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatTopUserInfoView;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView1;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView2;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.fragments.BaseRoomFragment;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as click listener for the close and video-switch buttons and as an Observer of
 * AVChatMsgHelper, which delivers incoming room messages as JSON strings to update.
 */
public class AVChatResembleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, Observer {

    /**
     * Taken in onAttach and used as the context for every request, toast, dialog and child view
     * below.
     */
    private Activity activity;
    private View mRootView;
    /**
     * isPrepared and isShow gate initData so either order works: initViews calls initData if show
     * already ran, and show's call returns early until initViews has finished.
     */
    private boolean isPrepared = false;
    private boolean isShow = false;
    /**
     * Makes onResume call show only on the first resume of this instance, so returning to the
     * screen does not reload the room.
     */
    private boolean isFirst = false;
    /**
     * Set in onDestroy so a room-data response that arrives after the fragment is gone is dropped
     * instead of touching dead views.
     */
    private boolean isDestroyed = false;

    private AVChatTopUserInfoView avChatTopUserInfoView;
    private AVChatRoomIconListView avChatRoomIconListView;
    private TextView tv_per_minute_calling;
    private SimpleDraweeView user_sign_in;
    private AVChatMessageListView avChatMessageListView;
    private AVChatBottomControlBar avChatBottomControlBar;
    private RoomContinueGiftsManager roomContinueGiftsManager;
    private ImageView animEffectView;
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView;
    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;
    private RoomLuxuryGiftView roomLuxuryGiftView;
    private RoomCommonAwardView1 roomCommonAwardViewBig;
    private RoomCommonAwardView2 roomCommonAwardViewSmall1;
    private RoomCommonAwardView2 roomCommonAwardViewSmall2;
    private View mVideoSwitchView;
    private Chronometer chronometer;

    private RoomDatingIn roomDatingIn;
    /**
     * Topic list from the room data, subscribed in setData and unsubscribed in onDestroy; it stays
     * null until a room response has been parsed.
     */
    private List<String> dating_chat_topic;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is cached, so inflation and initViews run once; later onCreateView calls
        // hand back the same view with its listeners and state.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_avchat_resemble_live_room, container, false);

            // Pads the top by the status-bar height so the content starts below the system bar.
            View view = mRootView.findViewById(R.id.status_view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(activity);
            view.setLayoutParams(layoutParams);
            initViews();
        }

        // A cached view can still be attached to the container of an earlier onCreateView, and
        // Android throws if a view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    /**
     * Generic so the return type is inferred from the assignment; valid only after mRootView has
     * been inflated.
     */
    private <T extends View> T findViewById(int viewId) {
        return mRootView.findViewById(viewId);
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        avChatTopUserInfoView = findViewById(R.id.avChatTopUserInfoView);
        avChatRoomIconListView = findViewById(R.id.avChatRoomIconListView);
        user_sign_in = findViewById(R.id.user_sign_in);
        avChatMessageListView = findViewById(R.id.avChatMessageListView);
        // Sizes the message list from the screen: with a 1080x2340 screen it becomes 1080*3/4 =
        // 810 px wide and 2340/3 = 780 px high.
        ViewGroup.LayoutParams layoutParams = avChatMessageListView.getLayoutParams();
        int screenWidth = OtherUtils.getScreenWidth(activity);
        int screenHeight = OtherUtils.getScreenHeight(activity);
        int sprint = 3;
        layoutParams.width = screenWidth * sprint / 4;
        layoutParams.height = screenHeight / 3;

        avChatMessageListView.setLayoutParams(layoutParams);

        avChatBottomControlBar = findViewById(R.id.avChatBottomControlBar);

        RoomContinueGiftContainerView continue_gift_container = findViewById(R.id.continue_gift_container);
        roomContinueGiftsManager = continue_gift_container.getRoomGiftsManager();

        animEffectView = findViewById(R.id.animation_view);

        otherRoomGrandPrizeAnimationView = findViewById(R.id.otherRoomGrandPrizeAnimationView);
        otherRoomGrandPrizeAnimationView.setCanJumpOtherRoom(false);

        roomGrandPrizeAnimationView = findViewById(R.id.roomGrandPrizeAnimationView);
        roomLuxuryGiftView = findViewById(R.id.luxury_gift_view);
        roomCommonAwardViewBig = findViewById(R.id.local_room_common_award_view);
        roomCommonAwardViewSmall1 = findViewById(R.id.common_award_view);
        roomCommonAwardViewSmall2 = findViewById(R.id.common_award_view2);
        // This id is resolved from a library's R class, not the app's own R.
        chronometer = findViewById(com.lihang.R.id.chronometer);
        tv_per_minute_calling = findViewById(R.id.tv_per_minute_calling);

        mVideoSwitchView = findViewById(R.id.videoSwitch);
        ViewGroup.LayoutParams layoutParams1 = mVideoSwitchView.getLayoutParams();
        // The video switch takes a quarter of the screen width, 270 px on a 1080 px screen.
        layoutParams1.width = screenWidth / 4;

        mVideoSwitchView.setLayoutParams(layoutParams1);
        mVideoSwitchView.setOnClickListener(this);

        // Gender 1 users see a camera on/off icon driven by the avchatMask preference; everyone
        // else sees an icon driven by the avchatKanTa preference. onClick splits on the same rule.
        if (PreferenceManager.getInstance().getUserGender() == 1) {
            if (PreferenceManager2.getInstance().getAvchatMask())
                mVideoSwitchView.setBackgroundResource(R.drawable.sp_kq_camera);
            else
                mVideoSwitchView.setBackgroundResource(R.drawable.sp_gb_camera);
        } else {
            if (PreferenceManager2.getInstance().getAvchatKanTa())
                mVideoSwitchView.setBackgroundResource(R.drawable.sp_no_kanta);
            else
                mVideoSwitchView.setBackgroundResource(R.drawable.sp_kanta);
        }

        // Starting visibility comes from the manager's flag; the listener registered next keeps it
        // in step with later changes.
        if (AVChatController.getInstance().getAvChatManager().isVisibilityVideoSwitch)
            mVideoSwitchView.setVisibility(View.VISIBLE);
        else
            mVideoSwitchView.setVisibility(View.GONE);

        AVChatController.getInstance().getAvChatManager().setOnVisibilityVideoSwitchListener(new AVChatManager.OnVisibilityVideoSwitchListener() {
            @Override
            public void onVisibilityVideoSwitch(boolean visibilityVideoSwitch) {
                if (visibilityVideoSwitch)
                    mVideoSwitchView.setVisibility(View.VISIBLE);
                else
                    mVideoSwitchView.setVisibility(View.GONE);
            }
        });

        // Set only after every view field is assigned, so an initData started from here or from
        // show finds no null views.
        isPrepared = true;
        if (isShow)
            initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume triggers show; later resumes do nothing here.
        if (!isFirst) {
            isFirst = true;
            show();
        }
    }

    /**
     * Can be called before the views exist; the load is then deferred until initViews sees isShow.
     */
    public void show() {
        isShow = true;
        initData();
    }

    private void initData() {
        if (!isPrepared)
            return;

        // The room is looked up by getDatingId, which differs between caller and answerer.
        String user_id = "&id=" + getDatingId();
        String url = ApiUtils.getApiRoomDatingIn(user_id);

        // On success the JSON is mapped into RoomDatingIn and bound; a server error code shows a
        // toast and ends the call. Exceptions while parsing or binding are only printed, so the
        // screen can stay partly filled.
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (isDestroyed)
                return;
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    roomDatingIn = JSON.parseObject(response.toString(), RoomDatingIn.class);
                    setData(roomDatingIn);
                } else {
                    ToastUtils.getInstance().showToast("后台返回错误信息，结束");
                    close("DatingIn 后台返回错误信息，结束");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            ToastUtils.getInstance().showToast("网络出错，结束");
            close("DatingIn 网络出错，结束");
        });
        // 5000 ms timeout with zero retries, so a single failed attempt ends the call.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setData(RoomDatingIn roomDatingIn) {

        // Done first so the shared gift manager points at this room's animation views before
        // anything can trigger a gift. Long.valueOf throws on a non-numeric id, and initData's
        // catch then skips the rest of setData.
        initRoomGiftsManager(roomDatingIn.getId());

        avChatTopUserInfoView.setActivity(activity);
        // Tapping the top bar's menu opens the gift panel through the bottom control bar.
        avChatTopUserInfoView.setOnMenuClickListener((view1, id, menu_url) -> {
            if (avChatBottomControlBar != null)
                avChatBottomControlBar.clickGift();
        });
        avChatTopUserInfoView.setUid(roomDatingIn.getId());
        avChatTopUserInfoView.setData(roomDatingIn.getAvatar(), roomDatingIn.getNickname(), roomDatingIn.getGender(), roomDatingIn.getIs_fav(), roomDatingIn.getDistance_text(), roomDatingIn.getCity(), roomDatingIn.getSign());

        // The check-in button appears only when the server sends exactly "1"; TextUtils.equals
        // also returns false for null.
        if (TextUtils.equals("1", roomDatingIn.getRoom_show_check_in())) {
            user_sign_in.setVisibility(View.VISIBLE);
            // Loads an animated WebP from the asset host; passing the old controller lets Fresco
            // reuse it instead of building from scratch.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/check-in.webp?v=80000"))
                    .setAutoPlayAnimations(true)
                    .setOldController(user_sign_in.getController())
                    .build();
            user_sign_in.setController(controller);
            user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                @Override
                public void onNoDoubleClick(View v) {
                    SelectDialog.Builder(activity).setTitle("是否给Ta签到？").setMessage("签到将获取金币奖励哦~").setOnSelectedListener((position, selectItem) -> {
                        // Position 0 dismisses; any other choice starts a check-in with empty
                        // captcha fields, so the first request carries no captcha parameters.
                        if (position == 0)
                            return;
                        else
                            initSign(roomDatingIn.getId(), "", "", "", "", "");
                    }).build().show();
                }
            });
        } else {
            user_sign_in.setVisibility(View.GONE);
        }

        avChatRoomIconListView.setActivity(activity);
        avChatRoomIconListView.setData(roomDatingIn.getId(), roomDatingIn.getNickname(), roomDatingIn.getAvatar(), roomDatingIn.getRoom_icon_list());

        avChatBottomControlBar.setActivity(activity);
        avChatBottomControlBar.setData(roomDatingIn.getId(), roomDatingIn.getNickname(), roomDatingIn.getAvatar(), roomDatingIn.getLucky_star());

        dating_chat_topic = roomDatingIn.getDating_chat_topic();
        // A new panel is built per load and registered in the helper singleton so incoming
        // messages reach this list; the fragment is added as observer so update receives them too.
        AVChatMsgListPanel avChatMsgListPanel = new AVChatMsgListPanel(activity, roomDatingIn.getId(), avChatMessageListView, roomDatingIn.getRoom_ann());
        // Balance changes reported by the message panel are pushed to the bottom bar's coin
        // display.
        avChatMsgListPanel.setOnChatEntityListener((balance, decToNum) -> {
            if (avChatBottomControlBar != null)
                avChatBottomControlBar.updateMyCoins(balance, decToNum);
        });
        AVChatMsgHelper.getInstance().setAVChatMsgListPanel(avChatMsgListPanel);
        AVChatMsgHelper.getInstance().addObserver(this);

        // Subscribing comes last so messages arriving on these topics find the panel and observer
        // already in place.
        subscribe(dating_chat_topic);
    }

    private void initRoomGiftsManager(String room_id) {
        RoomGiftsManager roomGiftsManager = RoomGiftsManager.getInstance();
        // Clearing first drops whatever the singleton held from an earlier room before it is
        // rebound here.
        roomGiftsManager.clear();
        roomGiftsManager.setRoomId(Long.valueOf(room_id));
        if (roomContinueGiftsManager != null)
            roomGiftsManager.setRoomContinueGiftsManager(roomContinueGiftsManager);
        if (animEffectView != null)
            roomGiftsManager.setAnimationView(animEffectView);
        roomGiftsManager.setOtherRoomGrandPrizeAnimationView(otherRoomGrandPrizeAnimationView);
        roomGiftsManager.setRoomGrandPrizeAnimationView(roomGrandPrizeAnimationView);
        roomGiftsManager.setRoomLuxuryGiftView(roomLuxuryGiftView);
        RoomGiftsManager.getInstance().setLocalRoomCommonAwardView(roomCommonAwardViewBig);
        RoomGiftsManager.getInstance().setRoomCommonAwardView(roomCommonAwardViewSmall1, roomCommonAwardViewSmall2);
    }

    private void subscribe(List<String> dating_chat_topic) {
        MqttReceiver.getInstance().subscribe2(dating_chat_topic);
    }

    private void unSubscribe(List<String> dating_chat_topic) {
        MqttReceiver.getInstance().unSubscribe(dating_chat_topic);
    }

    /**
     * Replaces the default display with HH:MM:SS. For 3,725,000 ms elapsed: h = 1, m = 125,000 /
     * 60,000 = 2, s = (125,000 - 120,000) / 1000 = 5, shown as "01:02:05". Hours of 100 or more
     * print three digits.
     */
    public void startChronometer() {
        if (chronometer == null)
            return;
        chronometer.setOnChronometerTickListener(chronometer -> {
            long time = SystemClock.elapsedRealtime() - chronometer.getBase();
            int h = (int) (time / 3600000);
            int m = (int) (time - h * 3600000) / 60000;
            int s = (int) (time - h * 3600000 - m * 60000) / 1000;

            String hh = h < 10 ? "0" + h : h + "";
            String mm = m < 10 ? "0" + m : m + "";
            String ss = s < 10 ? "0" + s : s + "";
            chronometer.setText(hh + ":" + mm + ":" + ss);
        });
        // Resetting the base to now makes the count start at zero, so calling this again restarts
        // the timer.
        chronometer.setBase(SystemClock.elapsedRealtime()); //从0开始，设置0秒
        chronometer.start();// 开始计时
    }

    /**
     * Returns quietly if the views are not created yet, in which case the text is not kept.
     */
    public void setPerMinuteCallingText(CharSequence text) {
        if (tv_per_minute_calling == null)
            return;
        tv_per_minute_calling.setText(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flagged before cleanup so a pending room-data response is ignored.
        isDestroyed = true;
        RoomGiftsManager.getInstance().clear();
        unSubscribe(dating_chat_topic);

        // Removed before the panel is torn down so update stops receiving messages for this
        // screen.
        AVChatMsgHelper.getInstance().deleteObserver(this);

        // The panel is released and cleared from the helper only if one was registered, which
        // happens only after room data loaded.
        if (AVChatMsgHelper.getInstance().getAVChatMsgListPanel() != null) {
            AVChatMsgHelper.getInstance().getAVChatMsgListPanel().unInit();
            AVChatMsgHelper.getInstance().setAVChatMsgListPanel(null);
        }
        if (avChatTopUserInfoView != null)
            avChatTopUserInfoView.unInit();
        if (avChatBottomControlBar != null)
            avChatBottomControlBar.unInit();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The close button ends the call the same way a failed load does.
        if (viewId == R.id.btn_close) {
            close("结束通话");
        } else if (viewId == R.id.dragonBall) {
            new DragonBallHelpDialog(activity).show();
        } else if (viewId == R.id.videoSwitch) {
            // Gender 1 changes the camera state through the server in switchMask; everyone else
            // toggles a local preference directly.
            if (PreferenceManager.getInstance().getUserGender() == 1)
                switchMask();
            else {
                boolean avchatKanTa = PreferenceManager2.getInstance().getAvchatKanTa();
                PreferenceManager2.getInstance().setAvchatKanTa(!avchatKanTa);

                // avchatKanTa holds the value from before the flip, so !avchatKanTa is the new
                // state; true maps to sp_no_kanta, the same mapping initViews uses.
                if (!avchatKanTa)
                    mVideoSwitchView.setBackgroundResource(R.drawable.sp_no_kanta);
                else
                    mVideoSwitchView.setBackgroundResource(R.drawable.sp_kanta);

                AVChatController.getInstance().getAvChatManager().updatePlayViewKanTa(!avchatKanTa);
            }
        }
    }

    /**
     * Nothing changes locally until the server accepts the switch; on an error response or a
     * network failure the preference, icon and camera stay as they were.
     */
    private void switchMask() {
        boolean avchatMask = PreferenceManager2.getInstance().getAvchatMask();
        String url = ApiUtils.getApiUserInfo("magisk_change&open_magisk=" + (avchatMask ? 0 : 1)); // 0 开启 1 关闭
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    // The preference is flipped only after a successful response. A new value of
                    // true turns the camera off and shows sp_kq_camera, matching the mapping in
                    // initViews.
                    PreferenceManager2.getInstance().setAvchatMask(!avchatMask);
                    ToastUtils.getInstance().showToast(activity, !avchatMask ? "关闭摄像头" : "开启摄像头");

                    if (!avchatMask)
                        mVideoSwitchView.setBackgroundResource(R.drawable.sp_kq_camera);
                    else
                        mVideoSwitchView.setBackgroundResource(R.drawable.sp_gb_camera);

                    //!avchatMask true 关闭
                    AVChatManager avChatManager = AVChatController.getInstance().getAvChatManager();
                    // Turning off covers the published view, disables video and camera, stops both
                    // the engine preview and the TRTC local preview, then mutes local video; the
                    // else branch reverses each step.
                    if (!avchatMask) { //关闭
                        avChatManager.updatePublishViewMask(true);
                        avChatManager.disableVideo();
                        avChatManager.enableCamera(false);
                        avChatManager.stopPreview();
                        avChatManager.trtcStopLocalPreview();
                        avChatManager.trtcMuteLocalVideo(true);
                    } else {
                        avChatManager.updatePublishViewMask(false);
                        avChatManager.enableVideo();
                        avChatManager.enableCamera(true);
                        avChatManager.startPreview();
                        avChatManager.trtcStartLocalPreview();
                        avChatManager.trtcMuteLocalVideo(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // Unlike the other requests here, this one allows up to 3 retries at a 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The caller ends with chatEnd and the answerer with chatEndAnswer; both receive the chat
     * type, the dating id and the given reason.
     */
    private void close(String message) {
        if (AVChatController.getInstance().getAvChatHelper().isHost())
            AVChatController.getInstance().chatEnd(AVChatController.getInstance().getAvChatHelper().getChatType(), getDatingId(), message);
        else
            AVChatController.getInstance().chatEndAnswer(AVChatController.getInstance().getAvChatHelper().getChatType(), getDatingId(), message);
    }

    /**
     * First called with empty captcha fields. If the server answers need_captcha, a captcha dialog
     * is shown and its result calls this again with the new appid, ticket and rand plus the route
     * and key from the response.
     */
    private void initSign(final String id, final String appid, final String ticket, final String rand, final String route, final String key) {
        String params = "&id=" + id;
        // Captcha parameters are appended only when appid is non-empty, so a first attempt sends
        // just the id and created_in.
        if (!TextUtils.isEmpty(appid))
            params += "&c_id=" + appid + "&c_route=" + route + "&c_key=" + key + "&c_ticket=" + ticket + "&c_rand=" + rand;
        params += "&created_in=" + CreateInType.DATING.getValue();
        String url = ApiUtils.getApiRoomCheckIn(params);

        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // It is a failure only when status is present, not "ok", and err_code is present;
                // any other response, including one without a status, counts as a successful
                // check-in.
                if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                    if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                        JSONObject jSONObject = response.getJSONObject("err_msg_detail");
                        String appid1 = jSONObject.getString("id");
                        String route1 = jSONObject.getString("route");
                        String key1 = jSONObject.getString("key");
                        // The callback retries the same id with the captcha result, so a repeated
                        // captcha demand loops through the dialog again.
                        MySingleton.getInstance().showTCaptchaDialog(activity, appid1, route1, key1, (appid2, ticket2, rand2) -> initSign(id, appid2, ticket2, rand2, route1, key1));
                    } else {
                        MySingleton.showErrorCode(activity, response);
                    }
                } else {
                    SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                    RoomSignInDialog roomSignInDialog = new RoomSignInDialog(activity, signSuccessBean);
                    roomSignInDialog.show();
                    // Hiding the button after success stops a second check-in from this screen.
                    user_sign_in.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        // A single 5000 ms attempt; a network error only shows the Volley error and leaves the
        // button visible.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Caller and answerer name the room from their own side: the host passes getIdentifier and the
     * answerer passes getHostId.
     */
    private String getDatingId() {
        return AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            JSONTokener jsonParser = new JSONTokener((String) arg);
            JSONObject object = (JSONObject) jsonParser.nextValue();
            if (object.has("type") && object.opt("type") != null && object.opt("type") instanceof String) {
                if (object.has("data")) {
                    String data = object.optString("data");
                    if (!TextUtils.isEmpty(data))
                        handleCustomMsg(object.optString("type"), object.optString("room_id"), data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCustomMsg(String type, String room_id, String data) {
        TextUtils.equals(type, MsgTypeEnum.GRADE.getKey());
    }
}
