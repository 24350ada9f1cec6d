package com.pelvonor.chat.modules.speeddating.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.firstrecharge.FirstRechargeHelper;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.modules.speeddating.widgets.SpeedDatingHistoryViewedListDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.AudioPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as an Observer of SpeedDatingMsgHelper in initView and deregisters in
 * onDestroy, so pushed messages reach update for the whole life of the fragment, not only while
 * visible.
 */
public class SpeedDatingPullFragment extends BaseFragment implements Observer {

    /**
     * Message codes handled by MyHandler; each maps to one fragment method, and the heartbeat code
     * reschedules itself.
     */
    private static final int WHAT_HEARTBEAT = 101;
    private static final int WHAT_HIDE_ROBBED = 103;
    private static final int WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME = 104;
    private static final int WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME = 105;
    private static final int VIEW_INDEX_CHANGE = 201;  // 换一个
    private static final int VIEW_INDEX_SEE = 202;  // 再看看
    private static final int VIEW_INDEX_ACCEPT = 203;  // 同意视频
    private static final int VIEW_INDEX_RAND = 204;  // 看看随机
    /**
     * The minimum wait before a loaded stream may be revealed, and the further wait after it. A
     * stream that never reports rendering is therefore abandoned about 5000 ms after the candidate
     * was bound.
     */
    private static final long CONNECTION_TIME_MIN = 1000; // 最短拉流时间：连接等待
    private static final long CONNECTION_TIME_MAX = 4000; // 最长拉流时间：加载等待
    /**
     * Used for swipe offsets and for parking the covers off screen. It is set from the slide
     * layout's measured height or its layout bottom, and falls back to the screen height while the
     * measure is 0.
     */
    public int screenHeight;
    private View mRootView;
    private Context mContext;
    private AudioPlayer mAudioPlayer;
    private boolean mIsPlayingBgm = false;
    private boolean isVideoChat = false;
    /**
     * Press coordinates that ACTION_UP compares against to tell a tap from a drag; -1 until the
     * first press.
     */
    private float videoChatDownX = -1;
    private float videoChatDownY = -1;
    /**
     * -1 means there is no drag origin; the next ACTION_MOVE then takes its own Y as origin
     * instead of translating the content.
     */
    private float downY = -1;
    private boolean isUp = false;
    /**
     * True while the no-candidate panel is shown; setGirlRobbed returns at once in that state.
     */
    private boolean isNoJoinDatingBean;
    private BroadcastReceiver avChatFinishReceiver;
    private boolean isShowGirlRobbed;
    private ImageView iv_count_down;
    private View btn_rand;
    private TextView mSign;


    /**
     * While true, joinDating sends no request. It is set when a call starts or the fragment stops,
     * and cleared by onStart, the call-finished broadcast, a failed call or the refresh and
     * see-again buttons.
     */
    private boolean isDating = false;
    /**
     * Re-entry guard for setViewBgAnimation. It is set when a load begins and cleared when the
     * join request answers or fails, so overlapping triggers start only one request.
     */
    private boolean mIsLoadingAnimation;

    private ImageView img_girl1, img_girl2;
    private TextView nickname_girl1, nickname_girl2;
    private TextView onLineCount_girl1, onLineCount_girl2;
    private View rl_girl1, rl_girl2, btn_see_again;
    private TextView tv_no_data_title, tv_intro;
    private boolean isFirst = true;
    private Activity mActivity;
    private Typeface typeface;

    private int screenWidth;
    private ImageView btn_next;
    private ImageView iv_left_seat, iv_right_seat;
    private TextView tv_next;
    private View iv_right_seat_mask;

    private TextView tv_name, tv_id;
    private SimpleDraweeView sd_avatar;
    private ImageView tv_fav;

    /**
     * Countdown length in seconds, read from the stored next time that the join reply supplied.
     */
    private int mCountDownTime;
    private CircleTextProgressbar tv_count_down;

    private TextView mCity, mAge, mDetailHeight, mJob, mChatNobleDiscount;

    /**
     * Candidate currently bound to the views; showHistoryViewedList excludes it from the history
     * dialog.
     */
    private JoinDating mJoinDating;

    private TextView mCitySmall, mAgeSmall, mSignSmall;

    private SimpleDraweeView mTopCover;

    private SimpleDraweeView mBottomCover;

    private FrameLayout mSlideLayout;

    private RelativeLayout rootView;

    private FrameLayout mVideo, mVideoLayout;
    private CardView cardView;
    private RelativeLayout mLoadingLayout;
    private SimpleDraweeView mLoadingCover, mLoadingAnima;
    private View count_down_layout;


    /**
     * Set by the play callback when the stream reports code 0; arriveConnectionWaitingMinTime
     * reads it to decide whether to reveal at once.
     */
    private boolean mRenderingStart;
    private SpeedDatingPullHelper speedDatingPullHelper;

    /**
     * Id of the loaded candidate. It is null while a load is pending and "" after refuseDating has
     * sent it; in both states videoChat and refuseDating do nothing.
     */
    private String mIdentify = null;
    /**
     * Home id sent with each heartbeat; reset to 0 when a load starts, a call starts or the screen
     * closes.
     */
    private int mRoomId = 0;

    private FirstRechargeHelper firstRechargeHelper;

    private LinearLayout mCountDownLayout;
    /**
     * True once the minimum wait has passed before rendering started; the play callback then
     * reveals the stream itself and cancels the maximum wait.
     */
    private boolean mIsConnectionTime;
    /**
     * True only while a countdown runs, or briefly after a failed indexed load, so the robbed
     * banner shows at most once per candidate.
     */
    private boolean mCanShowGirlRobbed;

    private View mRobbedLayout;
    private View speed_dating_head_info;
    private View rl_no_data;

    /**
     * Most recent first, capped at 20, with an equal entry moved rather than duplicated; the head
     * is the candidate now loaded.
     */
    private LinkedList<JoinDating> historyList = new LinkedList<>();
    private SimpleDraweeView historyAvatar;
    private View iv_nvjiabin, iv_nanjiabin, historyViewedLayout;
    private TextView iv_mask;

    /**
     * Uid handed in before the fragment starts; onStart consumes it once to load that user instead
     * of a server-chosen one.
     */
    private String fromIndex;
    private View layout_man;

    /**
     * Takes effect only if called before onStart, which clears the value after one use.
     */
    public void setFromIndex(String fromIndex) {
        this.fromIndex = fromIndex;
    }

