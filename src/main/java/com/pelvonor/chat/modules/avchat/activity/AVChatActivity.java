package com.pelvonor.chat.modules.avchat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.benqu.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video_chat_ann;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.GiftEffectDialog;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatPrivateLetterFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatResembleLiveRoomFragment;
import com.pelvonor.chat.modules.avchat.widgets.ToggleListener;
import com.pelvonor.chat.modules.avchat.widgets.ToggleState;
import com.pelvonor.chat.modules.avchat.widgets.ToggleView;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.firstrecharge.FirstRechargeHelper;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.protect.WardActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingService;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.customview.FiveHeartDialog;
import com.quavovia.huadeng.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AVChatActivity extends BaseActivity implements View.OnClickListener, ToggleListener {
    private static final String TAG = AVChatActivity.class.getSimpleName();
    private View topRoot,  mute_speaker_hangup, refuse_receive, count_down_layout;
    private View middleRoot;
    private View bottomRoot;
    private ImageView avchat_voice_mute, avchat_audio_mute;
    private double topRootHeight;
    private Chronometer chronometer;
    private TextView refuseTV, receiveTV, coins_per_minute_calling, tv_refuse;
    private TextView coinsPerMinuteTV, avchat_invited_tv;
    private TextView mTvChatNobleDiscount;
    private ImageView hangUpImg;
    private LinearLayout ll_receive;
    private SimpleDraweeView speed_loading_avator, speed_loading_bg;
    private SimpleDraweeView sdv_left, sdv_right;
    private String avatar = "";
    private String nickname = "";
    private TextView speed_loading_name, speed_loading_id, speed_loading_location_age, speed_loading_sign;
    private FlowLayout speed_loading_describe;
    private View speed_loading_vedio_ll, speed_loading_audio_layout;
    private ImageView speed_loading_fav, speed_switch_video_loudspeaker, speed_switch_audio_loudspeaker;
    private CheckBox mode_selector;
    private ImageView iv_left_seat, iv_right_seat;
    private View blind_date_bg_layout, iv_nvjiabin, iv_nanjiabin;
    private ViewLive vl_big_view, vl_view;
    private boolean wtEnabled = MyApplication.wtEnabled;

    private ToggleView muteToggle, switchCameraToggle, muteVoiceToggle, speakerToggle, videoSpeakerToggle;
    private boolean isStop = false;

    // 房间内切换聊天状态
    private boolean isInRoom = false;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private PowerManager.WakeLock wakeLock;
    private BeautyDialogFragment beautyDialogFragment;

    private FiveHeartDialog fiveHeartDialog;

    Handler handler = new Handler();
    private int current_heart;
    private View hangup;
    private String custom_id;

    private FirstRechargeHelper firstRechargeHelper;

    private int mGitNumber;

    private int screenWidth, mode;
    private boolean init, isShowMoney, isShowNotice;
    private boolean shouldEnableToggle;
    private boolean mIsFromFloating = false;

    //布局替换
    private AVChatResembleLiveRoomFragment avChatResembleLiveRoomFragment;
    private AVChatPrivateLetterFragment avChatPrivateLetterFragment;
    private TextView ll_notice; // 通话公告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class does with it during creation
        // already sees this list.
        permissionManifest = AVChatController.permissionManifest;
        super.onCreate(savedInstanceState);
        forbiddenScreenCapture();
        setSwipeBackEnable(false);
        hideStatusBar();
        setContentView(R.layout.activity_av_chat);
        RobToChatDialogHelper.getInstance().clearVideoMatches();
        // Registers this instance on the shared helper; showInfo reaches the activity back through
        // it.
        getAvChatHelper().setActivity(AVChatActivity.this);
        // Read before the floating service is stopped. finish() writes it back when returning to
        // speed dating.
        mIsFromFloating = MyApplication.getInstance().mIsSpeedDatingFloatWindow;
        stopService(new Intent(this, DatingFloatingService.class));
        // coin_log is keyed by the current user's id. A missing key throws JSONException and
        // nothing is shown. A gift with an effect picture gets the full effect dialog; otherwise
        // it gets the short popup.
        AVChatController.getInstance().setAVChatCallBack(new AVChatController.AVChatCallBack() {
            @Override
            public void onNewMessageByGift(JSONObject json) {
                GiftList.GiftItem giftItem;
                try {
                    giftItem = JSON.parseObject(json.toString(), GiftList.GiftItem.class);
                    Coin_log coin_log = JSON.parseObject(json.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId())).toString(), Coin_log.class);
                    if (!TextUtils.isEmpty(giftItem.getEffect_pic())) {
                        new GiftEffectDialog(AVChatActivity.this).setData(giftItem).show();
                    } else {
                        showLocalMsg(giftItem.getName(), giftItem.getFilename(), String.valueOf(coin_log.getMoney()), String.valueOf(coin_log.getCoins()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Puts the beauty controller on the helper before the views and session are set up below.
        if (wtEnabled) {
            WTBeautyApiManager.start(this);
            initWTBeauty();
        }

        // initViewLive hands the video views to the manager before doBusiness starts a session.
        // The views from initViews must exist before showInfo and the layout switches below.
        initViews();
        initViewLive();
        doBusiness();

        // DATING and VIDEO_MATCH skip the ringing stage and go straight to the connected layout.
        // Other calls show the invite screen: the host hears CONNECTING and can only cancel, while
        // the callee hears RING with accept and refuse.
        if (CreateInType.DATING.getValue().equals(AVChatController.getInstance().getAvChatHelper().getCreated_from())
                || CreateInType.VIDEO_MATCH.getValue().equals(AVChatController.getInstance().getAvChatHelper().getCreated_from())) {
            if (AVChatController.getInstance().getAvChatHelper().isHost()) {
                // Toggles stay disabled until onCallEstablish, which enables them only while this
                // flag is true.
                shouldEnableToggle = true;
                showInfo(true);
                showConnection();
            } else {
                showInfo(false);
                showConnection();
            }
        } else {
            if (AVChatController.getInstance().getAvChatHelper().isHost()) {
                showInfo(true);
                setRefuseReceive(true);
                setCancel(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
                setAvChatInvited(true, getResources().getString(R.string.avchat_iswaiting_recieve));
            } else {
                showInfo(false);
                setRefuseReceive(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
                setAvChatInvited(true, AVChatController.getInstance().getAvChatHelper().isVideo() ? getResources().getString(R.string.avchat_invited_vedio_recieve) : getResources().getString(R.string.avchat_invited_audio_recieve));
            }
        }

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on for the call.
        // ON_AFTER_RELEASE keeps it lit briefly after release in onPause.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MyWakeLock");
        initData();

        //跟布局替换
        avChatPrivateLetterFragment = new AVChatPrivateLetterFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        avChatResembleLiveRoomFragment = new AVChatResembleLiveRoomFragment();
        // onCallEstablish makes this container visible.
        transaction.add(R.id.container, avChatResembleLiveRoomFragment, "AVChatResembleLiveRoomFragment").commit();
    }

    /**
     * The host always starts the session here. For the callee, DATING starts it and auto-accepts
     * once login completes, whatever code comes back. "room" only marks isInRoom; acceptCall
     * starts the session later. An empty created_from starts it at once. Any other value starts
     * nothing here.
     */
    public void doBusiness() {
        if (AVChatController.getInstance().getAvChatHelper().isHost()) {
            getAvChatManager().doBusiness();
        } else {
            if (CreateInType.DATING.getValue().equals(AVChatController.getInstance().getAvChatHelper().getCreated_from())) {
                getAvChatManager().doBusiness(new IZegoLoginCompletionCallback() {
                    @Override
                    public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                        shouldEnableToggle = true;
                        doReceive();
                    }
                });
            } else if ("room".equalsIgnoreCase(AVChatController.getInstance().getAvChatHelper().getCreated_from())) {
                isInRoom = true;
            } else if ("".equals(AVChatController.getInstance().getAvChatHelper().getCreated_from())) {
                getAvChatManager().doBusiness();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mKeyguardLock.disableKeyguard();//关闭键盘锁，允许用户与屏幕交互
        // Each acquire here is paired with the release in onPause, which keeps the reference count
        // balanced.
        wakeLock.acquire();
        // The manager resumes only after a real onStop, not after a pause alone, such as one
        // caused by a dialog.
        if (isStop) {
            getAvChatManager().onResume();
        }
        isStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    public AVChatHelper getAvChatHelper() {
        return AVChatController.getInstance().getAvChatHelper();
    }

    public AVChatManager getAvChatManager() {
        return AVChatController.getInstance().getAvChatManager();
    }

    private void initViewLive() {
        vl_big_view = (ViewLive) findViewById(R.id.vl_big_view);
        vl_big_view.setCanMove(false);
        vl_view = (ViewLive) findViewById(R.id.vl_view);
        vl_view.setCanMove(false);
        vl_view.setBigView(false);
        getAvChatManager().initViews(this, vl_big_view, vl_view);
    }

    private void initViews() {
        // Guard so views and listeners are bound only once.
        if (init) return;
        screenWidth = OtherUtils.getScreenWidth(this);
        speed_loading_vedio_ll = findViewById(R.id.speed_loading_video_layout);
        speed_loading_audio_layout = findViewById(R.id.speed_loading_audio_layout);
        // The status bar is hidden, so the loading layouts are pushed down by its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            speed_loading_vedio_ll.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
            speed_loading_audio_layout.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
        }
        // The video and audio layouts fill the same fields, so later code writes to whichever
        // layout is visible.
        if (AVChatController.getInstance().getAvChatHelper().isVideo()) {
            speed_loading_avator = (SimpleDraweeView) findViewById(R.id.speed_loading_avator);
            speed_loading_name = (TextView) findViewById(R.id.speed_loading_name);
            speed_loading_id = (TextView) findViewById(R.id.speed_loading_id);
            speed_loading_describe = (FlowLayout) findViewById(R.id.speed_loading_describe);
            speed_loading_location_age = (TextView) findViewById(R.id.speed_loading_location_age);
            speed_loading_sign = (TextView) findViewById(R.id.speed_loading_sign);
            speed_loading_fav = (ImageView) findViewById(R.id.speed_loading_fav);
            speed_loading_vedio_ll.setVisibility(View.VISIBLE);
        } else {
            speed_loading_avator = (SimpleDraweeView) findViewById(R.id.speed_loading_audio_avator);
            speed_loading_name = (TextView) findViewById(R.id.speed_loading_audio_name);
            speed_loading_id = (TextView) findViewById(R.id.speed_loading_audio_id);
            speed_loading_describe = (FlowLayout) findViewById(R.id.speed_loading_audio_describe);
            speed_loading_location_age = (TextView) findViewById(R.id.speed_loading_audio_location_age);
            speed_loading_sign = (TextView) findViewById(R.id.speed_loading_audio_sign);
            speed_loading_fav = (ImageView) findViewById(R.id.speed_loading_audio_fav);
            speed_loading_audio_layout.setVisibility(View.VISIBLE);
        }
        speed_loading_bg = (SimpleDraweeView) findViewById(R.id.speed_loading_bg);

        topRoot = findViewById(R.id.avchat_video_top_control);
        chronometer = topRoot.findViewById(R.id.avchat_video_time);
        coins_per_minute_calling = topRoot.findViewById(R.id.avchat_coins_per_minute_calling);
        ll_notice = topRoot.findViewById(R.id.ll_notice);

        middleRoot = findViewById(R.id.avchat_video_middle_control);
        coinsPerMinuteTV = middleRoot.findViewById(R.id.avchat_video_coins_per_minute);
        mTvChatNobleDiscount = middleRoot.findViewById(R.id.tv_chat_noble_discount);
        mTvChatNobleDiscount.setOnClickListener(v -> {
            Intent intent = new Intent(this, NobleActivity.class);
            intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
            startActivity(intent);
        });
        refuse_receive = middleRoot.findViewById(R.id.avchat_video_refuse_receive);
        avchat_invited_tv = middleRoot.findViewById(R.id.avchat_invited_tv);
        refuseTV = refuse_receive.findViewById(R.id.refuse);
        receiveTV = refuse_receive.findViewById(R.id.receive);
        tv_refuse = refuse_receive.findViewById(R.id.tv_refuse);
        ll_receive = middleRoot.findViewById(R.id.ll_receive);
        // Ignores repeat taps within 1000 ms, so accept is sent once.
        receiveTV.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                acceptCall();
            }
        });

        bottomRoot = findViewById(R.id.avchat_video_bottom_control);
        ImageView avchat_switch_camera = bottomRoot.findViewById(R.id.avchat_switch_camera);
        // Users with gender 1 get no camera switch but get the first-recharge entry.
        avchat_switch_camera.setVisibility(PreferenceManager.getInstance().getUserGender() == 1 ? View.GONE : View.VISIBLE);
        speed_switch_video_loudspeaker = bottomRoot.findViewById(R.id.speed_switch_video_loudspeaker);
        // Every toggle starts DISABLE; enableToggle turns them on when the call connects.
        videoSpeakerToggle = new ToggleView(speed_switch_video_loudspeaker, ToggleState.DISABLE, this);
        avchat_voice_mute = bottomRoot.findViewById(R.id.avchat_video_mute);
        switchCameraToggle = new ToggleView(avchat_switch_camera, ToggleState.DISABLE, this);
        muteToggle = new ToggleView(avchat_voice_mute, ToggleState.DISABLE, this);
        hangUpImg = bottomRoot.findViewById(R.id.avchat_video_logout);

        mute_speaker_hangup = findViewById(R.id.avchat_audio_mute_speaker_huangup);
        avchat_audio_mute = mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_mute);
        muteVoiceToggle = new ToggleView(avchat_audio_mute, ToggleState.DISABLE, this);
        speed_switch_audio_loudspeaker = mute_speaker_hangup.findViewById(R.id.speed_switch_audio_loudspeaker);
        speakerToggle = new ToggleView(speed_switch_audio_loudspeaker, ToggleState.DISABLE, this);
        hangup = mute_speaker_hangup.findViewById(R.id.avchat_switch_audio_logout);
        hangup.setOnClickListener(this);

        refuseTV.setOnClickListener(this);
        hangUpImg.setOnClickListener(this);
        speed_loading_fav.setOnClickListener(this);
        bottomRoot.findViewById(R.id.speed_dating_meiyan).setOnClickListener(this);
        findViewById(R.id.avchat_switch_protect).setOnClickListener(this);
        findViewById(R.id.avchat_switch_audio_protect).setOnClickListener(this);

        ImageView firstRechargeGift = (ImageView) findViewById(R.id.firstRechargeGift);
        ImageView firstRechargeGiftClose = (ImageView) findViewById(R.id.firstRechargeGiftClose);
        if (PreferenceManager.getInstance().getUserGender() == 1) {
            firstRechargeHelper = new FirstRechargeHelper();
            firstRechargeHelper.setView(this, firstRechargeGift, firstRechargeGiftClose);
            firstRechargeHelper.initData();
        } else {
            firstRechargeGift.setVisibility(View.GONE);
            firstRechargeGiftClose.setVisibility(View.GONE);
        }

        blind_date_bg_layout = findViewById(R.id.blind_date_bg_layout);
        iv_left_seat = findViewById(R.id.iv_left_seat);
        iv_right_seat = findViewById(R.id.iv_right_seat);
        mode_selector = findViewById(R.id.mode_selector);
        mode_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                selectorMode(b ? 1 : 0);
            }
        });
        count_down_layout = findViewById(R.id.count_down_layout);
        iv_nvjiabin = findViewById(R.id.iv_nvjiabin);
        iv_nanjiabin = findViewById(R.id.iv_nanjiabin);
        sdv_left = findViewById(R.id.sdv_left);
        sdv_left.setImageResource(R.drawable.speed_dating_default);
        sdv_right = findViewById(R.id.sdv_right);
        sdv_right.setImageResource(R.drawable.speed_dating_default);
        fixSeat();

        init = true;
    }

    /**
     * Both seats and their placeholders get the same size. With a width w, the height is w ×
     * 1.754386; for example, 540 px minus 9 dp (27 px at 3×) gives 513, and a height of about 900
     * after truncation to int. modeTwoWindow later reads these seats' bounds.
     */
    private void fixSeat() {
        int width = (screenWidth / 2) - OtherUtils.dpToPx(9);
        int height = (int) (width * 1.754386f);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iv_left_seat.getLayoutParams();
        params.width = width;
        params.height = height;
        iv_left_seat.setLayoutParams(params);

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) sdv_left.getLayoutParams();
        param.width = width;
        param.height = height;
        sdv_left.setLayoutParams(param);

        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) iv_right_seat.getLayoutParams();
        params1.width = width;
        params1.height = height;
        iv_right_seat.setLayoutParams(params1);

        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) sdv_right.getLayoutParams();
        param1.width = width;
        param1.height = height;
        sdv_right.setLayoutParams(param1);
    }

    public void hideLoadingAnimLeft() {
        if (sdv_left != null) {
            sdv_left.setVisibility(View.GONE);
        }
    }

    public void hideLoadingAnimRight() {
        if (sdv_right != null) {
            sdv_right.setVisibility(View.GONE);
        }
    }

    private void initData() {
        // Fetches own coins plus the video-chat notice. isShowNotice only becomes true here, and
        // it gates ll_notice in setTime.
        String url = ApiUtils.getApiUserInfo("coins|ann&code=video_chat_ann");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(AVChatActivity.this, response)) {
                        Video_chat_ann video_chat_ann = JSON.parseObject(response.toString(), Video_chat_ann.class);
                        setCoin(Long.valueOf(video_chat_ann.getCoins()));
                        Video_chat_ann.AnnBean ann = video_chat_ann.getAnn();
                        if (ann != null) {
                            ll_notice.setText(ann.getContent());
                            isShowNotice = true;
                            ll_notice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only "link" notices react to taps, with type_id used as the
                                    // page URL.
                                    if ("link".equalsIgnoreCase(ann.getType())) {
                                        MyWebView.getInstance().setTitle(ann.getTitle()).setUrl(ann.getType_id()).show(AVChatActivity.this);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Tagged with TAG so the queue can cancel these requests by tag.
        jsonRequest.setTag(TAG);
        // 5 s timeout and up to 3 retries. A backoff multiplier of 1.0 keeps every attempt at 5 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    public void setCoin(long has_coins) {
        this.has_coins = has_coins;
    }

    public void avBgVisibility(int visibility) {
        if (AVChatController.getInstance().getAvChatHelper().isVideo() && speed_loading_vedio_ll != null)
            speed_loading_bg.setVisibility(visibility);
    }

    private void setRefuseReceive(boolean visible) {
        // INVISIBLE keeps the buttons' space in the layout, unlike GONE.
        refuse_receive.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setAvChatInvited(boolean visible, String text) {
        avchat_invited_tv.setVisibility(visible ? View.VISIBLE : View.GONE);
        avchat_invited_tv.setText(text);
    }

    /**
     * Passing true hides the receive area, leaving only the refuse button, which onClick then
     * treats as cancel.
     */
    public void setCancel(boolean visible) {
        ll_receive.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setTopRoot(boolean visible) {
        topRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Measured only while still 0. Before layout the rect may be empty, so a later call tries
        // again. The value is the bottom edge in screen coordinates, not a height.
        if (topRootHeight == 0) {
            Rect rect = new Rect();
            topRoot.getGlobalVisibleRect(rect);
            topRootHeight = rect.bottom;
        }
    }

    private void setMiddleRoot(boolean visible) {
        middleRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setBottomRoot(boolean visible) {
        bottomRoot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showInfo(final boolean caller) {
        String extraInfo = AVChatController.getInstance().getAvChatHelper().getExtraInfo();
        // The uid is the peer's id. created_from is appended only when extraInfo is non-empty.
        String url = ApiUtils.getApiUserInfo("chat_noble_discount|video_bottom_text|relation_score|vip_data|video_chat_price|video_chat_money|voice_chat_price|voice_chat_money|roomid|is_fav|uid|nickname|avatar|gender|live_level|wealth_level|city|age|sign|room_enter_cover|tag_list&uid=" + (AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId()) + (TextUtils.isEmpty(extraInfo) ? "" : ("&created_from=" + extraInfo)));
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String video_bottom_text = response.optString("video_bottom_text");
                    long coinsPerMinute, moneyPerMinute;
                    // getLong throws when the price or money field is missing. The catch below
                    // then skips the whole screen update.
                    if (AVChatController.getInstance().getAvChatHelper().isVideo()) {
                        coinsPerMinute = response.getLong("video_chat_price");
                        moneyPerMinute = response.getLong("video_chat_money");
                    } else {
                        coinsPerMinute = response.getLong("voice_chat_price");
                        moneyPerMinute = response.getLong("voice_chat_money");
                    }
                    user = JSON.parseObject(response.toString(), User.class);
                    getAvChatHelper().setMan(user.getGender() == 1 ? true : false);
                    // A peer that is not gender 1, with a stream already playing, drops the
                    // blurred background.
                    if (!getAvChatHelper().isMan() && getAvChatManager().isPlaySucc() && getAvChatHelper().getActivity() != null)
                        ((AVChatActivity) getAvChatHelper().getActivity()).avBgVisibility(View.GONE);
                    current_heart = user.getRelation_score();
                    int gender = user.getGender();
                    // A non-numeric id throws here and skips the update; -1 yields empty rate
                    // text.
                    int receive_id = Integer.parseInt(AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId());
                    Spanned coinsOrMoney = receive_id == -1 ? Html.fromHtml("") : getCoinsPerMinute(coinsPerMinute, moneyPerMinute, caller, gender, video_bottom_text);
                    // Set on the first successful load. It gates the rate line and chronometer in
                    // showConnection, setSwitchVideoVoice and setTime.
                    isShowMoney = true;
                    coinsPerMinuteTV.setText(coinsOrMoney);
                    if (!avatar.equalsIgnoreCase(user.getAvatar())) {
                        avatar = user.getAvatar();
                    }
                    String chatNobleDiscountText = response.optString("chat_noble_discount");
                    if (TextUtils.isEmpty(chatNobleDiscountText)) {
                        mTvChatNobleDiscount.setText("");
                        mTvChatNobleDiscount.setVisibility(View.GONE);
                    } else {
                        mTvChatNobleDiscount.setText(Html.fromHtml(chatNobleDiscountText));
                        mTvChatNobleDiscount.setVisibility(View.VISIBLE);
                    }
                    coins_per_minute_calling.setText(coinsOrMoney);
                    avChatResembleLiveRoomFragment.setPerMinuteCallingText(coinsOrMoney);
                    //对方是否已经关注
                    speed_loading_fav.setVisibility(user.getIs_fav() == 0 ? View.VISIBLE : View.GONE);

                    //获取头像、昵称、ID、地区年龄、签名、标签
                    nickname = user.getNickname();
                    speed_loading_name.setText(nickname);
                    speed_loading_id.setText(TextUtils.concat(getResources().getString(R.string.id_label), String.valueOf(user.getUid())));
                    showUrlBlur(OtherUtils.getFileUrl(user.getAvatar()), 5, 10);
                    speed_loading_avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                    speed_loading_location_age.setText(user.getCity() + " " + user.getAge() + "岁");
                    speed_loading_sign.setText(user.getSign());
                    // Tags are rebuilt from scratch on every refresh, so repeated showInfo calls
                    // do not stack them.
                    speed_loading_describe.removeAllViews();
                    if (user.getTag_list() != null) {
                        for (Tag tag : user.getTag_list()) {
                            TextView textView = (TextView) LayoutInflater.from(AVChatActivity.this).inflate(R.layout.fragment_speed_dating_describe, speed_loading_describe, false);
                            textView.setText(tag.getName());
                            textView.setBackgroundDrawable(getSelectedBg(tag.getColor()));
                            speed_loading_describe.addView(textView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * bgColor comes without '#'. A malformed value makes parseColor throw, which ends the tag loop
     * in showInfo. The 100 dp radius gives a pill shape.
     */
    private GradientDrawable getSelectedBg(String bgColor) {
        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setCornerRadius(OtherUtils.dpToPx(100));
        gdNormal.setColor(Color.parseColor("#" + bgColor));
        return gdNormal;
    }

    /**
     * One blurred request feeds the background and a single seat placeholder: the left one for the
     * host, the right one otherwise. Errors are swallowed.
     */
    public void showUrlBlur(String url, int iterations, int blurRadius) {
        //模糊处理
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(speed_loading_bg.getController())
                    .setImageRequest(request);
            speed_loading_bg.setController(controller.build());
            if (getAvChatHelper().isHost()) {
                PipelineDraweeControllerBuilder controller1 = Fresco.newDraweeControllerBuilder()
                        .setOldController(sdv_left.getController())
                        .setImageRequest(request);
                sdv_left.setController(controller1.build());
            } else {
                PipelineDraweeControllerBuilder controller1 = Fresco.newDraweeControllerBuilder()
                        .setOldController(sdv_right.getController())
                        .setImageRequest(request);
                sdv_right.setController(controller1.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * custom_id is set here as a side effect and is later read by systemNoticeMsg. Caller: own
     * gender 1 gives hostId, else peer gender 1 gives identifier, else hostId. Callee: own gender
     * 2 gives hostId, else peer gender 1 gives hostId, else identifier. The returned text is
     * always video_bottom_text parsed as HTML.
     */
    private Spanned getCoinsPerMinute(long coinsPerMinute, long moneyPerMinute, boolean caller, int gender, String video_bottom_text) {
        if (caller) {
            if (PreferenceManager.getInstance().getUserGender() == 1) {
                custom_id = getAvChatHelper().getHostId();
            } else if (gender == 1) {
                custom_id = getAvChatHelper().getIdentifier();
            } else {
                custom_id = getAvChatHelper().getHostId();
            }
        } else {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                custom_id = getAvChatHelper().getHostId();
            } else if (gender == 1) {
                custom_id = getAvChatHelper().getHostId();
            } else {
                custom_id = getAvChatHelper().getIdentifier();
            }
        }

        return Html.fromHtml(video_bottom_text);
    }

    private String setText(String firstTag, String text, String lastTag) {
        return "<font color='#ffffff'>" + firstTag + "</font><font color='#fb396f'>" + text + "</font><font color='#ffffff'>" + lastTag + "</font>";
    }

    /**
     * If a room is open it is left first. A floating room is logged out and its layer closed;
     * otherwise the room screen is closed and finished. The session then starts 200 ms later,
     * after that teardown.
     */
    private void acceptCall() {
        if (RoomController.getInstance().isInRoom()) {
            if (RoomController.getInstance().isNeedFloat()) {
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                FloatingLayer.getInstance(MyApplication.applicationContext).close();
                RoomController.getInstance().setNeedFloat(false);

            } else {
                RoomController.getInstance().getBaseRoomHelper().onClose();
                Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                if (activity != null) {
                    activity.finish();
                }
                RoomController.getInstance().getBaseRoomHelper().setActivity(null);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAvChatManager().doBusiness();
                    showConnection();
                    doReceive();
                }
            }, 200);
        } else {
            showConnection();
            doReceive();
        }
    }

    /**
     * The rate line and chronometer stay hidden until onCallEstablish calls setTime. Ringing stops
     * here.
     */
    private void showConnection() {
        if (AVChatController.getInstance().getAvChatHelper().isVideo()) {
            setTopRoot(true);
            setRefuseReceive(false);
            setAvChatInvited(false, "");
            setMiddleRoot(true);
            setBottomRoot(true);
            setSwitchVideoVoice(false);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        } else {
            setTopRoot(true);
            setRefuseReceive(false);
            setAvChatInvited(false, "");
            setMiddleRoot(true);
            setBottomRoot(false);
            setSwitchVideoVoice(true);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        }
        AVChatSoundPlayer.instance().stop();
        findViewById(R.id.layout_accept).setVisibility(View.GONE);

    }

    /**
     * Only the side that is not host runs the coin check before accepting.
     */
    private void doReceive() {
        if (!AVChatController.getInstance().getAvChatHelper().isHost()) {
            handler.post(runnable);
        }
    }

    private void setSwitchVideoVoice(boolean voice) {
        if (isShowMoney) {
            coinsPerMinuteTV.setVisibility(voice ? View.GONE : View.VISIBLE);
        } else {
            coinsPerMinuteTV.setVisibility(View.GONE);
        }
        mute_speaker_hangup.setVisibility(voice ? View.VISIBLE : View.GONE);
    }

    private long has_coins;
    private int receiveErrCount = 0;
    Runnable runnable = new Runnable() {
        public void run() {
            hasCoin();
        }
    };

    /**
     * Asks for the peer's prices, coins and free-video flag before accepting. Reached only through
     * doReceive, on the side that is not host.
     */
    private void hasCoin() {
        String url = ApiUtils.getApiUserInfo("video_chat_price|voice_chat_price|coins|gender|is_free_video&uid=" + (AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId()));

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int isFreeVideo = response.getInt("is_free_video");
                    long coinsPerMinute;
                    if (AVChatController.getInstance().getAvChatHelper().isVideo()) {
                        coinsPerMinute = response.getLong("video_chat_price");
                    } else {
                        coinsPerMinute = response.getLong("voice_chat_price");
                    }
                    User user = JSON.parseObject(response.toString(), User.class);
                    long coins = user.getCoins();

                    // Own gender 2 accepts at once, and so does a pair where both genders are 1.
                    // Otherwise a free-video flag above 0 or coins at least the per-minute price
                    // is needed. Otherwise the recharge prompt shows.
                    if (PreferenceManager.getInstance().getUserGender() == 2) {
                        receive();
                    } else {
                        if (PreferenceManager.getInstance().getUserGender() == 1 && user.getGender() == 1) {
                            receive();
                        } else {
                            if (isFreeVideo <= 0 && coins < coinsPerMinute) {
                                // Both confirming and dismissing the prompt refuse the call with
                                // NO_COIN, so the call is not accepted from here.
                                OnekeyRechargeView.getInstance().setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AVChatController.getInstance().chatRefuse(AVChatController.getInstance().getAvChatHelper().getChatType(), AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId(), AVChatController.RefuseAction.NO_COIN.getValue());
                                    }
                                }).setDismissClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AVChatController.getInstance().chatRefuse(AVChatController.getInstance().getAvChatHelper().getChatType(), AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId(), AVChatController.RefuseAction.NO_COIN.getValue());
                                    }
                                }).show(AVChatActivity.this, CreateInType.AVCHAT.getValue());
                            } else {
                                receive();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                receiveErrCount++;
                if (receiveErrCount >= 5) {
                    ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接异常，请检查您的网络");
                } else {
                    handler.postDelayed(runnable, 1000);
                }
            }
        });

        jsonRequest.setTag(TAG);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    private void receive() {
        AVChatController.getInstance().acceptCall(AVChatController.getInstance().getAvChatHelper().getChatType(), AVChatController.getInstance().getAvChatHelper().getHostId());
    }

    /**
     * Video hides the middle panel; audio keeps it and shows the receive toast. The mic is forced
     * on in both cases.
     */
    public void onCallEstablish() {
        AVChatSoundPlayer.instance().stop();
        setAvChatInvited(false, "");
        getAvChatManager().enableSpeaker(true);
        boolean isVideo = AVChatController.getInstance().getAvChatHelper().isVideo();
        if (isVideo) {
            enableToggle();
            setTime(true);
            setTopRoot(true);
            setMiddleRoot(false);
            setBottomRoot(true);
            setSwitchVideoVoice(false);
            speed_loading_describe.setVisibility(View.GONE);
        } else {
            enableToggle();
            setTime(false);
            setTopRoot(true);
            setRefuseReceive(false);
            setMiddleRoot(true);
            setBottomRoot(false);
            setSwitchVideoVoice(true);
            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.avchat_received));
        }
        AVChatController.getInstance().getAvChatManager().enableMic(true);
        findViewById(R.id.layout_accept).setVisibility(View.GONE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        if (avChatResembleLiveRoomFragment != null) {
            avChatResembleLiveRoomFragment.startChronometer();
        }
    }

    private void enableToggle() {
        // One-shot. The flag is cleared after enabling, so later establish callbacks leave the
        // toggles alone.
        if (shouldEnableToggle) {
            switchCameraToggle.enable();
            muteToggle.enable();
            muteVoiceToggle.enable();
            speakerToggle.enable();
            videoSpeakerToggle.enable();
            shouldEnableToggle = false;
        }
    }

    /**
     * The base is reset to now, so the count starts at call establishment. Example: 3 725 000 ms
     * shows 01:02:05. Past 99 hours the hour field grows to three digits. The notice shows only
     * for video, and only if it loaded.
     */
    private void setTime(boolean isVideo) {
        if (isShowMoney) {
            chronometer.setVisibility(View.VISIBLE);
            coins_per_minute_calling.setVisibility(View.VISIBLE);
            if (isShowNotice) ll_notice.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        } else {
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
        }

        // 通话时长以 hh:mm:ss 显示
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                String hh = (int) (time / (60 * 60 * 1000)) < 10 ? "0" + (int) (time / (60 * 60 * 1000)) + "" : (int) (time / (60 * 60 * 1000)) + "";
                time = time % (60 * 60 * 1000);
                String mm = (int) (time / (60 * 1000)) < 10 ? "0" + (int) (time / (60 * 1000)) + "" : (int) (time / (60 * 1000)) + "";
                time = time % (60 * 1000);
                String ss = (int) (time / 1000) < 10 ? "0" + (int) (time / 1000) : "" + (int) (time / 1000);
                String str = hh + ":" + mm + ":" + ss;
                AVChatActivity.this.chronometer.setText(str);
            }
        });
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    public void initWTBeauty() {
        WTBeautyController wTBeautyController = new WTBeautyController();
        this.beautyDialogFragment = new BeautyDialogFragment();
        this.beautyDialogFragment.setBeautyCallback(wTBeautyController);
        wTBeautyController.set(this.beautyDialogFragment);
        AVChatController.getInstance().getAvChatHelper().setWTBeautyController(wTBeautyController);
    }

    /**
     * Reads MyApplication.wtEnabled live, while the field wtEnabled was captured when the activity
     * was constructed. isAdded prevents showing the panel twice.
     */
    public void showBeautyPanel() {
        if (MyApplication.wtEnabled) {
            if (this.beautyDialogFragment != null && !this.beautyDialogFragment.isAdded()) {
                this.beautyDialogFragment.show(getSupportFragmentManager(), "BeautyDialogFragment");
            }
        } else {
            CheckUpdateVersionHelper.checkBeautyVersion(this);
        }
    }

    Runnable dismissGiftRun = new Runnable() {
        @Override
        public void run() {
            dismissLocalMsg();
        }
    };

    /**
     * The popup is built once and reused. Coins win over money; null, empty or "0" counts as
     * absent. For example, coins "0" and money "12" give "+12积分".
     */
    private void showLocalMsg(String giftName, String giftImage, String giftMoney, String giftCoins) {
        if (msgPop == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.avchat_gift_present_success_pop, null);
            viewGroup.findViewById(R.id.avchat_present_success_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissLocalMsg();
                }
            });
            msgPop = new PopupWindow(viewGroup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setFocusable(true);
            msgPop.setBackgroundDrawable(new BitmapDrawable());
            msgPop.setAnimationStyle(R.anim.bottom_in);
            msgPop.setOutsideTouchable(true);

        }

        TextView title = (TextView) msgPop.getContentView().findViewById(R.id.tv_title);
        ImageView imageView = (ImageView) msgPop.getContentView().findViewById(R.id.gift_info_image);
        TextView tip = (TextView) msgPop.getContentView().findViewById(R.id.gift_info_name);
        TextView text = (TextView) msgPop.getContentView().findViewById(R.id.gift_info_coins);
        title.setText("收到礼物");
        if (giftName != null)
            tip.setText(giftName);
        if (giftImage != null)
            OtherUtils.displayImage(this, giftImage, imageView);
        text.setText((giftCoins == null || giftCoins.isEmpty() || "0".equalsIgnoreCase(giftCoins))
                ? ((giftMoney == null || giftMoney.isEmpty() || "0".equalsIgnoreCase(giftMoney))
                ? ""
                : "+" + giftMoney + "积分")
                : "+" + giftCoins + "金币");
        // Skips showing while finishing, so no window is attached to a closing activity.
        if (!isFinishing())
            msgPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Clearing first means each new gift restarts the 3 s auto-dismiss.
        handler.removeCallbacks(dismissGiftRun);
        handler.postDelayed(dismissGiftRun, 3000);
    }

    private PopupWindow msgPop;

    public void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing() && !isFinishing())
            msgPop.dismiss();
    }

    @Override
    protected void systemNoticeMsg(Context context, Intent i) {
        super.systemNoticeMsg(context, i);
        String result;
        com.alibaba.fastjson.JSONObject json, data;
        try {
            result = i.getStringExtra("msg");
            // A cheap check that skips messages that cannot carry a type.
            if (result != null && result.contains("type")) {
                json = JSON.parseObject(result);
                if (json.getString("type").equals("user_relation")) {
                    //{"type":"user_relation","data":{"score":"15"}}
                    try {
                        data = json.getJSONObject("data");
                        String score = data.getString("score");
                        // The five-heart dialog shows only when the score crosses from below 5 to
                        // 5 or more. It shows only for the user whose id equals custom_id. A
                        // non-numeric score throws inside this block, which skips the dialog but
                        // still refreshes below.
                        if (current_heart < 5 && Integer.valueOf(score) >= 5 && custom_id != null && custom_id.equalsIgnoreCase("" + PreferenceManager.getInstance().getUserId())) {
                            if (fiveHeartDialog == null)
                                fiveHeartDialog = new FiveHeartDialog(this);
                            fiveHeartDialog.showFiveHeartDialog(
                                    AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId()
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Refreshing reloads relation_score into current_heart, so later notices
                    // compare against the new score. The dialog does not reappear until the score
                    // drops under 5 again.
                    showInfo(AVChatController.getInstance().getAvChatHelper().isHost());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fav() {
        // user is set only by showInfo. onClick checks it is non-null with a non-zero uid before
        // calling.
        String params = "&fuid=" + user.getUid();
        String url = ApiUtils.getApiUserFavCreate(params + "&created_in=" + CreateInType.DATING.getValue());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(AVChatActivity.this, "关注成功");
                        speed_loading_fav.setVisibility(View.GONE);
                    } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                        ToastUtils.getInstance().showToast(AVChatActivity.this, response.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AVChatController.getInstance().stopTimer();
        AVChatSoundPlayer.instance().stop();
        // Drops pending coin-check retries, the gift auto-dismiss and the delayed accept from
        // acceptCall.
        handler.removeCallbacksAndMessages(null);
        dismissLocalMsg();
        if (firstRechargeHelper != null)
            firstRechargeHelper.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed; the call ends only through the hang-up, refuse or cancel buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "onKeyDown: ");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggle changes go through the same click handling as plain buttons.
     */
    @Override
    public void toggleOn(View view) {
        onClick(view);
    }

    @Override
    public void toggleOff(View view) {
        onClick(view);
    }

    @Override
    public void toggleDisable(View view) {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Hang-up, refuse and cancel all send the peer's id: getIdentifier() when host,
        // getHostId() otherwise. Host and callee call different end methods.
        switch (v.getId()) {
            // 挂断
            case R.id.avchat_switch_audio_logout:
            case R.id.avchat_video_logout:
                if (AVChatController.getInstance().getAvChatHelper().isHost()) {
                    String roomId = AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatEnd(AVChatController.getInstance().getAvChatHelper().getChatType(), roomId, "点击挂断按钮");
                } else {
                    String roomId = AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatEndAnswer(AVChatController.getInstance().getAvChatHelper().getChatType(), roomId, "点击挂断按钮");
                }
                break;

            case R.id.avchat_switch_camera:
                getAvChatManager().switchCamera();
                break;
            case R.id.avchat_switch_audio_mute:
            // Both mute icons are redrawn so the video and audio panels stay in step.
            case R.id.avchat_video_mute:
                getAvChatManager().changeMic();
                avchat_voice_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);
                avchat_audio_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);
                ToastUtils.getInstance().showToast(this, getAvChatManager().getMicState() ? getResources().getString(R.string.avchat_open_mic) : getResources().getString(R.string.avchat_close_mic));
                break;
            case R.id.speed_switch_video_loudspeaker:
            // Both speaker icons are redrawn for the same reason.
            case R.id.speed_switch_audio_loudspeaker:
                getAvChatManager().changeSpeaker();
                speed_switch_video_loudspeaker.setImageResource(getAvChatManager().getSpeakerState() ? R.drawable.yylt_ysq : R.drawable.yylt_ysq_hover);
                speed_switch_audio_loudspeaker.setImageResource(getAvChatManager().getSpeakerState() ? R.drawable.yylt_ysq : R.drawable.yylt_ysq_hover);
                ToastUtils.getInstance().showToast(this, getAvChatManager().getSpeakerState() ? getResources().getString(R.string.avchat_open_loudspeaker) : getResources().getString(R.string.avchat_close_loudspeaker));
                break;

            case R.id.speed_loading_fav:
            case R.id.speed_loading_audio_fav:
                if (user != null && user.getUid() != 0) {
                    fav();
                }
                break;

            // A visible ll_receive marks this side as being asked, so refuse is sent. When
            // setCancel(true) has hidden it, this side is calling and the same button cancels.
            case R.id.refuse:
                if (ll_receive.getVisibility() == View.VISIBLE) {
                    String roomId = AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatRefuse(AVChatController.getInstance().getAvChatHelper().getChatType(), roomId, AVChatController.RefuseAction.DEFAULT.getValue());
                } else {
                    String roomId = AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId();
                    AVChatController.getInstance().chatCancel(AVChatController.getInstance().getAvChatHelper().getChatType(), roomId);
                }
                break;
            case R.id.speed_dating_meiyan:
                showBeautyPanel();
                break;
            // 守护
            case R.id.avchat_switch_protect:
            case R.id.avchat_switch_audio_protect:
                // nickname and avatar stay empty until showInfo has loaded.
                WardActivity.startWardActivity(this, AVChatController.getInstance().getAvChatHelper().isHost() ? AVChatController.getInstance().getAvChatHelper().getIdentifier() : AVChatController.getInstance().getAvChatHelper().getHostId(), nickname, avatar, CreateInType.DATING.getValue());
                break;
        }
    }

    public int getmGitNumber() {
        return mGitNumber;
    }

    public void setmGitNumber(int mGitNumber) {
        this.mGitNumber = mGitNumber;
    }

    @Override
    public void finish() {
        // Tells listeners the call screen closed, passing on the "from" extra it was started with.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("onAVChatFinish").putExtra("from", getIntent().getStringExtra("from")));
        super.finish();
        if (CreateInType.DATING.getValue().equals(AVChatController.getInstance().getAvChatHelper().getCreated_from())) {
            overridePendingTransition(0, 0);
        }
        // The rest runs only in speed dating. Gender 2 returns to SpeedDatingActivity, carrying
        // over the floating flag saved in onCreate.
        if (!MyApplication.getInstance().isSpeedDating())
            return;
        MyApplication.SpeedDatingState = 0;
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            Intent intent = new Intent(this, SpeedDatingActivity.class);
            if (mIsFromFloating) {
                MyApplication.getInstance().mIsSpeedDatingFloatWindow = mIsFromFloating;
                intent.putExtra("from", "floating");
            }
            startActivity(intent);
        }
    }

    private void showModeSelector() {
        // Posted so the seat has been laid out and getTop() is valid. The selector then sits 61 dp
        // above the left seat.
        iv_left_seat.post(new Runnable() {
            @Override
            public void run() {
                int top = iv_left_seat.getTop();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mode_selector.getLayoutParams();
                params.topMargin = top - OtherUtils.dpToPx(60) - OtherUtils.dpToPx(1);
                mode_selector.setLayoutParams(params);
                mode_selector.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mode 0 is the single full-screen view; any other value splits the two streams into the
     * seats.
     */
    private void selectorMode(int i) {
        mode = i;
        if (mode == 0) {
            iv_nvjiabin.setVisibility(View.GONE);
            iv_nanjiabin.setVisibility(View.GONE);
            blind_date_bg_layout.setVisibility(View.INVISIBLE);
            count_down_layout.setVisibility(View.INVISIBLE);
            mode_selector.setText("速配");
            modeOneWindow();
        } else {
            iv_nvjiabin.setVisibility(View.VISIBLE);
            iv_nanjiabin.setVisibility(View.VISIBLE);
            blind_date_bg_layout.setVisibility(View.VISIBLE);
            count_down_layout.setVisibility(View.VISIBLE);
            mode_selector.setText("速配");
            modeTwoWindow();
        }
    }

    private void modeOneWindow() {
        vl_big_view.setCanTouch(true);
        vl_view.setCanTouch(true);
        //复原
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vl_big_view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vl_big_view.setLayoutParams(params);
        vl_big_view.getCardView().setRadius(0);
        // Re-applies the current big or small state after the size reset.
        vl_big_view.setBigView(vl_big_view.isBigView());
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) vl_view.getLayoutParams();
        params1.setMargins(0, 0, 0, 0);
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vl_view.setLayoutParams(params1);
        vl_view.getCardView().setRadius(0);
        vl_view.setBigView(vl_view.isBigView());
    }

    /**
     * Relies on the seats and the countdown already being laid out, because it reads their bounds.
     * Each badge is centred on its seat minus 37 dp and sits 10 dp above it. For example, a seat
     * from 27 to 540 px at 3× gives a left margin of 283 − 111 = 172.
     */
    private void modeTwoWindow() {
        vl_big_view.setCanTouch(false);
        vl_view.setCanTouch(false);
        int padding = OtherUtils.dpToPx(2);
        //左侧座位
        int male_left = iv_left_seat.getLeft();
        int male_top = iv_left_seat.getTop();
        int male_right = iv_left_seat.getRight();
        int male_bottom = iv_left_seat.getBottom();
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_nvjiabin.getLayoutParams();
        params1.setMargins(male_left + (male_right - male_left) / 2 - OtherUtils.dpToPx(37), male_top - OtherUtils.dpToPx(10), 0, 0);
        iv_nvjiabin.setLayoutParams(params1);
        //右侧座位
        int female_left = iv_right_seat.getLeft();
        int female_top = iv_right_seat.getTop();
        int female_right = iv_right_seat.getRight();
        int female_bottom = iv_right_seat.getBottom();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv_nanjiabin.getLayoutParams();
        params2.setMargins(female_left + (female_right - female_left) / 2 - OtherUtils.dpToPx(37), female_top - OtherUtils.dpToPx(10), 0, 0);
        iv_nanjiabin.setLayoutParams(params2);
        //倒计时
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) count_down_layout.getLayoutParams();
        int cd_width = (count_down_layout.getRight() - count_down_layout.getLeft()) / 2;
        int cd_left = screenWidth / 2 - cd_width;
        int cd_height = (count_down_layout.getBottom() - count_down_layout.getTop()) / 2;
        // The countdown is centred horizontally on the screen and vertically on the left seat.
        int cd_top = male_top + (male_bottom - male_top) / 2 - cd_height;
        params3.setMargins(cd_left, cd_top, 0, 0);
        count_down_layout.setLayoutParams(params3);

        vl_big_view.setTranslationX(0);
        vl_big_view.setTranslationY(0);
        vl_big_view.splitDisplayView(vl_big_view);
        vl_view.setTranslationX(0);
        vl_view.setTranslationY(0);
        vl_view.splitDisplayView(vl_view);
        // The view whose uid equals getIdentifier() goes into the left seat, the other into the
        // right. Each is inset 2 dp and rounded 8 dp.
        if (TextUtils.equals(getAvChatHelper().getIdentifier(), vl_big_view.getUid())) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vl_big_view.getLayoutParams();
            params.setMargins(male_left + padding, male_top + padding, 0, 0);
            params.width = male_right - male_left - padding * 2;
            params.height = male_bottom - male_top - padding * 2;
            vl_big_view.setLayoutParams(params);
            vl_big_view.getCardView().setRadius(OtherUtils.dpToPx(8));
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) vl_view.getLayoutParams();
            params4.setMargins(female_left + padding, female_top + padding, 0, 0);
            params4.width = female_right - female_left - padding * 2;
            params4.height = female_bottom - female_top - padding * 2;
            vl_view.setLayoutParams(params4);
            vl_view.getCardView().setRadius(OtherUtils.dpToPx(8));
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vl_view.getLayoutParams();
            params.setMargins(male_left + padding, male_top + padding, 0, 0);
            params.width = male_right - male_left - padding * 2;
            params.height = male_bottom - male_top - padding * 2;
            vl_view.setLayoutParams(params);
            vl_view.getCardView().setRadius(OtherUtils.dpToPx(8));
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) vl_big_view.getLayoutParams();
            params4.setMargins(female_left + padding, female_top + padding, 0, 0);
            params4.width = female_right - female_left - padding * 2;
            params4.height = female_bottom - female_top - padding * 2;
            vl_big_view.setLayoutParams(params4);
            vl_big_view.getCardView().setRadius(OtherUtils.dpToPx(8));
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        if (avChatPrivateLetterFragment != null) {
            avChatPrivateLetterFragment.loadFinish();
        }
    }

    public AVChatPrivateLetterFragment getAvChatPrivateLetterFragment() {
        return avChatPrivateLetterFragment;
    }

    public void toggleRoomMessageView() {
        if (avChatPrivateLetterFragment == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace attaches the fragment on first use; visibility is then flipped.
        // commitAllowingStateLoss avoids an exception after state has been saved.
        fragmentTransaction.replace(R.id.room_message_fragment_container, avChatPrivateLetterFragment);
        if (avChatPrivateLetterFragment.isVisible()) {
            fragmentTransaction.hide(avChatPrivateLetterFragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.show(avChatPrivateLetterFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true only when it actually hid the panel.
     */
    public boolean hideRoomMessageView() {
        if (null == avChatPrivateLetterFragment) return false;
        if (avChatPrivateLetterFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(avChatPrivateLetterFragment).commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }
}
