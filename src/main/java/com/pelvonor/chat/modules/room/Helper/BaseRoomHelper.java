/*
 * Manages a user's time in a chat room that is either a live video room or a voice room. It enters
 * the room over HTTP, then picks a fragment, presenter and layout from the room type and the
 * user's role, and later switches between the two layouts. It keeps the local microphone, speaker,
 * seat and video flags, and drives mic requests, invitations, seat changes and queue toggles
 * through server calls whose replies go back into setMicList. Most work goes through the
 * RoomController singleton and its RoomManager, and each fragment's getOnActivityCreated flag
 * guards UI work; when that flag is false, the work is deferred through a
 * FragmentOnActivityCreated callback. setActivity must run before the fragment setters, because
 * they pass getActivity() to the presenters they create. A Handler delays the follow prompt, the
 * auto-close of the mic invitation and the end of gift-triggered video stickers.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Wish;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.face.FaceRecognitionActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.BaseRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.AuthDialog;
import com.pelvonor.chat.modules.room.widgets.EnterPasswordDialog;
import com.pelvonor.chat.modules.room.widgets.FavAnchorDialog;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ezy.assist.compat.SettingsCompat;

import okhttp3.Call;

import org.json.JSONObject;

public class BaseRoomHelper {
    private static final String ROOM_TYPE_LIVE = "live";
    /**
     * Milliseconds the mic invitation from beInvitedMic stays open before MyHandler closes it, so
     * 10000 gives 10 seconds.
     */
    private static final int TIME_DELAY_CLOSE_DIALOG = 10000;
    /**
     * Message codes handled by MyHandler. Each delayed code has its pending copy removed before it
     * is sent again, so at most one copy of each waits in the queue.
     */
    private static final int MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG = 106;
    private static final int MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG = 100;
    private static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;
    /**
     * Sent through sendMessage, not a delay, once the gift's effect resource is present; arg1
     * carries the gift id.
     */
    private static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;
    /**
     * Milliseconds a gift sticker stays on after its last trigger before
     * MESSAGE_DELAY_CLOSE_EFFECT turns it off. It is also the window in which a recent gift 75
     * keeps other gifts from counting as a new effect.
     */
    private static final int VIDEO_EFFECT_TIME_DURATION = 8000;
    /**
     * Created once in the constructor and never replaced, so getMsgHelper returns the same
     * instance for the life of this helper.
     */
    private MsgHelper msgHelper;
    private Activity activity;
    /**
     * Replaced with a fresh instance on every non-null setActivity call; a null call leaves the
     * previous one in place.
     */
    private BaseRoomPresenter baseRoomPresenter;
    private LiveRoomPresenter liveRoomPresenter;
    private VoiceRoomPresenter voiceRoomPresenter;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    /**
     * Mirrors the last value sent through toggleMic. reMicState, anchorEnterVoice and
     * downMemberVideo also write it directly without telling RoomManager, so it can differ from
     * the engine's real mic state.
     */
    private boolean bMicOn = false;//本地麦克风是否开启
    /**
     * Whether the local user holds a mic slot; only changeOnMic writes it, and isOnMic reads it.
     */
    private boolean bOnMic = false;//本地是否连麦
    /**
     * Last value passed to toggleSpeaker; roomInSuc and showLiveRoom both set it to true.
     */
    private boolean bSpeakerOn = true;//扬声器是否开启
    /**
     * The user's own mic preference. showLiveRoom and anchorEnterVoice consult it, doUpMemberVideo
     * forces it to true when joining, and a full onClose resets it to true.
     */
    private boolean userMicToggle = true;//麦克风状态
    private boolean effectOn = true;//特效开关（默认开启）
    /**
     * Set to false once the user joins the mic in upMemberVideo and back to true on a full
     * onClose.
     */
    private boolean isShowWheat = true;//同意主播上麦弹窗
    /**
     * Seat number of the local user, or 0 when not seated. doUpMic, doUpMicBySeat and upUserMic
     * set it; a successful roomIn and closeUserMic for oneself reset it to 0. roomOut and
     * closeUserMic add it to their request only when it is above 0.
     */
    public int seat;

    public MsgHelper getMsgHelper() {
        return msgHelper;
    }

    /**
     * Only creates the MsgHelper; the activity, fragments and presenters are attached later
     * through the setters, and setActivity must come first.
     */
    public BaseRoomHelper() {
        if (msgHelper == null)
            msgHelper = new MsgHelper();
    }

    /**
     * Stores the host activity. Passing null detaches it after the activity finishes and returns
     * at once, leaving RoomController's close flag and the current presenter untouched. A non-null
     * activity marks the controller as not closed and binds a new BaseRoomPresenter to it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

        if (activity == null)
            return;

        //设置进入
        RoomController.getInstance().setClose(false);

        baseRoomPresenter = new BaseRoomPresenter();
        baseRoomPresenter.setActivity(getActivity());
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Each call builds a new LiveRoomPresenter bound to the current activity. If setActivity has
     * not run yet, the presenter receives null.
     */
    public void setLiveRoomFragment(LiveRoomFragment liveRoomFragment) {
        this.liveRoomFragment = liveRoomFragment;

        liveRoomPresenter = new LiveRoomPresenter();
        liveRoomPresenter.setActivity(getActivity());
    }

    public LiveRoomFragment getLiveRoomFragment() {
        return liveRoomFragment;
    }

    /**
     * Each call builds a new VoiceRoomPresenter bound to the current activity, so call it after
     * setActivity, as with the live fragment.
     */
    public void setVoiceRoomFragment(VoiceRoomFragment voiceRoomFragment) {
        this.voiceRoomFragment = voiceRoomFragment;

        voiceRoomPresenter = new VoiceRoomPresenter();
        voiceRoomPresenter.setActivity(getActivity());
    }

    public VoiceRoomFragment getVoiceRoomFragment() {
        return voiceRoomFragment;
    }

    private PkRoomHelper mPkRoomHelper;

    /**
     * Creates the PkRoomHelper around this helper, the PK fragment and the current activity.
     * roomInSuc, changeToVoiceAudience and startLive paths call getPkRoomHelper() without a null
     * check, so this must run before a room is entered.
     */
    public void setPkRoomHelper(PKRoomFragment pkRoomFragment) {
        mPkRoomHelper = new PkRoomHelper(this, pkRoomFragment, getActivity());
    }

    public PkRoomHelper getPkRoomHelper() {
        return mPkRoomHelper;
    }

    /**
     * Picks the presenter from the RoomManager's room type string. It returns null when there is
     * no RoomManager or when the type is neither "live" nor "voice".
     */
    public ARoomPresenter getARoomPresenter() {
        if (RoomController.getInstance().getRoomManager() != null) {
            if ("live".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getLiveRoomPresenter();
            } else if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getVoiceRoomPresenter();
            }
        }
        return null;
    }

    public BaseRoomPresenter getBaseRoomPresenter() {
        return baseRoomPresenter;
    }

    public LiveRoomPresenter getLiveRoomPresenter() {
        return liveRoomPresenter;
    }

    public VoiceRoomPresenter getVoiceRoomPresenter() {
        return voiceRoomPresenter;
    }

    /**
     * Enters the room held by the current RoomManager; password may be null or empty. room_type is
     * sent only as "live" and only for an anchor in a live room; in every other case it stays null
     * and startEnterRoom leaves it out of the query.
     */
    public void roomIn(String password) {
        final RoomManager roomMgr = RoomController.getInstance().getRoomManager();

        String roomType = null;

        if ("live".equals(roomMgr.getRoomType())) {
            if ("anchor".equals(roomMgr.getRoomRole())) {
                roomType = "live";
            }
        }

        startEnterRoom(getActivity(), Long.valueOf(roomMgr.getRoomId()), password, roomType, new RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo roomStateInfo) {

                // A fresh entry drops the previous seat and video flags and the gift picker's
                // static cache before the new state is applied.
                seat = 0;
                isVideoPlaying = false;

                GiftPickerView.clear();

                // Read again inside the callback and null-checked, because the reply arrives
                // asynchronously after the request is queued.
                RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                if (roomMgr != null)
                    roomMgr.roomIn(roomStateInfo);

                // If building the UI throws, the activity is finished and the exception, with its
                // stack trace, is posted to the bug endpoint by roomInException.
                try {
                    roomInSuc();
                } catch (Exception e) {
                    e.printStackTrace();

                    if (getActivity() != null) {
                        activity.finish();
                    }

                    roomInException(e);
                }
            }

            // Only the two password codes are handled here; startEnterRoom has already shown or
            // acted on every other error. Both open an EnterPasswordDialog whose callback calls
            // roomIn again with the typed password, so the user can retry until the server accepts
            // it or returns another code.
            @Override
            public void onFail(JSONObject obj) {
                try {
                    String err_code = obj.getString("err_code");
                    String err_msg = obj.getString("err_msg");

                    if (err_code.equalsIgnoreCase("need_password")) {
                        new EnterPasswordDialog(getActivity(), err_msg, true, newPassword -> roomIn(newPassword));
                    } else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog(getActivity(), err_msg, true, newPassword -> roomIn(newPassword));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a query fragment that starts with "&" and is passed to ApiUtils. For id 1234,
     * password "a b" and room_type "live", the command is
     * "&id=1234&password=a%20b&room_type=live". Uri.encode escapes the password, while the room
     * type is appended as given.
     */
    private void startEnterRoom(final Context context, long id, String password, String room_type, final RoomInCallback roomInCallback) {
        String command = "&id=" + id;
        if (password != null && !password.isEmpty()) {
            command += "&password=" + Uri.encode(password);
        }
        if (room_type != null && !room_type.isEmpty()) {
            command += "&room_type=" + room_type;
        }

        String url = ApiUtils.getApiRoomIn(command);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            LogCollect.writeLog("进入房间 roomIn： " + response);

                            // The status is compared case-insensitively. On "ok" the user's
                            // profile is refreshed and the whole reply is parsed by fastjson into
                            // RoomStateInfo before the callback runs.
                            if (response.getString("status").equalsIgnoreCase("ok")) {

                                UserHelper.getInstance().refreshUserInfo();//进房间后更新自己的资料

                                RoomStateInfo roomStateInfo = JSON.parseObject(response.toString(), RoomStateInfo.class);

                                if (roomInCallback != null) {
                                    roomInCallback.onSuccess(roomStateInfo);
                                }
                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");

                                // kicked, room_404 and in_blacklist all toast the server message,
                                // fully close the room, finish the activity and detach it. Other
                                // codes go to showErrorCode. In every non-ok case onFail still
                                // runs afterwards with the same reply, which is how roomIn sees
                                // password errors.
                                if (err_code.equalsIgnoreCase("kicked")) {
                                    ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                                    onClose();
                                    getActivity().finish();
                                    setActivity(null);
                                } else if (err_code.equalsIgnoreCase("room_404")) {
                                    ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                                    onClose();
                                    getActivity().finish();
                                    setActivity(null);
                                } else if (err_code.equalsIgnoreCase("in_blacklist")) {
                                    ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                                    onClose();
                                    getActivity().finish();
                                    setActivity(null);
                                } else {
                                    MySingleton.showErrorCode(context, response);
                                }

                                if (roomInCallback != null) {
                                    roomInCallback.onFail(response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    // Runs after Volley's retries are spent. The error is shown, the room is fully
                    // closed, and the activity is finished if one is still attached, then
                    // detached.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(context, error);

                        onClose();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        setActivity(null);
                    }
                });

        // DefaultRetryPolicy(5000, 3, 1.0f) allows up to three retries, and with a multiplier of 1
        // each retry doubles the timeout: 5 s, 10 s, 20 s and 40 s across the four attempts. Most
        // requests below use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A null start_type takes the same path as any value other than "1".
     */
    private void roomInSuc() throws Exception {
        roomInSuc(null);
    }

    /**
     * Builds the room UI after a successful entry. start_type "1" marks a resumed session: it
     * keeps the MQTT subscription and PK topic and views, and lets an anchor in a live room
     * restore PK info instead of ending it. Every other value unsubscribes, clears the PK topic
     * and resets the PK views first. The room is flagged as entered before any of this, so later
     * calls see it as in.
     */
    public void roomInSuc(String start_type) throws Exception {
        RoomController.getInstance().setRoomIn(true);
        if (!TextUtils.equals("1", start_type)) {
            unsubscribe();
            if (getPkRoomHelper() != null) {
                getPkRoomHelper().clearTopic();
                PKRoomFragment pkRoomFragment = getPkRoomHelper().getPkRoomFragment();
                if (pkRoomFragment != null) {
                    pkRoomFragment.pkResetViews();
                }
            }
        }

        final RoomManager roomMgr = RoomController.getInstance().getRoomManager();

        // With no RoomManager there is nothing to configure, so only the activity's stream-loaded
        // hook runs.
        if (roomMgr == null) {
            if (getActivity() != null && getActivity() instanceof BaseRoomActivity) {
                ((BaseRoomActivity) getActivity()).onViewStreamLoadSuccess();
            }
            return;
        }

        // Set before branching, so every role and room type starts with the speaker on.
        toggleSpeaker(true);

        if ("anchor".equals(roomMgr.getRoomRole())) {// 主播端

            // A missing state returns here and also skips the onViewStreamLoadSuccess call at the
            // end of the method.
            if (roomMgr.getRoomStateInfo() == null) {
                return;
            }

            // The server's room_type chooses the layout: exactly "live" selects the live fragment,
            // and any other value falls through to the voice layout.
            if ("live".equals(roomMgr.getRoomStateInfo().getRoom_type())) {

                // If the live fragment's activity is already created, setup runs at once.
                // Otherwise the same setup is registered as a callback first and the fragment is
                // shown afterwards, so the callback is in place when the fragment reports
                // creation.
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    showLiveRoomFragment();
                    roomMgr.setRoomType("live");
                    //初始化live数据
                    getLiveRoomPresenter().initData(start_type);
                    //显示视图
                    showLiveRoom();
                    //pk信息
                    RoomStateInfo.PkInfoBean pkInfoBean = roomMgr.getRoomStateInfo().getPk_info();
                    getPkRoomHelper().setStartType(start_type);
                    // For the anchor, PK is restored only when start_type is "1" and the PK data
                    // names a user in info1. A fresh entry, or incomplete PK data, always ends any
                    // PK through pkComplete.
                    if (pkInfoBean != null && pkInfoBean.getData() != null && pkInfoBean.getData().getInfo1() != null && pkInfoBean.getData().getInfo1().getUser() != null) {
                        if (TextUtils.equals("1", start_type)) {
                            getPkRoomHelper().initPKInfo(pkInfoBean.getData());
                        } else {
                            getPkRoomHelper().pkComplete();
                        }
                    } else {
                        getPkRoomHelper().pkComplete();
                    }
                } else {
                    // Deferred copy of the immediate branch above, run when the fragment reports
                    // its activity created; keep the two in step when either changes.
                    getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                        @Override
                        public void onActivityCreated() {
                            roomMgr.setRoomType("live");
                            //初始化live数据
                            getLiveRoomPresenter().initData(start_type);
                            //显示视图
                            showLiveRoom();
                            //pk信息
                            RoomStateInfo.PkInfoBean pkInfoBean = roomMgr.getRoomStateInfo().getPk_info();
                            getPkRoomHelper().setStartType(start_type);
                            if (pkInfoBean != null && pkInfoBean.getData() != null && pkInfoBean.getData().getInfo1() != null && pkInfoBean.getData().getInfo1().getUser() != null) {
                                if (TextUtils.equals("1", start_type)) {
                                    getPkRoomHelper().initPKInfo(pkInfoBean.getData());
                                } else {
                                    getPkRoomHelper().pkComplete();
                                }
                            } else {
                                getPkRoomHelper().pkComplete();
                            }
                        }
                    });
                    showLiveRoomFragment();
                }
            } else {

                // Anchors entering a voice room go straight onto the mic. anchorEnterVoice sets
                // bMicOn from userMicToggle and switches the voice message list to the on-mic
                // layout.
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    roomMgr.setRoomType("voice");
                    roomMgr.setRoomStateType(RoomStateType.ROOM_VOICE);

                    anchorEnterVoice();

                    //初始化voice数据
                    getVoiceRoomPresenter().initData(start_type);
                    //显示视图
                    showVoiceRoom();
                } else {
                    getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                        @Override
                        public void onActivityCreated() {
                            roomMgr.setRoomType("voice");
                            roomMgr.setRoomStateType(RoomStateType.ROOM_VOICE);

                            anchorEnterVoice();

                            //初始化voice数据
                            getVoiceRoomPresenter().initData(start_type);
                            //显示视图
                            showVoiceRoom();
                        }
                    });
                    showVoiceRoomFragment();
                }

                // On this anchor voice path the activity's stream-loaded hook is invoked here and
                // again at the end of the method.
                if (getActivity() != null && getActivity() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getActivity()).onViewStreamLoadSuccess();
                }
            }
        } else if ("audience".equals(roomMgr.getRoomRole())) {// 观众

            if (roomMgr.getRoomStateInfo() == null) {
                return;
            }

            if ("live".equals(roomMgr.getRoomStateInfo().getRoom_type())) {

                // An audience member in a live room needs the live fragment, its presenter and its
                // widgets; if any is missing, the activity is finished without the stream-loaded
                // hook.
                if (getLiveRoomFragment() == null || getLiveRoomPresenter() == null || getLiveRoomPresenter().getWidgetsHelper() == null) {
                    activity.finish();
                    return;
                }

                if (getLiveRoomFragment().getOnActivityCreated()) {
                    showLiveRoomFragment();
                    roomMgr.setRoomType("live");
                    // reMicState clears the local mic flags only when isExistZegoRoom() is false;
                    // otherwise the current bMicOn and bOnMic carry over into the new room view.
                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();
                    }
                    // The video is marked as not loaded and the background and loading indicator
                    // are shown before data init. loadingFinish is called only when PK data is
                    // present.
                    getLiveRoomPresenter().getWidgetsHelper().loaded_video = false;
                    getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                    getLiveRoomPresenter().getWidgetsHelper().showLoading();
                    //初始化live数据
                    getLiveRoomPresenter().initData(start_type);
                    //显示视图
                    showLiveRoom();

                    //pk信息
                    RoomStateInfo roomStateInfo = roomMgr.getRoomStateInfo();
                    RoomStateInfo.PkInfoBean pkInfoBean = roomStateInfo.getPk_info();
                    getPkRoomHelper().setStartType(start_type);
                    // For audiences any PK data starts the PK view, with false as the second
                    // argument, whatever start_type is; no info1 check is made here, unlike the
                    // anchor path.
                    if (pkInfoBean != null && pkInfoBean.getData() != null) {
                        getLiveRoomPresenter().getWidgetsHelper().loadingFinish();
                        getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                    } else {
                        getPkRoomHelper().pkComplete();
                    }


                    // An audience member who does not follow the room gets the follow prompt 60000
                    // ms (one minute) later. The pending message is removed first so re-entering
                    // does not queue two, and removeShowFavAnchorDialogMsg or a full onClose
                    // cancels it.
                    if (!roomStateInfo.is_fav()) {
                        handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 1000 * 60);
                    }

                } else {
                    // Deferred copy of the immediate audience live setup above, including the
                    // one-minute follow prompt.
                    getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                        @Override
                        public void onActivityCreated() {
                            roomMgr.setRoomType("live");
                            if (!RoomController.getInstance().isExistZegoRoom()) {
                                reMicState();
                            }
                            getLiveRoomPresenter().getWidgetsHelper().loaded_video = false;
                            getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                            getLiveRoomPresenter().getWidgetsHelper().showLoading();
                            //初始化live数据
                            getLiveRoomPresenter().initData(start_type);
                            //显示视图
                            showLiveRoom();

                            //pk信息
                            RoomStateInfo roomStateInfo = roomMgr.getRoomStateInfo();
                            RoomStateInfo.PkInfoBean pkInfoBean = roomStateInfo.getPk_info();
                            getPkRoomHelper().setStartType(start_type);
                            if (pkInfoBean != null && pkInfoBean.getData() != null) {
                                getLiveRoomPresenter().getWidgetsHelper().loadingFinish();
                                getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                            } else {
                                getPkRoomHelper().pkComplete();
                            }


                            if (!roomStateInfo.is_fav()) {
                                handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
                                handler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG, 1000 * 60);
                            }
                        }
                    });
                    showLiveRoomFragment();
                }

            } else {

                // In the immediate audience voice path PK state is applied before the fragment is
                // shown; in the deferred path below it is applied after setRoomType.
                if (getVoiceRoomFragment().getOnActivityCreated()) {

                    //pk信息
                    RoomStateInfo.PkInfoBean pkInfoBean = roomMgr.getRoomStateInfo().getPk_info();
                    if (pkInfoBean != null && pkInfoBean.getData() != null) {
                        getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                    } else {
                        getPkRoomHelper().pkComplete();
                    }

                    showVoiceRoomFragment();

                    roomMgr.setRoomType("voice");

                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();
                    }

                    //初始化voice数据
                    getVoiceRoomPresenter().initData(start_type);
                    //显示视图
                    showVoiceRoom();

                    // On Android 6.0 and later, camera and microphone are requested together if
                    // either is missing. Request code 101 is delivered to the activity's
                    // onRequestPermissionsResult, and nothing here waits for the result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            if (getActivity() != null)
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                                        101);
                        }
                    }

                } else {
                    // Deferred copy of the audience voice setup, run when the voice fragment
                    // reports its activity created.
                    getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                        @Override
                        public void onActivityCreated() {
                            roomMgr.setRoomType("voice");

                            if (!RoomController.getInstance().isExistZegoRoom()) {
                                reMicState();
                            }

                            //pk信息
                            RoomStateInfo.PkInfoBean pkInfoBean = roomMgr.getRoomStateInfo().getPk_info();
                            if (pkInfoBean != null && pkInfoBean.getData() != null) {
                                getPkRoomHelper().initPKInfo(pkInfoBean.getData(), false);
                            } else {
                                getPkRoomHelper().pkComplete();
                            }

                            //初始化voice数据
                            getVoiceRoomPresenter().initData(start_type);
                            //显示视图
                            showVoiceRoom();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                    if (getActivity() != null)
                                        ActivityCompat.requestPermissions(getActivity(),
                                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                                                101);
                                }
                            }
                        }
                    });
                    showVoiceRoomFragment();
                }
            }

        }

        // Reached on all paths except the early returns above, telling the room activity that its
        // view stream is ready.
        if (getActivity() != null && getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).onViewStreamLoadSuccess();
        }
    }

    /**
     * 展示美颜面板
     */
    public void showBeautyPanel() {
        // Opens the beauty panel through the base presenter's widgets; setActivity must have
        // created that presenter first.
        getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
    }

    /**
     * Asks the room activity to show the live fragment and does nothing for any other activity
     * type. The deferred paths register their FragmentOnActivityCreated callback before calling
     * this.
     */
    private void showLiveRoomFragment() {
        if (getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).showLiveRoom();
        }
    }

    /**
     * Lays out the live room for the current role and mic state. It returns quietly if the live
     * fragment is not created yet. Any exception jumps to the catch, which still switches the
     * RoomManager to live type and window view, so the engine side stays consistent even when the
     * widgets fail.
     */
    private void showLiveRoom() {
        try {

            if (!getLiveRoomFragment().getOnActivityCreated()) {
                return;
            }

            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().onRoomIn();

            updateChosenLayoutStatus();

            //播放音量模式
            toggleSpeaker(true);

            // ROOM_TALK means the local user is on the mic. All up-mic controls are hidden; the
            // mic is switched on only if userMicToggle allows it, and the mic button then mirrors
            // the resulting bMicOn.
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getLiveRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);

                //开启本地麦克风
                if (userMicToggle) {
                    toggleMic(true);
                    onMicChecked(isMicOn());
                } else {
                    onMicChecked(false);
                }

            } else {
                getLiveRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.VISIBLE);

                if (!RoomController.getInstance().isAnchor()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();

                    // For audience members, visible is true while a mic request is pending
                    // (ROOM_WANT_TALK): the waiting avatar and icon show and the up-mic icon
                    // hides. In any other state the up-mic icon shows and the waiting views hide.
                    // Anchors skip this block.
                    boolean visible = RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK;
                    getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(visible ? View.GONE : View.VISIBLE);
                    getLiveRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(visible ? View.VISIBLE : View.GONE);
                    getLiveRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            //关闭美颜面板
            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();

                // Leaving the voice layout also closes its gift picker and motion overlays, but
                // only if the voice fragment was ever created.
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().dismissGiftPickerView();
                    getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
                    getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().resetMotionView();
                }
            }

            RoomManager roomMgr = RoomController.getInstance().getRoomManager();

            // The manager is switched to live type and window view, then voiceToLiveConfirm is
            // called. An anchor whose seat video was playing in the voice room has that seat's
            // video icon reset, seat -1 with false, and the flag cleared.
            if (roomMgr != null) {
                roomMgr.setRoomType("live");
                roomMgr.changeViewToWindow();

                roomMgr.voiceToLiveConfirm();

                if ("anchor".equals(roomMgr.getRoomRole()) && isVideoPlaying) {
                    if (getVoiceRoomFragment().getOnActivityCreated()) {
                        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(-1, false);
                    }
                    isVideoPlaying = false;
                }
            }

            // The voice room's message input is backed out and its bottom margin reset to 0 dp.
            // The singleton menu, share and online popups are closed so nothing from the voice
            // layout stays on top.
            if (getActivity() instanceof BaseRoomActivity) {

                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                    getVoiceRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                }

                PopMenuView.getInstance().close(getActivity());
                VoiceRoomShareDialog.getInstance().close(getActivity());
                VoiceRoomOnlineDialog.getInstance().close(getActivity());

                ((BaseRoomActivity) getActivity()).hideRoomMessageView();
            }

            // The dragon ball shows only when ball_type is 1, and its images are replaced only
            // when both URLs are present. The inner try keeps a failure here from reaching the
            // outer catch and its fallback.
            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            try {
                DragonBall2 dragonBall = getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
                if (roomStateInfo.getBall_type() == 1) {
                    if (roomStateInfo.getBall_dragon_img() != null && roomStateInfo.getBall_wave_img() != null) {
                        dragonBall.setImage(roomStateInfo.getBall_dragon_img(), roomStateInfo.getBall_wave_img());
                    }
                    dragonBall.setProgress(roomStateInfo.getBall_percent());
                    dragonBall.setVisibility(View.VISIBLE);
                } else {
                    dragonBall.setVisibility(View.GONE);
                }
                getPkRoomHelper().showDragonBall(roomStateInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Anchors never see the follow and change-room buttons on their own live room;
            // audience members get the change-room button.
            if (RoomController.getInstance().isAnchor()) {
                getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getChangeRoom().setVisibility(View.GONE);
                if (roomStateInfo.getShow_club() == 1) {
                    getLiveRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                }
            } else {
                getLiveRoomPresenter().getWidgetsHelper().getChangeRoom().setVisibility(View.VISIBLE);
                getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                if (roomStateInfo.is_fav() && roomStateInfo.getShow_club() == 1) {
                    getLiveRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                } else {
                    getLiveRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
            if (roomMgr != null) {
                roomMgr.setRoomType("live");
                roomMgr.changeViewToWindow();

                roomMgr.voiceToLiveConfirm();
            }
            e.printStackTrace();
        }
    }

    /**
     * Voice counterpart of showLiveRoomFragment, with the same activity type check.
     */
    private void showVoiceRoomFragment() {
        if (getActivity() instanceof BaseRoomActivity) {
            ((BaseRoomActivity) getActivity()).showVoiceRoom();
        }
    }

    /**
     * Lays out the voice room. It returns quietly if the voice fragment is not created yet, and on
     * any exception still sets the manager to voice type and full-screen view.
     */
    private void showVoiceRoom() {
        try {

            if (!getVoiceRoomFragment().getOnActivityCreated()) {
                return;
            }

            if (getActivity() instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();

                //关闭虚拟礼物fg
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().dismissGiftPickerView();
                }
            }

            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
            // Clean mode is turned off and the manager is switched to voice type and full-screen
            // view, the reverse of showLiveRoom's window view.
            roomMgr.setCleanMode(false);

            if (roomMgr != null) {
                roomMgr.setRoomType("voice");
                roomMgr.changeViewToFullScreen();
            }

            if (getActivity() instanceof BaseRoomActivity) {

                // The live room's message input, bottom margin and user info popup are reset so
                // nothing from the live layout stays on top.
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                    getLiveRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                    getLiveRoomPresenter().getWidgetsHelper().hideUserInfoPopWindow();
                }

                PopMenuView.getInstance().close(getActivity());

                ((BaseRoomActivity) getActivity()).hideRoomMessageView();
            }

            // Same up-mic control rules as in showLiveRoom, but the microphone itself is not
            // toggled here.
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);

            } else {
                getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.VISIBLE);

                if (!RoomController.getInstance().isAnchor()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();

                    boolean visible = RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK;
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(visible ? View.GONE : View.VISIBLE);
                    getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(visible ? View.VISIBLE : View.GONE);
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }


            // If the seat view or its dragon ball cannot be reached, dragonBall stays null and the
            // ball update is skipped.
            DragonBall2 dragonBall = null;
            try {
                dragonBall = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
            } catch (Exception e1) {
            }

            RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (dragonBall != null) {
                // Unlike the live layout, the voice dragon ball also requires room_lock to equal
                // "0".
                if ("0".equals(roomStateInfo.getRoom_lock()) && roomStateInfo.getBall_type() == 1) {
                    if (roomStateInfo.getBall_dragon_img() != null && roomStateInfo.getBall_wave_img() != null) {
                        dragonBall.setImage(roomStateInfo.getBall_dragon_img(), roomStateInfo.getBall_wave_img());
                    }
                    dragonBall.setProgress(roomStateInfo.getBall_percent());
                    dragonBall.setVisibility(View.VISIBLE);
                } else {
                    dragonBall.setVisibility(View.GONE);
                }
            }

            try {
                // Anchors lose the follow button and see the fans button when show_club is 1.
                // Audience members see follow only while not following, and fans only when they
                // follow and show_club is 1. Any failure here is swallowed.
                if (RoomController.getInstance().isAnchor()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                    if (roomStateInfo.getShow_club() == 1) {
                        getVoiceRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.VISIBLE);
                    }
                } else {
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(roomStateInfo.is_fav() ? View.GONE : View.VISIBLE);
                    if (roomStateInfo.is_fav() && roomStateInfo.getShow_club() == 1) {
                        getVoiceRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.VISIBLE);
                    } else {
                        getVoiceRoomPresenter().getWidgetsHelper().getIv_fans().setVisibility(View.GONE);
                    }
                }
            } catch (Exception e1) {
            }

        } catch (Exception e) {
            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
            if (roomMgr != null) {
                roomMgr.setRoomType("voice");
                roomMgr.changeViewToFullScreen();
            }
            e.printStackTrace();
        }
    }

    /**
     * 结束视频
     */
    public void beEndedVideo() {
        // Forwards to RoomManager, which must be present.
        RoomController.getInstance().getRoomManager().beEndedVideo();
    }

    /**
     * 从语音房切换到直播房
     *
     * @param msg
     */
    public void changeToLiveAudience(final Msg msg) {

        RoomManager roomManager = RoomController.getInstance().getRoomManager();

        if (roomManager != null && "live".equals(roomManager.getRoomType())) {
            return;
        }

        if (getLiveRoomFragment().getOnActivityCreated()) {
            showLiveRoomFragment();
            showLiveRoom();

            fromVoice(msg);

            RoomController.getInstance().getRoomManager().changeToLiveAudience();
        } else {
            // Deferred path: the callback runs the same steps once the live fragment reports
            // creation, and showLiveRoomFragment is called after it is registered.
            getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    showLiveRoom();

                    fromVoice(msg);

                    RoomController.getInstance().getRoomManager().changeToLiveAudience();
                }
            });
            showLiveRoomFragment();
        }
    }

    /**
     * 从直播房切换到语音房
     *
     * @param msg
     */
    public void changeToVoiceAudience(final Msg msg) {
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getPkRoomHelper().pkComplete();
            showVoiceRoomFragment();
            showVoiceRoom();

            fromLive(msg);

            RoomController.getInstance().getRoomManager().changeToVoiceAudience();
        } else {
            getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                @Override
                public void onActivityCreated() {
                    getPkRoomHelper().pkComplete();
                    showVoiceRoom();

                    fromLive(msg);

                    RoomController.getInstance().getRoomManager().changeToVoiceAudience();
                }
            });
            showVoiceRoomFragment();
        }

    }

    /**
     * Asks the server to cancel PK matching. The reply is ignored, and errors are shown with the
     * application context instead of the activity.
     */
    private void cancelMatching() {
        String reqUrl = ApiUtils.getApiLivePKCancel();
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(MyApplication.getInstance(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    /**
     * Anchor switches from live to voice: the video container hides and the voice container shows,
     * PK is ended and its image refreshed, then endLive(false) ends the broadcast and, on success,
     * moves to the voice layout.
     */
    public void changeToVoice() {
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.GONE);
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.VISIBLE);

        if (getPkRoomHelper() != null) {
            getPkRoomHelper().pkComplete();
            getPkRoomHelper().updatePkImage();
        }

        endLive(false);
    }

    /**
     * Hides both containers and shows the start-live layout with its origin marked "voice", then
     * tells RoomManager a live switch is pending. closeFromVoice undoes this.
     */
    public void changeToLive() {
        //切换到直播时先隐藏布局,开播后显示
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.GONE);
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
        StartLiveLayout startLiveLayout = getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
        startLiveLayout.setFrom("voice");
        startLiveLayout.setVisibility(View.VISIBLE);

        RoomController.getInstance().getRoomManager().changToLive();
    }

    /**
     * Reverses changeToLive when the anchor backs out: the voice container returns, the start-live
     * layout hides, and RoomManager cancels the pending switch.
     */
    public void closeFromVoice() {
        getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.VISIBLE);
        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);

        RoomController.getInstance().getRoomManager().cancelToLive();
    }

    /**
     * 从直播切换到语音
     *
     * @param msg
     */
    private void fromLive(Msg msg) {

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().fromLive(msg);
        }
    }

    /**
     * 从语音切换到直播
     *
     * @param msg
     */
    private void fromVoice(Msg msg) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().fromVoice(msg);
        }
    }

    /**
     * Drops the MQTT room subscription. roomInSuc calls it for non-resumed entries and onClose
     * calls it on a full close.
     */
    public void unsubscribe() {
        MqttReceiver.getInstance().unSubscribe();
    }

    /**
     * Starts the anchor's live broadcast. While seat video is playing the token is "&video=1",
     * otherwise empty. On an ok reply the "msg" field is parsed into Msg, startLiveSuccess applies
     * it with bRestart and from, and an analytics event is recorded.
     */
    public void startLive(boolean bRestart, String from) {
        String token = "";

        if (isVideoPlaying) {
            token = "&video=1";
        }

        String reqUrl = ApiUtils.getApiRoomStartLive(token);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getString("status").equalsIgnoreCase("ok")) {

                                Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);

                                startLiveSuccess(bRestart, from, msg);

                                //开播事件统计
                                BuriedPointHelper.doBuriedPoint("190");

                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");

                                // uid_or_token_err is ignored here. kicked shows a toast and a
                                // popup that finishes the activity when dismissed;
                                // face_identification and no_face stop the room activity and open
                                // face recognition, passing the code as "from"; update starts a
                                // version check; no_auth opens AuthDialog, showing the phone
                                // option when show_phone is 1. Any other message is shown in a
                                // popup.
                                if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                                    if (err_code.equalsIgnoreCase("kicked")) {// 被踢
                                        ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_LONG).show();
                                        PopInfoView.getInstance().setText(err_msg).setOnDismissListener(dialog -> getActivity().finish()).show(getActivity());
                                    } else if (err_code.equalsIgnoreCase("face_identification") || err_code.equalsIgnoreCase("no_face")) { // 脸部识别
                                        ((BaseRoomActivity) getActivity()).setStop(true);
                                        Intent intent = new Intent(getActivity(), FaceRecognitionActivity.class);
                                        intent.putExtra("from", err_code);
                                        getActivity().startActivity(intent);
                                        return;
                                    } else if ("update".equalsIgnoreCase(err_code)) {
                                        CheckUpdateVersionHelper.checkUpdateByNet(getActivity());
                                        return;
                                    } else if ("no_auth".equals(err_code)) {
                                        int show_phone = response.optInt("show_phone", 0);
                                        new AuthDialog(getActivity()).show(show_phone == 1);
                                        return;
                                    } else {
                                        if (err_msg != null)
                                            PopInfoView.getInstance().setText(err_msg).show(getActivity());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 开播成功
     *
     * @param bRestart 是否是重启
     * @param from     类型
     * @param msg      消息体
     */
    private void startLiveSuccess(boolean bRestart, String from, Msg msg) {
        // The state becomes ROOM_LIVE, the start-live layout hides and the mic is turned on. from
        // decides the rest: "live" starts publishing and unmutes local video, then shows the video
        // container over the voice one; "voice" enables the camera and goes through the full
        // voice-to-live layout switch. Any other from value does only the common steps.
        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_LIVE);
        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);

        toggleMic(true);

        if ("live".equals(from)) {
            //开启播放和开启推流
            RoomController.getInstance().getRoomManager().startPublishing();
            RoomController.getInstance().getRoomManager().trtcStartPublish();
            RoomController.getInstance().getRoomManager().trtcMuteLocalVideo(false);

            if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
            }
            if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
            }

            // bRestart picks restartLive over startLive on the live widgets; this is skipped if
            // the live fragment was never created.
            if (getLiveRoomFragment().getOnActivityCreated()) {
                if (bRestart) {
                    getLiveRoomPresenter().getWidgetsHelper().restartLive();
                } else {
                    getLiveRoomPresenter().getWidgetsHelper().startLive();
                }
            }
        } else if ("voice".equals(from)) {
            //开启播放和开启推流
            RoomController.getInstance().getRoomManager().enableCamera(true);
            RoomController.getInstance().getRoomManager().trtcMuteLocalVideo(false);

            if (getLiveRoomFragment().getOnActivityCreated()) {
                showLiveRoomFragment();
                showLiveRoom();

                fromVoice(msg);

                // The container swap is posted 50 ms later on this helper's handler, so it runs
                // after the layout switch and msg handling above instead of during it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                            getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                        }
                        if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                            getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
                        }
                    }
                }, 50);

                if (bRestart) {
                    getLiveRoomPresenter().getWidgetsHelper().restartLive();
                } else {
                    getLiveRoomPresenter().getWidgetsHelper().startLive();
                }
            } else {
                // Deferred copy for when the live fragment is not created yet;
                // showLiveRoomFragment is called after the callback is registered.
                getLiveRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                    @Override
                    public void onActivityCreated() {
                        showLiveRoom();

                        fromVoice(msg);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                                    getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                                }
                                if (getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().getVisibility() == View.VISIBLE) {
                                    getBaseRoomPresenter().getWidgetsHelper().getContainerVoice().setVisibility(View.GONE);
                                }
                            }
                        }, 50);

                        if (bRestart) {
                            getLiveRoomPresenter().getWidgetsHelper().restartLive();
                        } else {
                            getLiveRoomPresenter().getWidgetsHelper().startLive();
                        }
                    }
                });
                showLiveRoomFragment();
            }
        }
    }

    // 点击了关闭
    public void onStopRoom() {
        endLive(true);
    }

    /**
     * Ends the anchor's broadcast for this room id. With isFullClose the room is closed and the
     * activity finished on success; without it the anchor stays and moves to the voice layout. The
     * PK timer stops on any parsed reply. A network error always fully closes and finishes,
     * whatever isFullClose says.
     */
    public void endLive(final boolean isFullClose) {
        String reqUrl = ApiUtils.getApiRoomEndLive("&id=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            MyApplication.getInstance().stopPkTimeCount();

                            if (status.equalsIgnoreCase("ok")) {

                                if (isFullClose) {
                                    onClose();
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                        setActivity(null);
                                    }
                                } else {

                                    // Clears the live room's connect-mic indicator back to the
                                    // plain up-mic icon before leaving the live layout.
                                    if (getLiveRoomPresenter() != null && getLiveRoomPresenter().getWidgetsHelper() != null && getLiveRoomFragment().getOnActivityCreated()) {
                                        clearMicLinkConnecting();
                                    }

                                    // If the reply carries a msg, the voice layout is built and
                                    // msg applied before RoomManager.changeToVoice. Without one,
                                    // only the manager switches.
                                    if (response.has("msg")) {
                                        final Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);

                                        if (getVoiceRoomFragment().getOnActivityCreated()) {
                                            showVoiceRoomFragment();
                                            showVoiceRoom();

                                            fromLive(msg);

                                            RoomController.getInstance().getRoomManager().changeToVoice();
                                        } else {
                                            getVoiceRoomFragment().setFragmentOnActivityCreated(new FragmentOnActivityCreated() {
                                                @Override
                                                public void onActivityCreated() {
                                                    showVoiceRoom();

                                                    fromLive(msg);

                                                    RoomController.getInstance().getRoomManager().changeToVoice();
                                                }
                                            });
                                            showVoiceRoomFragment();
                                        }
                                    } else {
                                        RoomController.getInstance().getRoomManager().changeToVoice();
                                    }
                                }

                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");

                                // Same error handling as in startLive for token and kicked codes;
                                // any other code only shows a toast and leaves the broadcast state
                                // as it is.
                                if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                                    if (err_code.equalsIgnoreCase("kicked")) {
                                        ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                                        PopInfoView.getInstance().setText(err_msg).setOnDismissListener(dialog -> getActivity().finish()).show(getActivity());
                                    } else {
                                        ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);

                        onClose();
                        getActivity().finish();
                        setActivity(null);

                        MyApplication.getInstance().stopPkTimeCount();
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Tells the server the user is leaving. created_in_action carries the current RoomStateType's
     * value, and seat is added only when above 0; for room 55 and seat 3 the command is
     * "&id=55&created_in_action=<value>&seat=3". onClose calls this before setting the state to
     * STATE_UNKNOWN, so the value still reflects the state before leaving. The reply is ignored.
     */
    public void roomOut() {
        RoomController.getInstance().setRoomIn(false);
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().onRoomOut();
        }
        String command = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() +
                "&created_in_action=" + RoomController.getInstance().getRoomManager().getRoomStateType().getValue();

        if (seat > 0) {
            command += "&seat=" + seat;
        }

        String reqUrl = ApiUtils.getApiRoomOut(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public int getSeat() {
        return seat;
    }

    public boolean isUserMicToggle() {
        return userMicToggle;
    }

    public void setUserMicToggle(boolean userMicToggle) {
        this.userMicToggle = userMicToggle;
    }

    /**
     * These three maps are handed out through getters. A full onClose replaces them with new empty
     * maps instead of clearing them, so anyone still holding an old reference keeps the old
     * contents.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = new HashMap<>();

    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        return new_talk_map;
    }

    private Map<Integer, TalkUserList.TalkUser> old_talk_map = new HashMap<>();

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return old_talk_map;
    }

    private Map<Integer, TalkUserList.SeatData> seat_map = new HashMap<>();

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return seat_map;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }

    /**
     * Latest mic list applied by setMicList. closeUserMic, doUpMemberVideo and the stream and
     * volume lookups below read it; initTalkUserList replaces it with an empty list.
     */
    private TalkUserList talkUserList;

    public void initTalkUserList() {
        talkUserList = new TalkUserList();
    }

    /**
     * Parses a mic list from a JSON string and applies it through setMicList. For a live-room
     * audience member it scans talk_user for the user's own id: a match switches the message list
     * to the on-mic layout and returns, no match switches it to the off-mic layout. Parse or UI
     * errors are swallowed.
     */
    public void refreshMicList(String micListData) {
        try {
            TalkUserList talkUserList = JSON.parseObject(micListData, TalkUserList.class);
            if (talkUserList != null) {
                setMicList(talkUserList);

                //直播房观众：根据自己是否在麦上切换消息栏布局
                if (!RoomController.getInstance().isVoice() && !RoomController.getInstance().isAnchor()) {
                    for (TalkUserList.TalkUser talkUser : talkUserList.getTalk_user()) {
                        if (PreferenceManager.getInstance().getUserId() == talkUser.getUid()) {
                            if (getLiveRoomFragment().getOnActivityCreated()) {
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                            }
                            return;
                        }
                    }
                    if (getLiveRoomFragment().getOnActivityCreated()) {
                        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seat 0 means no seat is named, so inviteMicBySeat sends only the room and user ids.
     */
    public void inviteMic(long uid) {
        inviteMicBySeat(uid, 0);
    }

    /**
     * Sends a mic invitation to uid, adding seat only when it is above 0. The retry count is 0, so
     * a timeout is not re-sent and the invite cannot go out twice. Any error code in the reply is
     * shown through showErrorCode.
     */
    public void inviteMicBySeat(long uid, int seat) {
        try {
            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
            String command = "&id=" + roomMgr.getRoomId() + "&uid=" + uid;
            if (seat > 0) {
                command += "&seat=" + seat;
            }
            String reqUrl = ApiUtils.getApiRoomInviteTalk(command);
            JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                MySingleton.showErrorCode(getActivity(), response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MySingleton.showVolleyError(getActivity(), error);
                        }
                    });
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换扬声器
     *
     * @param enable
     */
    public void toggleSpeaker(boolean enable) {
        bSpeakerOn = enable;
        RoomController.getInstance().getRoomManager().toggleSpeaker(enable);
    }

    public boolean isbSpeakerOn() {
        return bSpeakerOn;
    }

    /**
     * Closes and reopens the mic only on the voice seat view, and only when the voice fragment and
     * seat view exist.
     */
    public void closeMicVoice() {
        if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().closeMic();
        }
    }

    public void openMicVoice() {
        if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().openMic();
        }
    }

    public boolean isMicOn() {
        return bMicOn;
    }

    /**
     * The one place that changes both bMicOn and the engine's mic together; the direct writes
     * elsewhere change only the flag.
     */
    public void toggleMic(boolean enable) {
        bMicOn = enable;
        RoomController.getInstance().getRoomManager().toggleMic(enable);
    }

    public boolean isOnMic() {
        return bOnMic;
    }

    /**
     * 设置麦克风按钮是否可用
     *
     * @param checked
     */
    public void onMicEnabled(boolean checked) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(checked);
        }
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(checked);
        }
    }

    /**
     * 设置麦克风按钮选中状态
     *
     * @param checked
     */
    public void onMicChecked(boolean checked) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(checked);
        }
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(checked);
        }
    }

    /**
     * Records whether the user holds a mic slot and switches only the voice message list between
     * on- and off-mic layouts; live layouts are switched by their own callers.
     */
    private void changeOnMic(boolean isOn) {
        bOnMic = isOn;

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            if (isOn)
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
            else
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
        }
    }


    /**
     * 更新麦位列表
     *
     * @param talkUserList
     */
    public void setMicList(TalkUserList talkUserList) {

        if (talkUserList == null)
            return;

        try {

            this.talkUserList = talkUserList;

            RoomController.getInstance().getRoomManager().trtcUpdateUserInfoList(talkUserList);

            RoomController.getInstance().getRoomManager().getRoomStateInfo().setQueue(talkUserList.getQueue());

            if ("live".equals(RoomController.getInstance().getRoomManager().getRoomType())) {

                if (getLiveRoomFragment().getOnActivityCreated()) {

                    RoomMicList roomMicList = getLiveRoomPresenter().getWidgetsHelper().getRoomMicList();
                    if (roomMicList != null)
                        roomMicList.updateMicList(talkUserList);

                    if (RoomController.getInstance().isAnchor()) {
                        updateMicLinkConnecting(true, talkUserList.getWant_talk_user_count(), talkUserList.getWant_talk_user());
                    }
                }

            } else if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {

                if (getVoiceRoomFragment().getOnActivityCreated()) {

                    VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null)
                        voiceRoomSeatView.updateMicList(talkUserList.getTalk_user(), talkUserList.getSeat_list_data(), talkUserList.getMaster_online() == 1, "1".equals(talkUserList.getMaster_video()));

                    if (RoomController.getInstance().isAnchor()) {
                        if (talkUserList.getQueue() == 1) {
                            updateMicLinkConnecting(false, talkUserList.getWant_talk_user_count(), talkUserList.getWant_talk_user());
                        } else {
                            getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                            getVoiceRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TalkUserList getMicList() {
        return talkUserList;
    }

    /**
     * Uses the last entry of the waiting list for the indicator: with count 3 and users [A, B, C],
     * C's avatar is shown. A count of 0, a null list or a null last entry gives a null avatar,
     * which brings back the plain up-mic icon.
     */
    private void updateMicLinkConnecting(boolean isLiveRoom, int wantTalkUserCount, List<TalkUserList.TalkUser> wantTalkUsers) {
        String avatar = null;
        if (wantTalkUserCount != 0 && wantTalkUsers != null) {
            TalkUserList.TalkUser user = wantTalkUsers.get(wantTalkUsers.size() - 1);
            if (user != null)
                avatar = user.getAvatar();
        }
        setConnectMicView(isLiveRoom, avatar);
    }

    private void clearMicLinkConnecting() {
        setConnectMicView(true, null);
    }

    /**
     * A non-empty avatar hides the up-mic icon and shows the connect-mic layout with the avatar
     * loaded by Fresco; a null or empty avatar shows the icon and hides the layout.
     */
    private void setConnectMicView(boolean isLiveRoom, String avatar) {
        if (isLiveRoom) {
            if (!TextUtils.isEmpty(avatar)) {
                getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.VISIBLE);
                getLiveRoomPresenter().getWidgetsHelper().getConnectMicAvatar().setImageURI(OtherUtils.getFileUrl(avatar));
            } else {
                getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                getLiveRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(avatar)) {
                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.VISIBLE);
                getVoiceRoomPresenter().getWidgetsHelper().getConnectMicAvatar().setImageURI(OtherUtils.getFileUrl(avatar));
            } else {
                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                getVoiceRoomPresenter().getWidgetsHelper().getConnectMicLayout().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取主播端麦上用户
     *
     * @param id
     */
    public void getMicList(long id) {
        String command = "&id=" + id;
        String reqUrl = ApiUtils.getApiRoomTalkUserList(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) && getVoiceRoomFragment().getOnActivityCreated()) {
                                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                                if (voiceRoomSeatView != null)
                                    voiceRoomSeatView.clearSeatMap();
                            }

                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            if (response.get("data") == null) {
                                return;
                            }
                            TalkUserList talkUserList = JSON.parseObject(response.getString("data"), TalkUserList.class);
                            if (talkUserList != null) {
                                setMicList(talkUserList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);

                        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) && getVoiceRoomFragment().getOnActivityCreated()) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null)
                                voiceRoomSeatView.clearSeatMap();
                        }
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Clears the local mic flag without calling RoomManager and switches the voice message list to
     * the off-mic layout.
     */
    private void reMicState() {
        //重置麦克风状态
        bMicOn = false;

        changeOnMic(false);
    }

    /**
     * 开启上麦
     */
    public void anchorEnterVoice() {
        if (isUserMicToggle()) {
            bMicOn = true;
        } else {
            bMicOn = false;
        }

        changeOnMic(true);
    }

    /**
     * True after a successful startVideo. It is cleared by roomIn, endVideo, downMemberVideo,
     * anchors in showLiveRoom, and a full onClose, and while true it adds "&video=1" to startLive
     * and doUpMicBySeat.
     */
    public boolean isVideoPlaying = false;

    /**
     * The mic turns on when joining unless the room is a voice room, where it starts off.
     */
    private void upMemberVideo() {
        upMemberVideo(!RoomController.getInstance().isVoice());
    }

    /**
     * Joins the mic: RoomManager joins, the state becomes ROOM_TALK and up-mic controls hide in
     * whichever layout the manager reports. Only the live path checks the mic button. Then the
     * engine mic is set to isOn and the user is marked as holding a slot.
     */
    private void upMemberVideo(boolean isOn) {

        RoomManager roomMgr = RoomController.getInstance().getRoomManager();
        roomMgr.joinLive();

        roomMgr.setRoomStateType(RoomStateType.ROOM_TALK);

        if (roomMgr.isVoiceRoom()) {

            if (getVoiceRoomFragment().getOnActivityCreated()) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
            }

        } else {

            if (getLiveRoomFragment().getOnActivityCreated()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                getLiveRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                getLiveRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
            }

            onMicChecked(true);
        }

        toggleMic(isOn);

        changeOnMic(true);

        isShowWheat = false;
    }

    /**
     * Leaves the mic. Seat video is ended first; if no other video stream is still playing, the
     * voice background (voice rooms) or the big view (live rooms) comes back. Then publishing
     * stops, playback restarts, the manager leaves, the state becomes STATE_UNKNOWN and the up-mic
     * controls return. The mic flags are cleared without calling toggleMic.
     */
    private void downMemberVideo() {

        RoomManager roomMgr = RoomController.getInstance().getRoomManager();
        if (roomMgr != null) {
            if (isVideoPlaying) {
                roomMgr.endVideo();
                if (TextUtils.isEmpty(roomMgr.getCurrentPlayingVideoStreamID())) {
                    if (roomMgr.isVoiceRoom())
                        showVoiceRoomBG();
                    else
                        roomMgr.showBigView();
                }
                isVideoPlaying = false;
            }

            roomMgr.stopPublish();
            roomMgr.rePlay();

            roomMgr.disJoinLive();

            roomMgr.setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (roomMgr.isVoiceRoom()) {
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                    getVoiceRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.VISIBLE);
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                    getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                    getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
                }
            } else {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                    getLiveRoomPresenter().getWidgetsHelper().getUp_mic().setVisibility(View.VISIBLE);
                    getLiveRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
                    getLiveRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
                    getLiveRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
                }
            }
        }

        bMicOn = false;

        changeOnMic(false);

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
        }
    }

    /**
     * Shows the server's text and title on the top activity, then takes the user off the mic.
     * Voice rooms use downMemberVideoVoice, which also mutes the engine mic and disables the mic
     * button.
     */
    public void beOffMic(String text, String title) {
        PopInfoView popInfoView = PopInfoView.getInstance();
        Activity topActivity = MyApplication.getInstance().getTopActivityStance();
        if (topActivity != null) {
            popInfoView.setText(text).setTitle(title).show(topActivity);
        }
        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            downMemberVideoVoice();
        } else {
            downMemberVideo();
        }
    }

    /**
     * Asks the server to end uid's mic slot. For oneself the stored seat is used; otherwise the
     * seat is found in the stored list, so uid 88 with an entry {uid 88, seat 4} sends "&seat=4".
     * For oneself, seat is reset and the local mic teardown happens before the request, so the UI
     * does not wait on the server.
     */
    public void closeUserMic(long uid) {
        RoomManager roomMgr = RoomController.getInstance().getRoomManager();
        String command = "&id=" + roomMgr.getRoomId() + "&uid=" + uid;
        int targetSeat = uid == PreferenceManager.getInstance().getUserId() ? seat : 0;
        if (targetSeat == 0 && talkUserList != null && talkUserList.getSeat_list_data() != null) {
            for (TalkUserList.SeatData data : talkUserList.getSeat_list_data()) {
                if (data.getUid() == uid) {
                    targetSeat = data.getSeat();
                    break;
                }
            }
        }
        if (targetSeat > 0) {
            command += "&seat=" + targetSeat;
        }

        if (uid == PreferenceManager.getInstance().getUserId()) {
            seat = 0;

            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                downMemberVideoVoice();
            } else {
                downMemberVideo();
            }
        }
        String reqUrl = ApiUtils.getApiRoomEndTalk(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            // The whole reply body is parsed as a TalkUserList, unlike getMicList,
                            // which reads it from "data".
                            TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                            if (talkUserList != null) {
                                Log.e("closeUserMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                setMicList(talkUserList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 语音房关闭麦克风并下麦
     */
    private void downMemberVideoVoice() {
        toggleMic(false);
        downMemberVideo();
        onMicEnabled(false);
        onMicChecked(false);
    }

    /**
     * Finds the user's own entries in the stored seat list and joins with each one's seat and mute
     * flag; it does nothing when no list is stored.
     */
    private void doUpMemberVideo() {
        if (talkUserList != null) {
            List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
            for (TalkUserList.SeatData data : seatDatas) {
                if (data.getUid() == PreferenceManager.getInstance().getUserId()) {
                    doUpMemberVideo(data.getSeat(), data.getMute());
                }
            }
        }
    }

    /**
     * Marks the seat in the voice seat view, then joins only if the state is not already
     * ROOM_TALK, which keeps a repeat reply from joining twice. The mic starts on only when mute
     * is 0: mute 1 leads to upMemberVideo(false) and toggleMic(false).
     */
    private void doUpMemberVideo(int seat, int mute) {
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMuteMic(seat);
        }

        if (RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK) {
            userMicToggle = true;
            upMemberVideo(mute == 0);
        }
    }

    /**
     * When the user is already waiting (ROOM_WANT_TALK), an invitation is accepted at once.
     * Otherwise a dialog is shown, only if none is open. Voice rooms use the alternate layout with
     * a title. Accepting goes to doUpMicBySeat when seat is above 0, else doUpMic, and the button
     * ignores repeat taps within 1000 ms. The dialog closes itself after 10 seconds, and
     * dismissing it clears the field so the next invitation can open a new one.
     */
    public void beInvitedMic(final int seat) {
        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            // 自动上麦
            doUpMic(PreferenceManager.getInstance().getUserId());
            return;
        }

        if (invite_dialog == null) {
            invite_dialog = PopConfirmView.getInstance();

            if (RoomController.getInstance().isVoice()) {
                invite_dialog.setLayoutId(R.layout.customview_popconfirmview2);
                invite_dialog.setTitle(getActivity().getResources().getString(R.string.voice_room_mic_be_invited))
                        .setText(getActivity().getResources().getString(R.string.room_mic_be_invited_tips));
            } else {
                invite_dialog.setText(getActivity().getResources().getString(R.string.room_mic_be_invited));
            }
            invite_dialog.setYesText(getActivity().getResources().getString(R.string.room_mic_be_invited_ok))
                    .setNoText(getActivity().getResources().getString(R.string.room_mic_be_invited_cancel))
                    .setYesClickListener(new NoDoubleClickListener(1000) {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (seat > 0) {
                                doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat);
                            } else {
                                doUpMic(PreferenceManager.getInstance().getUserId());
                            }
                        }
                    })
                    .setOnDismissListener(dialog -> invite_dialog = null);
            invite_dialog.show(getActivity());

            handler.removeMessages(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG, TIME_DELAY_CLOSE_DIALOG);
        }
    }

    /**
     * Current invitation dialog, or null; it is reset on dismiss and when the delayed close
     * message fires.
     */
    private PopConfirmView invite_dialog;

    /**
     * Requests a mic slot for uid without naming a seat, in a single attempt. The reply's stream
     * id goes to RoomManager, and the user's own seat and mute flag are looked up in it. If a seat
     * is found it is stored and the user joins with it; otherwise doUpMemberVideo() searches the
     * stored list, which setMicList has just replaced.
     */
    public void doUpMic(long uid) {
        String command = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        String reqUrl = ApiUtils.getApiRoomStartTalk(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;
                            TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                            if (roomMgr != null) {
                                roomMgr.setStreamId(talkUserList.getStream_id());
                            }
                            int mySeat = 0;
                            int mute = 0;
                            if (talkUserList != null) {
                                Log.e("doUpMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                setMicList(talkUserList);

                                List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
                                if (seatDatas != null) {
                                    for (TalkUserList.SeatData data : seatDatas) {
                                        if (data.getUid() == PreferenceManager.getInstance().getUserId()) {
                                            mySeat = data.getSeat();
                                            mute = data.getMute();
                                            break;
                                        }
                                    }
                                }
                            }
                            if (mySeat > 0) {
                                seat = mySeat;
                                doUpMemberVideo(mySeat, mute);
                            } else {
                                doUpMemberVideo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Requests a specific seat, adding "&video=1" while seat video plays. The requested seat is
     * stored as soon as a non-error reply arrives, and mute comes from that seat's entry. If the
     * reply has no seat list, the method returns after setMicList without joining.
     */
    public void doUpMicBySeat(long uid, final int seat) {
        String command = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&seat=" + seat;

        if (isVideoPlaying)
            command = command + "&video=1";

        String reqUrl = ApiUtils.getApiRoomStartTalk(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;
                            TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                            if (roomMgr != null) {
                                roomMgr.setStreamId(talkUserList.getStream_id());
                            }
                            BaseRoomHelper.this.seat = seat;
                            int mute = 0;
                            if (talkUserList != null) {
                                setMicList(talkUserList);

                                List<TalkUserList.SeatData> seatDatas = talkUserList.getSeat_list_data();
                                if (seatDatas == null)
                                    return;
                                for (TalkUserList.SeatData data : seatDatas) {
                                    if (data.getSeat() == BaseRoomHelper.this.seat) {
                                        mute = data.getMute();//该座位的静音状态
                                        break;
                                    }
                                }
                            }
                            doUpMemberVideo(BaseRoomHelper.this.seat, mute);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks to join the mic. On ok, a popup shows the server msg when it is not blank, otherwise a
     * default string, and the state becomes ROOM_WANT_TALK. Error codes: no_talk shows the
     * message; wait offers to keep or cancel the pending request; need_vip opens recharge at page
     * 1; in_talk offers to leave the mic through closeUserMic; anything else is toasted.
     */
    public void doRequestMic(long roomId, final long uid) {
        String command = "&id=" + roomId + "&uid=" + uid;
        String url = ApiUtils.getApiRoomWantTalk(command);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                String text = getActivity().getResources().getString(R.string.room_mic_request_send_succ);
                                if (response.getString("msg") != null && !response.getString("msg").trim().isEmpty()) {
                                    text = response.getString("msg");
                                }
                                String title = getActivity().getResources().getString(R.string.room_mic_request_send_succ_title);
                                PopInfoView.getInstance().setText(text).setTitle(title).show(getActivity());

                                RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);
                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");

                                if (err_code.equalsIgnoreCase("no_talk")) {
                                    PopInfoView.getInstance().setText(err_msg).show(getActivity());
                                } else if (err_code.equalsIgnoreCase("wait")) {
                                    PopConfirmView.getInstance().setTitle(getActivity().getResources().getString(R.string.room_mic_in_request_title))
                                            .setText(err_msg)
                                            .setYesText(getActivity().getResources().getString(R.string.room_mic_in_request_continue))
                                            .setNoText(getActivity().getResources().getString(R.string.room_mic_in_request_cancel))
                                            .setYesClickListener(new View.OnClickListener() {
                                                // Choosing continue sends nothing, so the existing
                                                // request stays with the server.
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            })
                                            .setOnNoClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    cancelRequestMic(roomId, uid);
                                                }
                                            }).show(getActivity());
                                } else if (err_code.equalsIgnoreCase("need_vip")) {
                                    PopConfirmView.getInstance().setTitle(getActivity().getResources().getString(R.string.room_mic_in_request_title))
                                            .setText(err_msg)
                                            .setYesText(getActivity().getResources().getString(R.string.room_mic_request_full_ok))
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent i = new Intent(getActivity(), RechargeActivity.class);
                                                    i.putExtra("pagerPosition", 1);
                                                    getActivity().startActivity(i);
                                                }
                                            }).show(getActivity());
                                } else if (err_code.equalsIgnoreCase("in_talk")) {
                                    PopConfirmView.getInstance().setTitle(getActivity().getResources().getString(R.string.room_mic_query_down_title))
                                            .setText(getActivity().getResources().getString(R.string.room_mic_query_down))
                                            .setYesText(getActivity().getResources().getString(R.string.room_mic_down))
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                                }
                                            }).show(getActivity());
                                } else {
                                    ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Withdraws a pending mic request. On a non-error reply the returned list is applied through
     * RoomController's helper and the state returns to STATE_UNKNOWN.
     */
    private void cancelRequestMic(long roomId, final long uid) {
        String command = "&id=" + roomId + "&uid=" + uid;
        String reqUrl = ApiUtils.getApiRoomEndWantTalk(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                            if (talkUserList != null) {
                                Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                            }

                            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Accepts uid's mic request as the anchor; created_from=agree tells the server this slot
     * follows an approval. The request is a single attempt. In a voice room the online dialog's
     * waiting list is refreshed from the reply.
     */
    public void agreeUserMic(long uid) {
        String command = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&created_from=agree";
        String reqUrl = ApiUtils.getApiRoomStartTalk(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                            if (talkUserList != null) {
                                Log.e("agreeUserMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                                setMicList(talkUserList);
                                if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()))
                                    VoiceRoomOnlineDialog.getInstance().updateWantTalkUser(talkUserList.getWant_talk_user());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Opens the mic queue on the server. On success the local room state's queue becomes 1 and the
     * voice seat view is told, if the voice fragment exists; a missing RoomManager skips the
     * request.
     */
    public void openQueue() {
        RoomManager roomMgr = RoomController.getInstance().getRoomManager();
        if (roomMgr == null)
            return;

        String command = "&id=" + roomMgr.getRoomId();
        String reqUrl = ApiUtils.getApiRoomOpenQueue(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                            if (roomMgr != null) {
                                RoomStateInfo roomStateInfo = roomMgr.getRoomStateInfo();
                                if (roomStateInfo != null) {
                                    roomStateInfo.setQueue(1);
                                }
                            }

                            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) && getVoiceRoomFragment().getOnActivityCreated()) {
                                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                                if (voiceRoomSeatView != null)
                                    voiceRoomSeatView.openQueue();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirror of openQueue: on success the queue flag becomes 0 and the voice seat view closes its
     * queue.
     */
    public void closeQueue() {
        RoomManager roomMgr = RoomController.getInstance().getRoomManager();
        if (roomMgr == null)
            return;

        String command = "&id=" + roomMgr.getRoomId();
        String reqUrl = ApiUtils.getApiRoomCloseQueue(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                            if (roomMgr != null) {
                                RoomStateInfo roomStateInfo = roomMgr.getRoomStateInfo();
                                if (roomStateInfo != null) {
                                    roomStateInfo.setQueue(0);
                                }
                            }

                            if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) && getVoiceRoomFragment().getOnActivityCreated()) {
                                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                                if (voiceRoomSeatView != null)
                                    voiceRoomSeatView.closeQueue();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Applies a seat granted from outside this class: it stores the seat, shows the big video view
     * if the activity is still alive, and joins through RoomController's helper with the mic on
     * unless the room is a voice room.
     */
    public void upUserMic(final int seat) {
        this.seat = seat;
        if (getActivity() != null && !getActivity().isFinishing()) {
            RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getVlBigView().setVisibility(View.VISIBLE);
        }
        RoomController.getInstance().getBaseRoomHelper().upMemberVideo();
    }

    /**
     * Starts the user's own seat video. The server is asked first, and only a non-error reply
     * starts the local video and marks the seat's video icon, so a rejected request leaves nothing
     * to undo. A missing RoomManager toasts a failure message.
     */
    public void startVideo(final int seat) {
        final RoomManager roomMgr = RoomController.getInstance().getRoomManager();

        if (roomMgr == null) {
            ToastUtils.getInstance().showToast(getActivity(), "开启视频失败");
            return;
        }

        String command = "&id=" + roomMgr.getRoomId() + "&uid=" + PreferenceManager.getInstance().getUserId() + "&seat=" + seat;

        String request_url = ApiUtils.getApiRoomStartVideo(command);
        JsonObjectRequest request = new JsonObjectRequest(request_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;

                            RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                            if (roomMgr != null) {
                                roomMgr.startVideo();

                                if (roomMgr.isVoiceRoom()) {

                                    if (getVoiceRoomFragment().getOnActivityCreated()) {
                                        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(seat, true);
                                        hideVoiceRoomBG();
                                    }
                                } else {
                                    if (getLiveRoomFragment().getOnActivityCreated()) {
                                        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().upMicChangeLayout();
                                        getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, true);
                                    }
                                }

                                isVideoPlaying = true;
                            } else {
                                ToastUtils.getInstance().showToast(getActivity(), "开启视频失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Stops seat video locally first, then tells the server; the reply is ignored. When no video
     * stream is still playing, the voice background is shown, and showVoiceRoomBG itself only acts
     * if the voice fragment exists.
     */
    public void endVideo(final int seat) {
        final RoomManager roomMgr = RoomController.getInstance().getRoomManager();

        if (roomMgr == null) {
            ToastUtils.getInstance().showToast(getActivity(), "关闭视频失败");
            return;
        }

        if (TextUtils.isEmpty(roomMgr.getCurrentPlayingVideoStreamID())) {
            showVoiceRoomBG();
        }
        roomMgr.endVideo();

        if (roomMgr.isVoiceRoom()) {

            if (getVoiceRoomFragment().getOnActivityCreated()) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(seat, false);
            }
        } else {

            if (getLiveRoomFragment().getOnActivityCreated()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().downMicChangeLayout();
                getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, false);
            }
        }
        isVideoPlaying = false;

        String command = "&id=" + roomMgr.getRoomId() + "&uid=" + PreferenceManager.getInstance().getUserId() + "&seat=" + seat;

        String reqUrl = ApiUtils.getApiRoomEndVideo(command);
        JsonObjectRequest request = new JsonObjectRequest(reqUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(getActivity(), error);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Shows the voice room background through its presenter; this needs the voice fragment to be
     * created.
     */
    public void showVoiceRoomBG() {
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
            if (voiceRoomPresenter != null)
                voiceRoomPresenter.showBG();
        }
    }

    /**
     * Hides the voice room background; startVideo calls this when the local seat video starts in a
     * voice room.
     */
    public void hideVoiceRoomBG() {
        if (getVoiceRoomFragment().getOnActivityCreated()) {
            VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
            if (voiceRoomPresenter == null)
                return;
            voiceRoomPresenter.hideBG();
        }
    }

    /**
     * 开启美颜特效
     */
    public void startVideoEffect(GiftModel model) {
        if (MyApplication.wtEnabled && model.getTo_uid() == PreferenceManager.getInstance().getUserId()) {
            setVideoEffect(model.getGift_id());
        }
    }

    /**
     * Makes sure the gift's effect file is present, then hands the gift id to the handler as arg1.
     * A download error is ignored, so that gift shows no sticker.
     */
    private void setVideoEffect(final int gift_id) {
        ResourceHelper.getInstance().checkOneResourceFile(gift_id + "", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message m = Message.obtain();
                m.what = MESSAGE_WHAT_SET_VIDEO_EFFECT;
                m.arg1 = gift_id;
                handler.sendMessage(m);
            }

            @Override
            public void DownloadError() {

            }
        });
    }

    //发布时，更新流信息
    public void publishQualityUpdate(String stream_id) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().publishQualityUpdate(stream_id);
            }
        } else {
            publishMicUpdateForSeat(stream_id);
        }
    }

    /**
     * A user id equal to the room id, as a string, is treated as the room's own host: the mic is
     * turned on if off, and nothing else happens. For anyone else a seat entry whose stream id
     * matches gets its speaking animation. If no seat matches, the mic is turned off, so
     * publishing without a seat stays muted.
     */
    private void publishMicUpdateForSeat(String stream_id) {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            if (!isMicOn()) {
                toggleMic(true);
            }
            return;
        }

        TalkUserList micList = getMicList();
        if (micList == null) return;

        List<TalkUserList.SeatData> seatDatas = micList.getSeat_list_data();
        if (seatDatas == null) return;

        for (TalkUserList.SeatData seat_list_data : seatDatas) {
            if (stream_id.equals(seat_list_data.getStream_id())) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(seat_list_data, true);
                }
                return;
            }
        }
        toggleMic(false);
    }

    public void playQualityUpdate(String stream_id) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().playQualityUpdate(stream_id);
            }
        } else {
            playVolumeUpdateForSeat(stream_id);
        }
    }

    /**
     * Sets playback volume per stream. The host stream plays at 100. The PK host's stream plays at
     * 100 unless PK audio is shielded, in which case its volume is left unchanged. Any other
     * stream is first set to 0, then raised to 100 only if it belongs to a seat in the stored
     * list, and stays at 0 otherwise. For example, stream "s9" on seat 2 ends at 100 with its seat
     * animated.
     */
    private void playVolumeUpdateForSeat(String stream_id) {
        if (TextUtils.equals(stream_id, RoomController.getInstance().getRoomManager().getHostStreamId())) {
            RoomController.getInstance().getRoomManager().setPlayVolume(100, stream_id);
            return;
        }

        if (TextUtils.equals(stream_id, RoomController.getInstance().getRoomManager().getPkHostStreamId())) {
            boolean isShieldPkHostAudio = RoomController.getInstance().getRoomManager().isShieldPkHostAudio();
            if (isShieldPkHostAudio) {
                return;
            } else {
                RoomController.getInstance().getRoomManager().setPlayVolume(100, stream_id);
                return;
            }
        }

        TalkUserList micList = getMicList();
        if (micList == null) return;

        RoomController.getInstance().getRoomManager().setPlayVolume(0, stream_id);

        List<TalkUserList.SeatData> seatDatas = micList.getSeat_list_data();
        if (seatDatas == null) return;

        for (TalkUserList.SeatData seat_list_data : seatDatas) {
            if (TextUtils.equals(stream_id, seat_list_data.getStream_id())) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(seat_list_data, false);
                }
                RoomController.getInstance().getRoomManager().setPlayVolume(100, stream_id);
                return;
            }
        }
        MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nstreamID:" + stream_id);
        RoomController.getInstance().getRoomManager().setPlayVolume(0, stream_id);
    }

    /**
     * Routes volume reports by user id string. In voice rooms the seat view handles them. In live
     * rooms, the user's own report animates their seat unless they are the host. Other users: the
     * host is always unmuted; the PK host is muted when PK or anchor audio is shielded; seated
     * users follow isShieldUserAudio; anyone not seated is muted.
     */
    public void updateAudioVolumeIndication(String uid, int audioVolume) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().updateAudioVolumeIndication(uid, audioVolume);
            }
        } else {
            if (TextUtils.equals(uid, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                if (TextUtils.equals(uid, RoomController.getInstance().getRoomManager().getHostUid())) {
                    return;
                }
                TalkUserList micList = getMicList();
                if (micList == null) return;

                List<TalkUserList.SeatData> seatDatas = micList.getSeat_list_data();
                if (seatDatas == null) return;

                for (TalkUserList.SeatData seat_list_data : seatDatas) {
                    if (PreferenceManager.getInstance().getUserId() == seat_list_data.getUid()) {
                        if (getLiveRoomFragment().getOnActivityCreated()) {
                            getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAudioVolumeIndication(seat_list_data, audioVolume, true);
                        }
                        return;
                    }
                }
            } else {
                if (TextUtils.equals(String.valueOf(uid), RoomController.getInstance().getRoomManager().getHostUid())) {
                    RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, false);
                    return;
                }

                if (TextUtils.equals(String.valueOf(uid), RoomController.getInstance().getRoomManager().getPkHostUid())) {
                    boolean isShieldPkHostAudio = RoomController.getInstance().getRoomManager().isShieldPkHostAudio();
                    if (isShieldPkHostAudio) {
                        RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
                    } else {
                        if (RoomController.getInstance().getRoomManager().isShieldAnchorAudio(String.valueOf(uid))) {
                            RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
                        } else {
                            RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, false);
                        }
                    }
                    return;
                }

                TalkUserList micList = getMicList();
                if (micList == null) return;

                List<TalkUserList.SeatData> seatDatas = micList.getSeat_list_data();
                if (seatDatas == null) return;

                for (TalkUserList.SeatData seat_list_data : seatDatas) {
                    if (TextUtils.equals(uid, String.valueOf(seat_list_data.getUid()))) {
                        if (getLiveRoomFragment().getOnActivityCreated()) {

                            RoomMicList roomMicList = getLiveRoomPresenter().getWidgetsHelper().getRoomMicList();
                            if (roomMicList != null) {
                                roomMicList.updateAudioVolumeIndication(seat_list_data, audioVolume, false);
                            }

                        }
                        boolean isShieldUserAudio = RoomController.getInstance().getRoomManager().isShieldUserAudio(uid);
                        RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, isShieldUserAudio);
                        return;
                    }
                }
                MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nuid:" + uid);
                RoomController.getInstance().getRoomManager().muteRemoteAudioStream(uid, true);
            }
        }
    }

    /**
     * Hands the back press to the presenter for the current room type; returns false when the type
     * is neither or that fragment was never created.
     */
    public boolean onBackPressed() {
        RoomManager roomMgr = RoomController.getInstance().getRoomManager();
        if ("live".equalsIgnoreCase(roomMgr.getRoomType())) {
            if (getLiveRoomPresenter() != null && getLiveRoomFragment().getOnActivityCreated()) {
                return getLiveRoomPresenter().onBackPressed();
            }
        } else if ("voice".equalsIgnoreCase(roomMgr.getRoomType())) {
            if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter() != null) {
                return getVoiceRoomPresenter().onBackPressed();
            }
        }
        return false;
    }

    /**
     * Minimizes the room. The floating layer gets the room avatar, the controller is told a float
     * is needed, and onClose(false) releases the UI without leaving the room or logging out. The
     * floating window is shown only if overlay permission is granted, then the activity finishes
     * and is detached. It always returns true.
     */
    public boolean finishActivity() {//最小化
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null)
                FloatingLayer.ImageUrl = roomStateInfo.getAvatar();
        }
        RoomController.getInstance().setNeedFloat(true);
        onClose(false);

        if (getActivity() != null) {
            if (SettingsCompat.canDrawOverlays(getActivity())) {
                FloatingLayer.getInstance(getActivity()).show(getActivity());
            }
            getActivity().finish();
        }

        setActivity(null);
        return true;
    }

    public void onClose() {
        onClose(true);
    }

    /**
     * With isFullClose the user leaves the room. The follow prompt is cancelled, seat maps and
     * flags are reset, the engine logs out and releases its view, MQTT unsubscribes, and roomOut
     * runs before the state becomes STATE_UNKNOWN. Both modes stop music, clear gifts, tear down
     * live widgets and reset the voice seat view. setClose(true) comes last and only for a full
     * close.
     */
    public void onClose(boolean isFullClose) {

        if (isFullClose) {
            removeShowFavAnchorDialogMsg();
            //重置麦位数据
            new_talk_map = new HashMap<Integer, TalkUserList.TalkUser>();
            old_talk_map = new HashMap<Integer, TalkUserList.TalkUser>();
            seat_map = new HashMap<Integer, TalkUserList.SeatData>();

            isVideoPlaying = false;
            isShowWheat = true;

            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null)
                baseRoomHelper.setUserMicToggle(true);//初始化麦状态

            RoomController.getInstance().getRoomManager().logoutRoom();
            RoomController.getInstance().getRoomManager().releaseViewLive();
            unsubscribe();

            roomOut();

            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (getLiveRoomFragment().getOnActivityCreated() && getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
            }
            if (getVoiceRoomFragment().getOnActivityCreated() && getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
            }

        }

        MusicManager.getInstance().stopAll();
        GiftEffectMusicManager.getInstance().stopAll();
        RoomGiftsManager.getInstance().clear();

        if (getLiveRoomFragment().getOnActivityCreated()) {
            getLiveRoomPresenter().getWidgetsHelper().clearRoomUserListData();//清理房间缓存数据
            getLiveRoomPresenter().getWidgetsHelper().destroyDanmuControl();

            if (getLiveRoomPresenter().getWidgetsHelper().getRoomLuxuryPaodaoView() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomLuxuryPaodaoView().destroy();
            }
            if (getLiveRoomPresenter().getWidgetsHelper().getmRoomLaba() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getmRoomLaba().destroy();
            }
            if (getLiveRoomPresenter().getWidgetsHelper().getmExecutorService() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getmExecutorService().shutdownNow();
            }

            if (getLiveRoomPresenter().getWidgetsHelper() != null) {
                getLiveRoomPresenter().getWidgetsHelper().onDestroy();
            }
        }

        if (getVoiceRoomFragment().getOnActivityCreated()) {
            if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().resetMotionView();//重置数据
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().closeLayout();
            }

        }

        if (isFullClose) {
            RoomController.getInstance().setClose(true);
        }
    }

    /**
     * Inner Handler built with the no-argument constructor, so it runs on the looper of the thread
     * that created this helper, and it reaches the helper's fields directly.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_WHAT_SET_VIDEO_EFFECT: {
                    final int gift_id = msg.arg1;

                    // open is true when the gift differs from the current sticker; any gift other
                    // than 75 also needs more than 8000 ms since the last 75. Each update method
                    // then also applies the sticker if its own timestamp is older than 8000 ms.
                    // For gift 6 at t=0 and again at t=3000, the repeat has open false and a 3000
                    // ms gap, so the sticker is not reapplied. Only the close timer moves to
                    // t=11000.
                    boolean open = videoEffectGiftId != gift_id;

                    if (gift_id != 75) {
                        open = open && (System.currentTimeMillis() - videoEffectTimeStamp75) > VIDEO_EFFECT_TIME_DURATION;
                    }

                    switch (gift_id) {
                        case 75:
                            updateVideoEffect75(gift_id, open);
                            break;
                        case 6:
                            updateVideoEffect6(gift_id, open);
                            break;
                        case 67:
                            updateVideoEffect67(gift_id, open);
                            break;
                        default:
                            updateVideoEffect(gift_id, open);
                            break;
                    }
                    break;
                }
                // Fires 8000 ms after the last gift trigger: the gift sticker is switched off and
                // the user's own current effect is restored.
                case MESSAGE_DELAY_CLOSE_EFFECT:
                    WTBeautyApiManager.setStickerEnable(false);
                    VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
                    break;
                // Checked again when it fires, so a user who followed during the minute, or an
                // activity that has finished, gets no dialog.
                case MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG:
                    RoomManager roomMgr = RoomController.getInstance().getRoomManager();
                    if (roomMgr != null) {
                        RoomStateInfo roomStateInfo = roomMgr.getRoomStateInfo();
                        if (roomStateInfo != null && !roomStateInfo.is_fav()) {

                            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                new FavAnchorDialog(getActivity()).show(roomStateInfo.getAvatar(), roomStateInfo.getNickname());
                            }

                        }
                    }
                    break;
                // Auto-closes an invitation left unanswered for TIME_DELAY_CLOSE_DIALOG.
                case MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG:
                    if (invite_dialog != null) {
                        invite_dialog.close(getActivity());
                        invite_dialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Single handler shared by every delayed message in this class; onClose cancels only the
     * follow-prompt message.
     */
    private Handler handler = new MyHandler();

    public void removeShowFavAnchorDialogMsg() {
        handler.removeMessages(MESSAGE_DELAY_SHOW_FAV_ANCHOR_DIALOG);
    }

    /**
     * Parses userStr as a User and shows the stamp prompt only when that user is the local user
     * and the activity is alive.
     */
    public void showAnchChuoDialog(String userStr) {
        if (getActivity() != null && !getActivity().isFinishing() && userStr != null) {
            User user = JSON.parseObject(userStr, User.class);
            int uid = PreferenceManager.getInstance().getUserId();
            if (user.getUid() == uid) {
                UserBackToStampHelper.getInstance().showAnchorChuo(getActivity());
            }
        }
    }

    /**
     * videoEffectGiftId is the gift whose sticker was applied last. Gifts 75, 6 and 67 each have
     * their own timestamp, and every other gift shares the last one, so repeats of one gift do not
     * throttle another.
     */
    private int videoEffectGiftId = 0;
    private long videoEffectTimeStamp75 = 0;
    private long videoEffectTimeStamp6 = 0;
    private long videoEffectTimeStamp67 = 0;
    private long videoEffectTimeStamp = 0;

    /**
     * Applies gift 75's sticker when open or when 75 has not fired for 8000 ms. Every call,
     * applied or not, restarts the close timer and records the time, which also holds off other
     * gifts for the next 8 seconds.
     */
    private void updateVideoEffect75(int giftId, boolean open) {
        if (open || System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION) {
            this.videoEffectGiftId = giftId;
            final String effectPath = ResourceHelper.getInstance().getEffectName(giftId);
            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId, effectPath);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp75 = System.currentTimeMillis();
    }

    /**
     * Same as the gift 75 branch but with its own timestamp, so a gift 6 repeat within 8000 ms
     * only extends the close timer.
     */
    private void updateVideoEffect6(int giftId, boolean open) {
        if (open || System.currentTimeMillis() - videoEffectTimeStamp6 > VIDEO_EFFECT_TIME_DURATION) {
            this.videoEffectGiftId = giftId;
            final String effectPath = ResourceHelper.getInstance().getEffectName(giftId);
            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId, effectPath);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp6 = System.currentTimeMillis();
    }

    /**
     * Same pattern for gift 67 with its own timestamp; the sticker is applied only if the
     * controller exists.
     */
    private void updateVideoEffect67(int giftId, boolean open) {
        if (open || System.currentTimeMillis() - videoEffectTimeStamp67 > VIDEO_EFFECT_TIME_DURATION) {
            this.videoEffectGiftId = giftId;
            final String effectPath = ResourceHelper.getInstance().getEffectName(giftId);

            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId, effectPath);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp67 = System.currentTimeMillis();
    }

    /**
     * Shared path for all other gifts. One timestamp covers them all, so two different gifts
     * within 8000 ms still switch stickers only because open is true.
     */
    private void updateVideoEffect(int giftId, boolean open) {
        if (open || System.currentTimeMillis() - videoEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION) {
            this.videoEffectGiftId = giftId;
            final String effectPath = ResourceHelper.getInstance().getEffectName(giftId);

            WTBeautyController wtBeautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (wtBeautyController != null) {
                wtBeautyController.onStickerChanged(giftId, effectPath);
            }
        }
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp = System.currentTimeMillis();
    }

    /**
     * Result of startEnterRoom: onSuccess receives the parsed state, and onFail receives the raw
     * reply after startEnterRoom has already handled its error code.
     */
    public interface RoomInCallback {
        void onSuccess(RoomStateInfo roomStateInfo);

        void onFail(JSONObject response);
    }

    /**
     * Passes the wish to the live user list, stopping at the first missing presenter, widgets or
     * list; voice rooms are not updated.
     */
    public void onWishChanged(Wish wish) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            LiveRoomPresenter liveRoomPresenter = getLiveRoomPresenter();
            if (liveRoomPresenter == null)
                return;
            WidgetsHelper wh = liveRoomPresenter.getWidgetsHelper();
            if (wh == null)
                return;
            RoomUserList roomUserList = wh.getRoomUserList();
            if (roomUserList == null)
                return;

            roomUserList.onWishChanged(wish);
        }
    }

    /**
     * Same chain as onWishChanged, for progress updates.
     */
    public void onWishProgressChanged(Wish wish) {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            LiveRoomPresenter liveRoomPresenter = getLiveRoomPresenter();
            if (liveRoomPresenter == null)
                return;
            WidgetsHelper wh = liveRoomPresenter.getWidgetsHelper();
            if (wh == null)
                return;
            RoomUserList roomUserList = wh.getRoomUserList();
            if (roomUserList == null)
                return;

            roomUserList.onWishProgressChanged(wish);
        }
    }

    /**
     * Shows the wealth level-up banner in whichever layout is active; any failure is swallowed so
     * a bad message cannot break the room.
     */
    public void handleUserWealthLevelUpMessage(String avatar, String nickname, String give_name, String num, String uid) {
        try {
            if (!RoomController.getInstance().isVoice()) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
                    if (widgetsHelper != null) {
                        widgetsHelper.showUserWealthLevelUp(avatar, nickname, give_name, num, uid);
                    }
                }
            } else {
                if (getVoiceRoomFragment().getOnActivityCreated()) {
                    VoiceWidgetsHelper widgetsHelper = getVoiceRoomPresenter().getWidgetsHelper();
                    if (widgetsHelper != null) {
                        widgetsHelper.showUserWealthLevelUp(avatar, nickname, give_name, num, uid);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Live rooms only: reloads the performance data through the live presenter.
     */
    public void handleRoomSkillMessage() {
        try {
            if (!RoomController.getInstance().isVoice()) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    if (getLiveRoomPresenter() != null) {
                        getLiveRoomPresenter().initPerformance();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Live rooms only: refreshes the grade score in the user list, with failures swallowed.
     */
    public void handleGradeMessage() {
        try {
            if (!RoomController.getInstance().isVoice()) {
                if (getLiveRoomFragment().getOnActivityCreated()) {
                    WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
                    if (widgetsHelper != null) {
                        RoomUserList roomUserList = widgetsHelper.getRoomUserList();
                        if (roomUserList != null) {
                            roomUserList.updateGradeScore();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * chosen picks the featured banner: 1 and 2 load two featured lists, 3 loads the room's tag
     * list, and 0 hides the banner. liveCount is the anchor count shown in the banner, raised to
     * the fetched list's size if that is larger.
     */
    private int chosen, liveCount;

    public void setChosenAndLiveCount(int chosen, int liveCount) {
        this.chosen = chosen;
        this.liveCount = liveCount;
    }

    public int getChosen() {
        return chosen;
    }

    public int getLiveCount() {
        return liveCount;
    }

    /**
     * Runs from showLiveRoom. Anchors, or chosen 0, get the layout tagged and set GONE and the
     * list hidden. Values 1 to 3 fetch data asynchronously and return; any other non-zero value
     * returns without touching the layout. The view's tag holds the visibility the banner should
     * have, apart from its actual visibility.
     */
    private void updateChosenLayoutStatus() {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
            if (widgetsHelper == null)
                return;
            View chosen_layout = widgetsHelper.getChosenLayout();
            if (chosen_layout == null)
                return;
            if (!RoomController.getInstance().isAnchor() && chosen != 0) {
                switch (chosen) {
                    case 1:
                    case 2:
                        getChosenListFromServer(new GetChosenListCallback() {
                            @Override
                            public void onCallback(List<LiveList2Model.LiveList2Bean> chosenList, String tagsTitle, String tagsIcon) {
                                if (chosenList != null && !chosenList.isEmpty()) {
                                    BaseRoomHelper.this.chosenList.clear();
                                    BaseRoomHelper.this.chosenList.addAll(chosenList);

                                    // liveCount only ever grows here: with liveCount 5 and 8
                                    // fetched entries, the hint text starts with 8.
                                    if (BaseRoomHelper.this.chosenList.size() > liveCount)
                                        liveCount = BaseRoomHelper.this.chosenList.size();

                                    if (BaseRoomHelper.this.chosen == 1) {
                                        widgetsHelper.getChosenCountHintView().setText(liveCount + "位精选萌新主播");
                                    } else {
                                        widgetsHelper.getChosenCountHintView().setText(liveCount + "位精选颜值主播");
                                    }
                                    SimpleDraweeView sdvChosenBg = widgetsHelper.getSdv_chosen_bg();
                                    ViewGroup.LayoutParams params = sdvChosenBg.getLayoutParams();
                                    // Featured banners use a 144 dp background, and the tag banner
                                    // below uses 107 dp.
                                    params.width = OtherUtils.dpToPx(144);
                                    sdvChosenBg.setLayoutParams(params);

                                    if (BaseRoomHelper.this.chosen == 1) {
                                        sdvChosenBg.setImageResource(R.drawable.icon_zbj_jxzb);
                                    } else if (BaseRoomHelper.this.chosen == 2) {
                                        sdvChosenBg.setImageResource(R.drawable.icon_zbj_jxyz);
                                    }

                                    chosen_layout.setTag(View.VISIBLE);
                                    if (getPkRoomHelper() != null && getPkRoomHelper().isPKMode()) {
                                        chosen_layout.setVisibility(View.GONE);
                                    } else {
                                        chosen_layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        return;
                    case 3:
                        getLiveListTagsFromServer(new GetChosenListCallback() {
                            @Override
                            public void onCallback(List<LiveList2Model.LiveList2Bean> chosenList, String tags_title, String tags_icon) {
                                if (chosenList != null && !chosenList.isEmpty()) {
                                    BaseRoomHelper.this.chosenList.clear();
                                    BaseRoomHelper.this.chosenList.addAll(chosenList);

                                    if (tags_title != null) {
                                        chosen_layout.setEnabled(true);

                                        final SimpleDraweeView sdvChosenBg = widgetsHelper.getSdv_chosen_bg();
                                        ViewGroup.LayoutParams params = sdvChosenBg.getLayoutParams();
                                        params.width = OtherUtils.dpToPx(107);
                                        sdvChosenBg.setLayoutParams(params);
                                        sdvChosenBg.setImageURI(OtherUtils.getFileUrl(tags_icon));

                                        // The tag title replaces the hint text unless it equals
                                        // the one literal title compared here, in which case the
                                        // previous hint text stays.
                                        if (!TextUtils.equals("生日快乐", tags_title)) {
                                            widgetsHelper.getChosenCountHintView().setText(tags_title);
                                        }
                                    }
                                    chosen_layout.setTag(View.VISIBLE);
                                    if (getPkRoomHelper() != null && getPkRoomHelper().isPKMode()) {
                                        chosen_layout.setVisibility(View.GONE);
                                    } else {
                                        chosen_layout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        return;
                    default:
                        return;
                }
            }
            chosen_layout.setTag(View.GONE);
            chosen_layout.setVisibility(View.GONE);
            hideChosenList();
        }
    }

    private interface GetChosenListCallback {
        void onCallback(List<LiveList2Model.LiveList2Bean> chosenList, String tagsTitle, String tagsIcon);
    }

    /**
     * Requests "live_list2" with type "fresh4" when chosen is 1 and "beauty4" otherwise, so chosen
     * 2 sends "live_list2&type=beauty4". The callback gets the list and the tag title and icon
     * from the parsed model; there is no try block, so a parse failure surfaces in Volley's
     * callback.
     */
    private void getChosenListFromServer(final GetChosenListCallback callback) {
        String url = ApiUtils.getApiUserInfo("live_list2" + "&type=" + (chosen == 1 ? "fresh4" : "beauty4"));
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {//回调函数
                    @Override
                    public void onResponse(JSONObject response) {
                        if (MySingleton.showErrorCode(getActivity(), response))
                            return;
                        LiveList2Model model = JSONUtil.fromJSON(response, LiveList2Model.class);
                        callback.onCallback(model.live_list2, model.tags_title, model.tags_icon);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Requests the tag list using the room id as uid and reads list, tags_title and tags_icon from
     * the "live_list_tags" object. Failures are caught and the callback does not run.
     */
    private void getLiveListTagsFromServer(final GetChosenListCallback callback) {
        String url = ApiUtils.getApiUserInfo("live_list_tags" + "&uid=" + RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {//回调函数
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;
                            JSONObject jsonObject = response.optJSONObject("live_list_tags");
                            callback.onCallback(JSON.parseArray(jsonObject.optString("list"), LiveList2Model.LiveList2Bean.class), jsonObject.optString("tags_title"), jsonObject.optString("tags_icon"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Filled by the chosen callbacks; its contents are replaced only when a non-empty list
     * arrives, so an empty reply keeps the previous entries.
     */
    private List<LiveList2Model.LiveList2Bean> chosenList = new ArrayList<LiveList2Model.LiveList2Bean>();

    public List<LiveList2Model.LiveList2Bean> getChosenList() {
        return chosenList;
    }

    public void hideChosenList() {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
            if (widgetsHelper != null)
                widgetsHelper.hideChosenList();
        }
    }

    public boolean chosenListIsShowing() {
        if (getLiveRoomFragment().getOnActivityCreated()) {
            WidgetsHelper widgetsHelper = getLiveRoomPresenter().getWidgetsHelper();
            if (widgetsHelper != null)
                return widgetsHelper.chosenListIsShowing();
        }
        return false;
    }

    /**
     * Builds a report of the exception message, appended as "null" when absent, followed by each
     * stack frame on its own line. It posts the report as "content" to the bug endpoint with
     * OkHttp; both outcomes are ignored.
     */
    private void roomInException(Exception e) {
        StringBuffer sb = new StringBuffer();
        sb.append(e.getMessage());
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            sb.append(stackTrace[i].toString() + "\n");
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", sb.toString());
        String url = ApiUtils.getApiHelpBug();

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * Stores the gift effect preference and applies it to the gift manager; isEffectOn reads the
     * stored preference back.
     */
    public void toggleGiftEffect(boolean isOn) {
        PreferenceManager.getInstance().setLiveEffEct(isOn);
        RoomGiftsManager.getInstance().setEffectOn(isOn);
    }

    public boolean isEffectOn() {
        return PreferenceManager.getInstance().isLiveEffEct();
    }

    public void showLoading() {
    }

}