    /**
     * The typeface is applied to the id and online-count labels in initView, and screenWidth sizes
     * the seats in fixSeat, so both must be set before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
        this.screenWidth = OtherUtils.getScreenWidth(context);
    }

    /**
     * The framework's onAttach(Context) calls this overload when the host is an Activity, so
     * mActivity is ready before onCreateView registers the receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The root view is inflated and initialised only once and then kept across view re-creations.
     * It is detached from any earlier parent, because a view can have only one parent. A new
     * receiver is registered on each call and unregistered in onDestroyView, so one is live per
     * created view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAudioPlayer = new AudioPlayer();

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_speed_dating_pull, container, false);
            mRootView.setOnTouchListener(onTouchListener);
            initView();
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // When a call started from this screen ends, both guards are cleared and a fresh candidate
        // is loaded; broadcasts whose from extra differs are ignored.
        avChatFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (CreateInType.DATING.getValue().equals(intent.getStringExtra("from"))) {
                    mIsLoadingAnimation = false;
                    isDating = false;
                    setViewBgAnimation();
                }
            }
        };
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(avChatFinishReceiver, new IntentFilter("onAVChatFinish"));

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(avChatFinishReceiver);
    }

    /**
     * Allows videoChat again after returning from the call screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVideoChat = false;
    }

    /**
     * Both guards are cleared before loading, so state left behind by onStop or an ended call
     * can't block the load started here.
     */
    @Override
    public void onStart() {
        super.onStart();
        initListData();
        isDating = false;
        mIsLoadingAnimation = false;
        if (!TextUtils.isEmpty(fromIndex)) {
            String toUid = fromIndex;
            fromIndex = null;
            getDataFromIndex(toUid);
        } else {
            setViewBgAnimation();
        }
    }

    /**
     * Setting isDating means any setViewBgAnimation triggered after stopping sends no join
     * request. Removing all callbacks and messages also drops the heartbeat loop, the robbed timer
     * and both connection timers.
     */
    @Override
    public void onStop() {
        super.onStop();
        unSubscribe();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(mIdentify);
        }
        isDating = true;
        removeHeartBeat();
        removeMsgConnectionWaiting();
        removeRobbedMessage();
        showLayout(false, false);
        mHandler.removeCallbacksAndMessages(null);
        stopBgm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        unSubscribe();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(mIdentify);
        }
        removeRobbedMessage();
        if (firstRechargeHelper != null) {
            firstRechargeHelper.onDestroy();
        }
    }

    /**
     * Binds views and listeners and sizes the seats, once per inflated root. It depends on
     * mContext, mActivity, typeface and screenWidth having been set in onAttach.
     */
    private void initView() {

        SpeedDatingMsgHelper.getInstance().addObserver(this);
        /* 背景 */
        mTopCover = mRootView.findViewById(R.id.iv_room_slide_top_cover);
        mBottomCover = mRootView.findViewById(R.id.iv_room_slide_bottom_cover);
        mSlideLayout = mRootView.findViewById(R.id.iv_room_slide_layout);
        // Keeps the covers parked one full height above and below the content whenever the slide
        // layout changes size.
        mSlideLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                screenHeight = bottom;
                mTopCover.setTranslationY(-screenHeight);
                mBottomCover.setTranslationY(screenHeight);
            }
        });
        // This first posted task reads the height after layout; the second is queued behind it on
        // the same looper, so it parks the covers using that height.
        mSlideLayout.post(new Runnable() {
            @Override
            public void run() {
                screenHeight = mSlideLayout.getMeasuredHeight() == 0 ?
                        OtherUtils.getScreenHeight(mActivity) : mSlideLayout.getMeasuredHeight();
            }
        });
        mSlideLayout.post(new Runnable() {
            @Override
            public void run() {
                mTopCover.setTranslationY(-screenHeight);
                mBottomCover.setTranslationY(screenHeight);
            }
        });

        rootView = mRootView.findViewById(R.id.rootView);

        /* 全局信息 */
        speed_dating_head_info = mRootView.findViewById(R.id.speed_dating_head_info);
        mFlowLayout = mRootView.findViewById(R.id.speed_dating_describe);
        mRobbedLayout = mRootView.findViewById(R.id.ll_robbed);
        rl_no_data = mRootView.findViewById(R.id.rl_no_data);

        // Moves the top line, the robbed banner and the no-data panel below the status bar; the
        // banner sits a further 68 dp lower.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View topLine = mRootView.findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(mContext);
            topLine.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mRobbedLayout.getLayoutParams();
            layoutParams2.topMargin = ScreenUtil.getStatusBarHeight(mContext) + OtherUtils.dpToPx(68);
            mRobbedLayout.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) rl_no_data.getLayoutParams();
            layoutParams3.topMargin = ScreenUtil.getStatusBarHeight(mContext);
            rl_no_data.setLayoutParams(layoutParams3);
        }

        // Must run before the setOnClickListener calls below that pass noDoubleClickListener;
        // until then that field is null.
        initNoDoubleClickListener();

        /* 视频 */
        mVideoLayout = mRootView.findViewById(R.id.speed_dating_fl);
        cardView = mRootView.findViewById(com.torvalia.roomlibrary.R.id.cardView);

        mVideo = mRootView.findViewById(R.id.speed_dating_vedio);
        mLoadingLayout = mRootView.findViewById(R.id.speed_dating_loading_ll);
        mLoadingCover = mRootView.findViewById(R.id.speed_dating_loading_cover);
        mLoadingAnima = mRootView.findViewById(R.id.speed_dating_loading);

        mCity = mRootView.findViewById(R.id.speed_dating_city);
        mAge = mRootView.findViewById(R.id.speed_dating_age);
        mDetailHeight = mRootView.findViewById(R.id.speed_dating_detail_height);
        mJob = mRootView.findViewById(R.id.speed_dating_job);
        mSign = mRootView.findViewById(R.id.speed_dating_sign);
        mChatNobleDiscount = mRootView.findViewById(R.id.speed_dating_chat_noble_discount);
        mChatNobleDiscount.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), NobleActivity.class);
            intent.putExtra("UPGRADE_NOBILITY_ITEM", true);
            startActivity(intent);
        });

        mCitySmall = mRootView.findViewById(R.id.speed_dating_city_small);
        mAgeSmall = mRootView.findViewById(R.id.speed_dating_age_small);
        mSignSmall = mRootView.findViewById(R.id.speed_dating_sign_small);

        layout_man = mRootView.findViewById(R.id.layout_man);
        tv_name = mRootView.findViewById(R.id.speed_dating_name);
        tv_fav = mRootView.findViewById(R.id.speed_dating_fav);

        tv_id = mRootView.findViewById(R.id.speed_dating_id);
        tv_id.setTypeface(typeface);

        sd_avatar = (SimpleDraweeView) mRootView.findViewById(R.id.speed_dating_avator);

        tv_count_down = mRootView.findViewById(R.id.tv_count_down);
        mCountDownLayout = mRootView.findViewById(R.id.ll_count_down);

        count_down_layout = mRootView.findViewById(R.id.count_down_layout);

        iv_count_down = mRootView.findViewById(R.id.iv_count_down);

        btn_refresh = mRootView.findViewById(R.id.btn_refresh);
        btn_rand = mRootView.findViewById(R.id.btn_rand);
        btn_next = mRootView.findViewById(R.id.btn_next);
        tv_next = mRootView.findViewById(R.id.tv_next);
        btn_see_again = mRootView.findViewById(R.id.btn_see_again);
        rl_girl1 = mRootView.findViewById(R.id.rl_girl1);
        rl_girl2 = mRootView.findViewById(R.id.rl_girl2);
        img_girl1 = mRootView.findViewById(R.id.img_girl1);
        img_girl2 = mRootView.findViewById(R.id.img_girl2);
        nickname_girl1 = mRootView.findViewById(R.id.nickname_girl1);
        nickname_girl2 = mRootView.findViewById(R.id.nickname_girl2);
        onLineCount_girl1 = mRootView.findViewById(R.id.onLineCount_girl1);
        onLineCount_girl1.setTypeface(typeface);
        onLineCount_girl2 = mRootView.findViewById(R.id.onLineCount_girl2);
        onLineCount_girl2.setTypeface(typeface);
        tv_no_data_title = mRootView.findViewById(R.id.tv_no_data_title);
        tv_intro = mRootView.findViewById(R.id.tv_intro);
        mRootView.findViewById(R.id.speed_dating_close).setOnClickListener(noDoubleClickListener);
        mRootView.findViewById(R.id.speed_dating_nodate_close).setOnClickListener(noDoubleClickListener);
        btn_refresh.setOnClickListener(noDoubleClickListener);
        // The rand and next buttons use their own listeners with a 2000 ms window instead of the
        // shared 1000 ms one.
        btn_rand.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View view) {
                startAnim(btn_rand);
                joinDatingRand();
            }
        });
        btn_next.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View view) {
                startAnim(btn_next);
                videoChat();
            }
        });
        btn_see_again.setOnClickListener(noDoubleClickListener);
        tv_fav.setOnClickListener(noDoubleClickListener);
        sd_avatar.setOnClickListener(noDoubleClickListener);

        speedDatingPullHelper = new SpeedDatingPullHelper();

        ImageView firstRechargeGift = mRootView.findViewById(R.id.firstRechargeGift);
        ImageView firstRechargeGiftClose = mRootView.findViewById(R.id.firstRechargeGiftClose);
        // The first-recharge helper exists only for stored gender value 1. For other values its
        // views are hidden and firstRechargeHelper stays null, which onDestroy checks.
        if (PreferenceManager.getInstance().getUserGender() == 1) {
            firstRechargeHelper = new FirstRechargeHelper();
            firstRechargeHelper.setView(mActivity, firstRechargeGift, firstRechargeGiftClose);
            firstRechargeHelper.initData();
        } else {
            firstRechargeGift.setVisibility(View.GONE);
            firstRechargeGiftClose.setVisibility(View.GONE);
        }

        iv_left_seat = mRootView.findViewById(R.id.iv_left_seat);
        iv_right_seat = mRootView.findViewById(R.id.iv_right_seat);
        iv_right_seat.setOnClickListener(noDoubleClickListener);
        // The listener is attached but the seat starts unclickable; modeTwoWindow enables it and
        // modeOneWindow disables it again.
        iv_right_seat.setClickable(false);
        iv_right_seat_mask = mRootView.findViewById(R.id.iv_right_seat_mask);
        iv_nvjiabin = mRootView.findViewById(R.id.iv_nvjiabin);
        iv_nanjiabin = mRootView.findViewById(R.id.iv_nanjiabin);

        fixSeat();

        historyViewedLayout = mRootView.findViewById(R.id.historyLayout);
        historyViewedLayout.setOnClickListener(v -> {
            showHistoryViewedList();
        });
        historyAvatar = mRootView.findViewById(R.id.historyAvatar);
        iv_mask = mRootView.findViewById(R.id.iv_mask);
        iv_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMask();
            }
        });
        // The label reflects the locally stored flag; switchMask keeps the two in step after each
        // server change.
        boolean isOpenMask = PreferenceManager2.getInstance().getAvchatMask();
        iv_mask.setText(getResources().getString(isOpenMask ? R.string.check_out_mask : R.string.check_in_mask));

        btn_next.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show));

    }

    /**
     * 切换面具
     */
    private void switchMask() {
        // Sends the opposite of the stored flag, "0" to switch off and "1" to switch on. The local
        // flag, toast and label flip only when the reply carries no error code; a network error
        // changes nothing.
        boolean isOpenMask = PreferenceManager2.getInstance().getAvchatMask();
        String apiUrl = ApiUtils.getApiUserInfo("magisk_change" + "&open_magisk=" + (isOpenMask ? "0" : "1"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, (response) -> {
            try {
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    boolean isOn = !isOpenMask ? true : false;
                    PreferenceManager2.getInstance().setAvchatMask(isOn);
                    ToastUtils.getInstance().showToast(getActivity(), isOn ? "加入假面舞会(通话时关闭摄像头)" : "退出假面舞会(通话时开启摄像头)");
                    iv_mask.setText(getResources().getString(isOn ? R.string.check_out_mask : R.string.check_in_mask));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // Allows 3 retries with a 5000 ms timeout, unlike the other requests here, which use none.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The dialog gets a copy of the history without the current candidate, so it cannot alter
     * historyList. Picking an entry calls that uid through videoChatRand, which leaves the history
     * untouched when the call starts.
     */
    private void showHistoryViewedList() {
        SpeedDatingHistoryViewedListDialog historyListDialog = new SpeedDatingHistoryViewedListDialog(getActivity());
        historyListDialog.setOnCallListener(uid -> videoChatRand(uid));
        LinkedList<JoinDating> showList = new LinkedList<>(historyList);
        showList.remove(mJoinDating);
        historyListDialog.setDatas(showList);
        historyListDialog.show();
    }

    /**
     * 添加现在拉到的列表
     */
    private void addHistoryList(JoinDating nowJoinDating) {
        // Before inserting, the avatar slot shows the previous head, which is the person viewed
        // just before this one. A repeat visit moves to the front instead of duplicating. Example:
        // with 20 entries and a new candidate the list grows to 21, and pollLast drops the oldest.
        JoinDating lastJoinDating = historyList.peekFirst();
        if (lastJoinDating != null) {
            historyAvatar.setImageURI(OtherUtils.getFileUrl(lastJoinDating.getAvatar()));
        }
        historyList.remove(nowJoinDating);
        historyList.offerFirst(nowJoinDating);//增加
        if (historyList.size() > 20) {
            historyList.pollLast();
        }
    }

    private void fixSeat() {
        // Each seat is half the screen width less 9 dp, with a height about 1.754 times that
        // width. Example: screenWidth 1080 and a dpToPx(9) of 27 give 513 by 900 px.
        int widthUnit = screenWidth / 2 - OtherUtils.dpToPx(9);
        int heightUnit = (int) (widthUnit * 1.754386f);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) iv_left_seat.getLayoutParams();
        layoutParams1.width = widthUnit;
        layoutParams1.height = heightUnit;
        iv_left_seat.setLayoutParams(layoutParams1);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) iv_right_seat.getLayoutParams();
        layoutParams2.width = widthUnit;
        layoutParams2.height = heightUnit;
        iv_right_seat.setLayoutParams(layoutParams2);
    }

    private void initListData() {
        // Shows the profile and video areas and hides the empty panel before the first load.
        showLayout(true, false);
    }

    /**
     * Same flow as joinDating, but for one chosen uid and without the no-dating branch. It is not
     * gated by isDating and does not reset mRoomId or mIdentify first. On a server error code it
     * allows the banner and calls setGirlRobbed, which shows the banner and loads a server-chosen
     * candidate instead.
     */
    private void getDataFromIndex(String uid) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        mLoadingCover.setImageResource(R.drawable.speed_dating_default);

        // The loading animation is loaded from a res: URI so that Fresco can autoplay it; the old
        // controller is passed in to be reused.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.speed_dating_loading)).build();
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mLoadingAnima.getController()).build();
        if (mLoadingAnima != null) {
            mLoadingAnima.setController(mDraweeController);
        }

        String apiUrl = ApiUtils.getApiRoomJoinDatingFromIndex("&to_uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, (response) -> {
            try {
                mIsLoadingAnimation = false;
                if (!MySingleton.showErrorCode(mContext, response)) {
                    JoinDating joinDating = JSON.parseObject(response.toString(), JoinDating.class);
                    onJoinDatingBean(joinDating);

                    // The server's next time is stored here and later read by initCountDown as the
                    // countdown length. unSubscribe runs before the topic list is replaced, so it
                    // acts on the previous candidate's topics.
                    PreferenceManager.getInstance().setDatingNextTime(joinDating.getDating_next_time());
                    unSubscribe();
                    setDating_server_topic(joinDating.getDating_server_topic());

                    mRoomId = joinDating.getHome_id();
                    mIdentify = joinDating.getId();
                    addHistoryList(joinDating);
                    subscribe();
                    initHeartBeat();
                } else {
                    mCanShowGirlRobbed = true;
                    setGirlRobbed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mIsLoadingAnimation = false;
                setViewBgAnimation();
            }
        }, error -> {
            MySingleton.showVolleyError(mActivity, error);
            mIsLoadingAnimation = false;
            setViewBgAnimation();
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setViewBgAnimation() {
        // Entry point for loading a new candidate. It returns at once while a load is in flight.
        // Otherwise it resets the connection flags, hides and disables the countdown, stops the
        // stream, restores the app heartbeat, shows the loading cover and calls joinDating.
        // Callers that must force a reload clear mIsLoadingAnimation first.
        if (mIsLoadingAnimation) {
            return;
        }
        mIsLoadingAnimation = true;
        mIsConnectionTime = false;
        mRenderingStart = false;

        if (mCountDownLayout != null) {
            mCountDownLayout.setVisibility(View.GONE);
        }
        if (iv_count_down != null) {
            iv_count_down.setVisibility(View.GONE);
        }
        mCanShowGirlRobbed = false;

        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay(mIdentify);
        }
        removeHeartBeat();
        showLayout(true, false);
        if (speed_dating_head_info != null) {
            speed_dating_head_info.setVisibility(View.GONE);
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        mLoadingCover.setImageResource(R.drawable.speed_dating_default);

        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.speed_dating_loading)).build();
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mLoadingAnima.getController()).build();
        if (mLoadingAnima != null) {
            mLoadingAnima.setController(mDraweeController);
        }
        // When isDating is true, joinDating returns without a request, and mIsLoadingAnimation
        // stays set until onStart, the call-finished broadcast or a forced reload clears it.
        joinDating();
    }

    private void arriveConnectionWaitingMinTime() {
        // Runs 1000 ms after a candidate is bound. If the stream has already rendered, it is
        // revealed now. Otherwise the flag lets the play callback reveal it later, and a 4000 ms
        // limit is armed after which the next candidate is loaded.
        mIsConnectionTime = true;
        if (mRenderingStart) {
            mRenderingStart = false;
            setVideoView(mJoinDating);
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME, CONNECTION_TIME_MAX);
        }
    }

    private void arriveConnectionWaitingMaxTime() {
        // The stream never rendered in time, so the candidate is skipped for a new one.
        setViewBgAnimation();
    }

    private void joinDating() {
        // Clearing mIdentify and mRoomId first makes videoChat and refuseDating no-ops until the
        // reply arrives. Stale connection timers from the previous candidate are dropped so they
        // cannot fire against the new one.
        if (isDating) {
            return;
        }

        removeMsgConnectionWaiting();

        mRoomId = 0;
        mIdentify = null;

        String apiUrl = ApiUtils.getApiRoomJoinDating();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, (response) -> {
            try {
                mIsLoadingAnimation = false;
                if (!MySingleton.showErrorCode(mContext, response)) {
                    // A reply whose action equals the no-dating value is parsed as a User to get
                    // up to two live rooms for the empty panel; any other successful reply is a
                    // candidate.
                    boolean isNoJoinDating = response.has("action") && "room/no-dating".equalsIgnoreCase(response.getString("action"));
                    if (isNoJoinDating) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        onNoJoinDatingBean(response.has("msg") ? response.getString("msg") : "",
                                response.has("intro") ? response.getString("intro") : "", user.getLive_list());
                    } else {
                        JoinDating joinDating = JSON.parseObject(response.toString(), JoinDating.class);
                        onJoinDatingBean(joinDating);

                        PreferenceManager.getInstance().setDatingNextTime(joinDating.getDating_next_time());
                        unSubscribe();
                        setDating_server_topic(joinDating.getDating_server_topic());

                        mRoomId = joinDating.getHome_id();
                        mIdentify = joinDating.getId();
                        addHistoryList(joinDating);
                        subscribe();
                        initHeartBeat();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mIsLoadingAnimation = false;
                setViewBgAnimation();
            }
        }, error -> {
            MySingleton.showVolleyError(mActivity, error);
            mIsLoadingAnimation = false;
            setViewBgAnimation();
        });

        // No retries, so a timeout after 5000 ms goes straight to the error branch, which starts a
        // fresh load.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void onJoinDatingBean(JoinDating joinDating) {
        // Cleared before the null check, so even an empty reply leaves the robbed banner logic
        // enabled.
        isNoJoinDatingBean = false;

        if (joinDating == null) {
            return;
        }

        if (tv_next != null) {
            // 金币价格
            String video_chat_price = PreferenceManager.getInstance().getShowDatingPrice();
            // The price appears only when the stored setting equals "1"; for example, a price of
            // 20 shows as 20 followed by the per-minute unit text.
            if (video_chat_price.equals("1")) {
                tv_next.setText(joinDating.getVideo_chat_price() + "金币/分钟");
            } else {
                tv_next.setText("接通视频");
            }
        }

        if (isFirst) {
            isFirst = false;
        }

        setJoinDatingView(joinDating);

        showLayout(true, false);
        playBgm();
    }

    private void onNoJoinDatingBean(String msg, String intro, List<User> live_list) {
        // Stops any countdown, fills the empty panel and hides the profile and video areas. An
        // empty msg falls back to the default label, while a null one leaves the old text.
        isNoJoinDatingBean = true;
        countDownEnd();
        if (msg != null && tv_no_data_title != null) {
            tv_no_data_title.setText(msg.isEmpty() ? getString(R.string.no_dating_label) : msg);
        }
        if (intro != null && tv_intro != null) {
            tv_intro.setText(intro);
        }

        showLayout(false, true);

        if (btn_see_again != null) {
            btn_see_again.setVisibility(View.VISIBLE);
        }
        // Both live tiles are hidden first and shown again only for entries that exist, so a
        // one-room list shows only the first tile.
        if (rl_girl1 != null) {
            rl_girl1.setVisibility(View.GONE);
        }
        if (rl_girl2 != null) {
            rl_girl2.setVisibility(View.GONE);
        }

        if (live_list != null && !live_list.isEmpty()) {
            nickname_girl1.setText(live_list.get(0).getNickname());
            onLineCount_girl1.setText(String.valueOf(live_list.get(0).getOnline_count()));
            OtherUtils.displayImage(mContext, live_list.get(0).getRoom_cover(), img_girl1, com.torvalia.roomlibrary.R.drawable.image_default);
            if (rl_girl1 != null) {
                rl_girl1.setOnClickListener(view -> {

                    // The room covers are set on RoomController before the voice room starts, so
                    // the room screen can show them.
                    RoomController.getInstance().setRoom_cover(live_list.get(0).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(live_list.get(0).getRoom_enter_cover());

                    RoomController.getInstance().startVoiceRoom(mContext, String.valueOf(live_list.get(0).getUid()));
                });
                rl_girl1.setVisibility(View.VISIBLE);
            }

            if (live_list.size() > 1) {
                nickname_girl2.setText(live_list.get(1).getNickname());
                onLineCount_girl2.setText(String.valueOf(live_list.get(1).getOnline_count()));
                OtherUtils.displayImage(mContext, live_list.get(1).getRoom_cover(), img_girl2, com.torvalia.roomlibrary.R.drawable.image_default);
                if (rl_girl2 != null) {
                    rl_girl2.setOnClickListener(view -> {

                        RoomController.getInstance().setRoom_cover(live_list.get(1).getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(live_list.get(1).getRoom_enter_cover());

                        RoomController.getInstance().startVoiceRoom(mContext, String.valueOf(live_list.get(1).getUid()));
                    });
                    rl_girl2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setJoinDatingView(JoinDating info) {
        // Binds the candidate, clears the previous stream's views and starts the new stream, then
        // arms the 1000 ms minimum wait. The countdown is stopped here and restarts only when
        // setVideoView reveals the stream.
        if (info == null) {
            return;
        }
        mJoinDating = info;

        countDownEnd();
        if (tv_name != null) {
            tv_name.setText(info.getNickname());
        }
        if (tv_id != null) {
            tv_id.setText(TextUtils.concat(getString(R.string.id_label), String.valueOf(info.getId())));
        }
        if (tv_fav != null) {
            tv_fav.setVisibility(info.getIs_fav() == 0 ? View.VISIBLE : View.GONE);
        }
        if (sd_avatar != null) {
            sd_avatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
        }

        if (mVideo != null) {
            mVideo.removeAllViews();
        }

        if (mCity != null) {
            mCity.setText(info.getCity());
        }

        if (mCitySmall != null) {
            mCitySmall.setText(info.getCity());
        }
        if (mAge != null) {
            mAge.setText(String.format(mActivity.getResources().getString(R.string.speed_dating_age), info.getAge()));
        }
        if (mAgeSmall != null) {
            mAgeSmall.setText(String.format(mActivity.getResources().getString(R.string.speed_dating_age), info.getAge()));
        }
        if (mDetailHeight != null) {
            // The height gets a cm suffix unless it equals the literal placeholder; for example,
            // 170 becomes 170cm.
            mDetailHeight.setText(String.format("秘密".equals(mJoinDating.getDetail_height()) ? "%1$s" : "%1$scm", mJoinDating.getDetail_height()));
        }
        if (mJob != null) {
            mJob.setText(info.getJob());
        }
        if (mSign != null) {
            mSign.setText(Html.fromHtml(info.getBottom_price_text()));
        }
        if (mChatNobleDiscount != null) {
            mChatNobleDiscount.setText(Html.fromHtml(info.getChat_noble_discount()));
        }
        if (mSignSmall != null) {
            mSignSmall.setText(info.getSign());
        }

        if (mLoadingCover != null) {
            mLoadingCover.setImageURI(OtherUtils.getFileUrl(info.getRoom_enter_cover()));
        }

        if (speed_dating_head_info != null) {
            speed_dating_head_info.setVisibility(View.VISIBLE);
        }

        linkVideo(mJoinDating);
        mHandler.sendEmptyMessageDelayed(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME, CONNECTION_TIME_MIN);
    }

    /**
     * show toggles the profile and video areas together, and noData toggles the empty panel
     * separately, so (false, false) hides all three.
     */
    private void showLayout(boolean show, boolean noData) {
        if (layout_man != null) {
            layout_man.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mVideoLayout != null) {
            mVideoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (rl_no_data != null) {
            rl_no_data.setVisibility(noData ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pill-shaped fill; color is a hex string without the leading '#', such as FF5A5A, and an
     * unparsable one makes Color.parseColor throw IllegalArgumentException.
     */
    private GradientDrawable getSelectedBg(String color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(OtherUtils.dpToPx(100));
        gd.setColor(Color.parseColor("#" + color));
        return gd;
    }

    private void setVideoView(JoinDating info) {
        // Reveals a rendered stream and starts its countdown. Without a play URL it only hides the
        // loading cover, and no countdown starts.
        if (info == null) {
            return;
        }
        if (info.getDating_play_url() == null || info.getDating_play_url().isEmpty()) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (speed_dating_head_info != null) {
            speed_dating_head_info.setVisibility(View.VISIBLE);
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        initCountDown();

    }

    private void linkVideo(JoinDating info) {
        // The callback covers rendering that starts after the minimum wait: it cancels the 4000 ms
        // limit and reveals the stream at once. Codes other than 0 are ignored, so a failing
        // stream is left to that limit.
        if (info == null) {
            return;
        }
        if (info.getDating_play_url() == null || info.getDating_play_url().isEmpty()) {
            return;
        }
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.setOnPlayCallback(code -> {
                if (code == 0) {
                    mRenderingStart = true;
                    if (mIsConnectionTime) {
                        mIsConnectionTime = false;
                        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
                        setVideoView(mJoinDating);
                    }
                }
            });
            speedDatingPullHelper.startPlay(mContext, mVideo, info.getId(), info.getDating_play_url());
        }
    }

    private void refuseDating() {
        // Reports the current candidate as skipped, at most once per id. mIdentify is set to ""
        // before sending, so a repeat call sends nothing; the reply is only checked for an error
        // code.
        if (!TextUtils.isEmpty(mIdentify)) {

            String param = "&uid=" + mIdentify;
            mIdentify = "";
            String apiUrl = ApiUtils.getApiRoomRefuseDating(param);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, (response) -> {
                try {
                    MySingleton.showErrorCode(mContext, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }, error -> MySingleton.showVolleyError(mActivity, error));

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    private void initHeartBeat() {
        // Swaps the app-wide heartbeat for this screen's own: the app one stops if running, and
        // message 101 starts a 3000 ms loop in MyHandler.
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.sendEmptyMessage(WHAT_HEARTBEAT);
    }

    private void removeHeartBeat() {
        // Reverse of initHeartBeat: restarts the app heartbeat if it is not running and drops the
        // pending loop message.
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeMessages(WHAT_HEARTBEAT);
    }

    private void sendHeartBeat() {
        // Each tick stops the app heartbeat again if it has restarted, so only this loop reports
        // while a candidate is shown.
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        heartBeat(mRoomId);
    }

    private void heartBeat(int roomId) {
        // Once the fragment is detached, the loop stops here and the app heartbeat is restored. A
        // reply with action room/join-dating is handled like a robbed signal and loads the next
        // candidate.
        if (this.isDetached()) {
            removeHeartBeat();
            return;
        }

        String apiUrl = ApiUtils.getApiUserInfo("heart_beat&created_in=room&created_in_action=dating&created_in_id=" + roomId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, (response) -> {
            try {
                if (!MySingleton.showErrorCode(mContext, response) && response.has("action")) {
                    String action = response.getString("action");
                    if ("room/join-dating".equals(action)) {
                        setGirlRobbed();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(mActivity, error));

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void initCountDown() {

        // The stored display setting only decides whether the countdown row is visible, with value
        // 1 showing it; the count itself always runs. Enabling mCanShowGirlRobbed here ties the
        // banner to a revealed, counting candidate.
        if (PreferenceManager.getInstance().getDatingTimeDisplay() == 1) {
            if (mCountDownLayout != null) {
                mCountDownLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCountDownLayout != null) {
                mCountDownLayout.setVisibility(View.GONE);
            }
            if (iv_count_down != null) {
                iv_count_down.setVisibility(View.GONE);
            }
        }

        mCanShowGirlRobbed = true;
        mCountDownTime = PreferenceManager.getInstance().getDatingNextTime();
        if (tv_count_down != null) {
            tv_count_down.setText(String.valueOf(mCountDownTime));
        }

        countDownUpdate();
    }

    private void countDownUpdate() {
        // Progress arrives as a percentage and is turned back into seconds to pick iv_count_down's
        // image. Example: a 30 s count at progress 50 on a counting-back bar gives (int)(0.5 * 30
        // + 1) = 16. At progress 0 the bar stops and the next candidate loads.
        if (tv_count_down != null) {
            tv_count_down.setTimeMillis(mCountDownTime * 1000);
            tv_count_down.start();
            tv_count_down.setCountdownProgressListener(0, (what, progress) -> {
                        int progress2 = 0;
                        if (tv_count_down.getProgressType() == CircleTextProgressbar.ProgressType.COUNT_BACK) {
                            progress2 = (int) ((progress / 100f) * mCountDownTime + 1); // 倒计时
                        } else {
                            progress2 = (int) ((progress / 100f) * mCountDownTime);
                        }

                        if (iv_count_down != null) {
                            iv_count_down.setBackgroundResource(ImageRes.getBlindDateCountDown(progress2));
                        }

                        if (progress == 0) {
                            if (tv_count_down != null) {
                                tv_count_down.stop();
                            }
                            setViewBgAnimation();
                        }

                    }
            );
        }

    }

    /*倒计时未跑完就换人：倒计时清零
        但不现实“女神被抢”*/
    private void countDownEnd() {
        // Stops and resets the bar and disables the banner, so a candidate replaced before its
        // countdown ends never shows it.
        if (mCountDownLayout != null) {
            mCountDownLayout.setVisibility(View.GONE);
        }
        if (iv_count_down != null) {
            iv_count_down.setVisibility(View.GONE);
        }
        mCanShowGirlRobbed = false;
        if (tv_count_down != null) {
            tv_count_down.stop();
            tv_count_down.resetProgress();
        }
    }

    private void setGirlRobbed() {
        // Ignored while the empty panel is shown. The banner appears only when a countdown was
        // allowing it, and message 103 hides it 2000 ms later; a repeat restarts that timer. The
        // next candidate loads whether or not the banner appeared.
        if (isNoJoinDatingBean) {
            return;
        }
        if (mCanShowGirlRobbed) {
            mCanShowGirlRobbed = false;
            isShowGirlRobbed = true;
            if (mRobbedLayout != null) {
                mRobbedLayout.setVisibility(View.VISIBLE);
            }
            mHandler.removeMessages(WHAT_HIDE_ROBBED);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_ROBBED, 2000);
        }
        setViewBgAnimation();
    }

    private void hideGirlRobbed() {
        // Called by message 103 and by removeRobbedMessage; it only hides the banner and does not
        // load anything.
        isShowGirlRobbed = false;
        if (mRobbedLayout != null) {
            mRobbedLayout.setVisibility(View.GONE);
        }
    }

    private void removeRobbedMessage() {
        mHandler.removeMessages(WHAT_HIDE_ROBBED);
        hideGirlRobbed();
    }

    /**
     * 随机匹配并发起视频通话
     */
    private void joinDatingRand() {
        // Asks the server for a random uid and calls it straight away; a missing uid becomes an
        // empty string, on which videoChatRand does nothing.
        String apiUrl = ApiUtils.getApiRoomJoinDatingRand();

        JsonObjectRequest stringRequest = new JsonObjectRequest(apiUrl, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(mContext, response)) {
                            String uid = response.optString("uid");
                            videoChatRand(uid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(mContext, error));

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(stringRequest);
    }

    private void videoChatRand(String uid) {
        // Like videoChat but for a uid that is not the loaded candidate, so the history is not
        // trimmed after the call starts. It acts only when hosted by SpeedDatingActivity, and it
        // shows the login dialog on first install.
        if (mActivity instanceof SpeedDatingActivity) {

            SpeedDatingActivity activity = (SpeedDatingActivity) mActivity;
            if (activity.first_install) {
                activity.showLoginDialog();
            } else {
                if (isVideoChat) {
                    return;
                }
                if (!TextUtils.isEmpty(uid)) {

                    if (speedDatingPullHelper != null) {
                        speedDatingPullHelper.stopPlay(uid);
                    }
                    mRoomId = 0;
                    if (mCountDownLayout != null) {
                        mCountDownLayout.setVisibility(View.GONE);
                    }
                    if (iv_count_down != null) {
                        iv_count_down.setVisibility(View.GONE);
                    }
                    mCanShowGirlRobbed = false;
                    removeHeartBeat();
                    isVideoChat = true;
                    startVideoCall(uid, true);
                }
            }
        }
    }

    private void videoChat() {
        // Calls the candidate now shown. isVideoChat blocks repeats from the button and taps until
        // the call fails or the fragment resumes, and an empty mIdentify (load pending or just
        // refused) makes it a no-op.
        if (mActivity instanceof SpeedDatingActivity) {

            SpeedDatingActivity activity = (SpeedDatingActivity) mActivity;
            if (activity.first_install) {
                activity.showLoginDialog();
            } else {
                if (isVideoChat) {
                    return;
                }
                if (!TextUtils.isEmpty(mIdentify)) {

                    if (speedDatingPullHelper != null) {
                        speedDatingPullHelper.stopPlay(mIdentify);
                    }
                    mRoomId = 0;
                    if (mCountDownLayout != null) {
                        mCountDownLayout.setVisibility(View.GONE);
                    }
                    if (iv_count_down != null) {
                        iv_count_down.setVisibility(View.GONE);
                    }
                    mCanShowGirlRobbed = false;
                    removeHeartBeat();
                    isVideoChat = true;
                    startVideoCall(mIdentify, false);
                }
            }
        }
    }

    private void startVideoCall(String targetId, final boolean isRandCall) {
        // A reply counts as failed only when it has a status other than "ok" together with an
        // err_code; anything else, including a reply with no status, counts as started. For a
        // non-random call, success removes the history head, which is the candidate just called.
        AVChatController.getInstance().startVideoChat(mActivity, targetId, CreateInType.DATING.getValue(), new AVChatController.ApiCallBack() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                        onVideoChat(false);
                        isVideoChat = false;
                    } else {
                        if (!isRandCall) {
                            historyList.pollFirst();//将当前对象从历史记录列表中移除
                        }
                        onVideoChat(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isVideoChat = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onVideoChat(false);
                isVideoChat = false;
            }
        });
    }

    private void onVideoChat(boolean status) {
        // Success sets isDating, so no join request goes out until the call-finished broadcast
        // clears it; failure clears it and loads a new candidate.
        if (status) {
            isDating = true;
            removeMsgConnectionWaiting();
        } else {
            isDating = false;
            setViewBgAnimation();
        }
        stopBgm();
    }

    private void startAnim(View view) {
        // The button animation is loaded once and shared by every button that uses startAnim.
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_speed_dating_btn);
        }
        view.startAnimation(animation);
    }

    private Animation animation;
    private ImageView btn_refresh;


    public void backPressed() {
        // Restores the app heartbeat and cancels the connection timers before the host activity
        // closes.
        mRoomId = 0;

        removeHeartBeat();
        removeMsgConnectionWaiting();
        ((SpeedDatingActivity) mActivity).closeActivity();
    }

    private void removeMsgConnectionWaiting() {
        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME);
        mHandler.removeMessages(WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME);
    }

    private FlowLayout mFlowLayout;

    /**
     * Holds the fragment weakly so queued messages don't keep it reachable; messages arriving
     * after it is collected are dropped. The heartbeat case removes duplicates before
     * rescheduling, which keeps exactly one tick every 3000 ms.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SpeedDatingPullFragment> mSpeedDatingPullFragment;

        MyHandler(SpeedDatingPullFragment speedDatingPullFragment) {
            mSpeedDatingPullFragment = new WeakReference<>(speedDatingPullFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SpeedDatingPullFragment speedDatingActivity = mSpeedDatingPullFragment.get();
            if (speedDatingActivity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_HEARTBEAT:
                    removeMessages(WHAT_HEARTBEAT);
                    speedDatingActivity.sendHeartBeat();
                    sendEmptyMessageDelayed(WHAT_HEARTBEAT, 3000);
                    break;
                case WHAT_HIDE_ROBBED:
                    speedDatingActivity.hideGirlRobbed();
                    break;
                case WHAT_ARRIVE_CONNECTION_WAITING_MIN_TIME:
                    speedDatingActivity.arriveConnectionWaitingMinTime();
                    break;
                case WHAT_ARRIVE_CONNECTION_WAITING_MAX_TIME:
                    speedDatingActivity.arriveConnectionWaitingMaxTime();
                    break;
            }
        }
    }

    /**
     * Created with the fragment, so it uses the looper of the thread that constructs it.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Message topics of the current candidate, replaced after each successful join.
     */
    private ArrayList<String> dating_server_topic;

    private ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    private void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    private void subscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().subscribe(getDating_server_topic());
        }
    }

    /**
     * MqttReceiver.unSubscribe takes no topic list, so the only condition is that the previous
     * candidate had topics.
     */
    private void unSubscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    /**
     * 获取广播
     */
    @Override
    public void update(Observable o, Object arg) {
        // Called by SpeedDatingMsgHelper; arg is expected to be a JSON string, and any other type
        // throws ClassCastException, which the catch absorbs.
        try {
            String strJson = (String) arg;
            handleCustomMsg(strJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理广播
     *
     * @param str 消息JSON
     */
    private void handleCustomMsg(String str) {
        // Only the end-dating type acts, moving to the next candidate through setGirlRobbed. A
        // payload that is not an object, or that lacks type, throws inside the try and is ignored.
        try {
            Object object = new JSONTokener(str).nextValue();
            JSONObject jsonObject = (JSONObject) object;

            if (jsonObject.get("type") == null || !(jsonObject.get("type") instanceof String)) {
                return;
            }
            if (jsonObject.getString("type").equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                // 结束相亲
                setGirlRobbed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NoDoubleClickListener noDoubleClickListener;

    private void initNoDoubleClickListener() {
        // One shared listener with a 1000 ms window, dispatching on view id for the close,
        // refresh, see-again and follow buttons.
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {

                switch (v.getId()) {
                    case R.id.speed_dating_close:
                        backPressed();
                        break;
                    case R.id.speed_dating_nodate_close:
                        backPressed();
                        break;
                    case R.id.btn_refresh:
                        startAnim(btn_refresh);
                        // mIdentify is saved because joinDating, reached through
                        // setViewBgAnimation, clears it before sending. Restoring it lets
                        // refuseDating report the skipped candidate, after which it is "" until
                        // the new reply arrives.
                        String refuseId = mIdentify;
                        setViewBgAnimation();
                        mIdentify = refuseId;
                        refuseDating();
                        isDating = false;
                        break;
                    case R.id.btn_see_again:
                        startAnim(btn_see_again);
                        // Reloads from the empty panel; the guard on isDating is lifted afterwards
                        // for any later load.
                        setViewBgAnimation();
                        isDating = false;
                        break;
                    case R.id.speed_dating_fav:
                        fav();
                        break;
                }
            }
        };
    }


    public void fav() {
        // Follows the current candidate. When status is "ok" the follow button hides; otherwise
        // err_msg is shown if present. The request goes directly onto the queue from
        // getRequestQueue.
        if (mActivity instanceof SpeedDatingActivity) {

            SpeedDatingActivity activity = (SpeedDatingActivity) mActivity;
            if (activity.first_install) {
                activity.showLoginDialog();
            } else {
                if (mJoinDating == null || mJoinDating.getId() == null) {
                    return;
                }
                String url = ApiUtils.getApiUserFavCreate("&fuid=" + mJoinDating.getId());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                        response -> {
                            try {
                                if (response.has("status") && response.getString("status").equals("ok")) {
                                    ToastUtils.getInstance().showToast(getActivity(), "关注成功");
                                    tv_fav.setVisibility(View.GONE);
                                } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(getActivity(), response.getString("err_msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, error -> MySingleton.showVolleyError(mActivity, error));
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        }
    }


    // 一排大海报窗口
    private void modeOneWindow() {
        // Full-bleed layout: the video card fills its parent with square corners, the loading
        // animation sits 110 dp above the bottom, and the right seat is not clickable.
        iv_right_seat.setClickable(false);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cardView.setLayoutParams(params);
        cardView.setRadius(0);

        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mLoadingAnima.getLayoutParams();
        relParams.bottomMargin = OtherUtils.dpToPx(110);
        mLoadingAnima.setLayoutParams(relParams);

    }

    // 两排海报窗口
    private void modeTwoWindow() {
        // Places the video card inside the left seat using positions from the last layout pass, so
        // the results are right only after the seats have been laid out. The card is inset 2 dp on
        // each side with 8 dp corners, and the right seat becomes clickable.
        iv_right_seat.setClickable(true);

        final int padding_border_layout_1 = OtherUtils.dpToPx(2);

        int left_seat_top = iv_left_seat.getTop();
        int left_seat_right = iv_left_seat.getRight();
        int left_seat_left = iv_left_seat.getLeft();
        int left_seat_bottom = iv_left_seat.getBottom();

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) iv_nvjiabin.getLayoutParams();
        // Badges are centred on each seat and raised 10 dp above it; 75 / 2 is integer division,
        // so the offset is 37 dp. Example: a left seat spanning 0 to 513 px puts its badge's left
        // edge at 256 minus dpToPx(37).
        layoutParams1.setMargins(left_seat_left + (left_seat_right - left_seat_left) / 2 - OtherUtils.dpToPx(75 / 2), left_seat_top - OtherUtils.dpToPx(10), 0, 0);
        iv_nvjiabin.setLayoutParams(layoutParams1);

        int right_seat_top = iv_right_seat.getTop();
        int right_seat_right = iv_right_seat.getRight();
        int right_seat_left = iv_right_seat.getLeft();

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) iv_nanjiabin.getLayoutParams();
        layoutParams2.setMargins(right_seat_left + (right_seat_right - right_seat_left) / 2 - OtherUtils.dpToPx(75 / 2), right_seat_top - OtherUtils.dpToPx(10), 0, 0);
        iv_nanjiabin.setLayoutParams(layoutParams2);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.setMargins(left_seat_left + padding_border_layout_1, left_seat_top + padding_border_layout_1, 0, 0);
        layoutParams.width = (left_seat_right - left_seat_left) - padding_border_layout_1 * 2;
        layoutParams.height = (left_seat_bottom - left_seat_top) - padding_border_layout_1 * 2;
        cardView.setLayoutParams(layoutParams);
        cardView.setRadius(OtherUtils.dpToPx(8));

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) count_down_layout.getLayoutParams();
        // Centres the countdown horizontally on the screen and vertically on the left seat.
        // Example: a seat from 200 to 1100 px and a 100 px tall countdown give a top of 200 + 450
        // − 50 = 600.
        int count_down_width = (count_down_layout.getRight() - count_down_layout.getLeft()) / 2;
        int left = screenWidth / 2 - count_down_width;
        int count_down_height = (count_down_layout.getBottom() - count_down_layout.getTop()) / 2;
        int top = left_seat_top + (left_seat_bottom - left_seat_top) / 2 - count_down_height;
        layoutParams3.setMargins(left, top, 0, 0);
        count_down_layout.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) mLoadingAnima.getLayoutParams();
        layoutParams4.bottomMargin = 0;
        mLoadingAnima.setLayoutParams(layoutParams4);
    }


    //处理滑动逻辑
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Drag handler for the root view: DOWN records the origin, MOVE slides the content and
        // both covers, and UP or CANCEL either moves on to the next candidate or springs back. It
        // always returns true so the root keeps receiving the rest of the gesture.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release within 5 px of the press, with the video area visible, counts as a tap
                // that calls the candidate.
                if (Math.abs(videoChatDownX - event.getX()) <= 5 &&
                        Math.abs(videoChatDownY - event.getY()) <= 5 &&
                        mVideoLayout.getVisibility() == View.VISIBLE) {
                    startAnim(btn_next);
                    videoChat();
                }
            }
            //重置位置逻辑
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (rootView.getTranslationY() != 0) {
                    downY = -1;
                    isUp = true;
                    float anchor = rootView.getTranslationY();
                    // Drags of a sixth of the height or more commit; with screenHeight 1800 the
                    // threshold is 300 px. A downward drag brings the top cover in and an upward
                    // one the bottom cover, and the next candidate loads when that cover arrives.
                    if (Math.abs(anchor) >= screenHeight / 6) {
                        if (anchor > 0) {
                            rootView.animate().translationY(screenHeight).setDuration(200).start();
                            mTopCover.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    rootView.setTranslationY(0);
                                    mBottomCover.setTranslationY(screenHeight);
                                    initNextJoinDating();
                                }
                            }).start();

                        } else {
                            rootView.animate().translationY(-screenHeight).setDuration(200).start();
                            mBottomCover.animate().translationY(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    rootView.setTranslationY(0);
                                    mTopCover.setTranslationY(-screenHeight);
                                    initNextJoinDating();

                                }
                            }).start();
                        }
                    } else {
                        // Springs back. Both cover listeners are replaced, because a
                        // ViewPropertyAnimator keeps its listener between animations and an
                        // earlier commit listener would otherwise load a candidate here.
                        rootView.animate().translationY(0).setDuration(200).start();
                        mTopCover.animate().translationY(-screenHeight).setDuration(200).setListener(null).start();
                        mBottomCover.animate().translationY(screenHeight).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }
                        }).start();
                    }
                } else {
                    // With no drag offset the covers are simply parked again, so a plain tap
                    // leaves the content where it is.
                    resetCovers();

                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isUp = false;
                    downY = event.getY();
                    videoChatDownX = event.getX();
                    videoChatDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A MOVE without an origin, for example after a release reset downY, takes a
                    // new origin instead of jumping by the whole distance.
                    if (downY == -1) {
                        isUp = false;
                        downY = event.getY();
                    } else if (!isUp) {
                        float anchor = event.getY() - downY;
                        rootView.setTranslationY(anchor);
                        mTopCover.setTranslationY(-screenHeight + anchor);
                        mBottomCover.setTranslationY(screenHeight + anchor);
                    }
                    break;
            }
            return true;
        }
    };


    // 加载下一个相亲信息
    private void initNextJoinDating() {
        // Clears the load guard to force a reload even while one is in flight, then parks the
        // covers again behind the new loading cover.
        mIsLoadingAnimation = false;
        setViewBgAnimation();
        resetCovers();
    }

    private void resetCovers() {
        // Cancels running slide animations so they stop moving the views, then returns the content
        // to 0 and the covers to a full height above and below.
        rootView.animate().cancel();
        mTopCover.animate().cancel();
        mBottomCover.animate().cancel();
        rootView.setTranslationY(0);
        mTopCover.setTranslationY(-screenHeight);
        mBottomCover.setTranslationY(screenHeight);
    }

    private void playBgm() {
    }

    private void stopBgm() {
    }

}
