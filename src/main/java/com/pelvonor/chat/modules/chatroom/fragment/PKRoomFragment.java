/*
 * Shows a two-sided PK match over a live room. It draws a split score bar with a flame marker at
 * its edge, each side's top three gift senders, a countdown, the match type, the reward and
 * punishment panels, and the win or lose result, plus a watch-time prize button and a room sign-in
 * button. Outside code pushes state in through updateRoomInfo, updatePkAward, updatePkStarNumber,
 * updatePkLevelAndAvatar and showPkResultView, and clears a match with pkEnd or pkResetViews. The
 * PKInfo last stored in mPKInfo decides whether the next updateRoomInfo counts as the first of a
 * match, and the click handlers read it to find users and the PK id. Views are bound only in
 * onActivityCreated, so the update methods expect it to have run first, and network calls go
 * through the singleton Volley request queue.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.chatroom.widget.PKAnimationView;
import com.pelvonor.chat.modules.chatroom.widget.PKStarView;
import com.pelvonor.chat.modules.chatroom.widget.RoomSignInDialog;
import com.pelvonor.chat.modules.room.FragmentOnActivityCreated;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.BaseRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.RoomWatchTheTimeView;
import com.pelvonor.chat.modules.room.widgets.RoomWatchTimeDialog;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * PK界面
 */
public class PKRoomFragment extends BaseRoomFragment implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two accepted clicks on the watch-time button, compared
     * against System.currentTimeMillis differences in initWathPrize.
     */
    public static final long TIME_INTERVAL = 1000;
    /**
     * Watch-time dialog and button, both created in initWathPrize; the dialog reports a new prize
     * state back through a listener that updates the button.
     */
    public RoomWatchTimeDialog mRoomWatchTheTimeDialog;
    public RoomWatchTheTimeView mRoomWatchTheTimeView;
    /**
     * Inflated once and kept when the view is re-created, so every findViewById in initView reads
     * from this same tree.
     */
    private View rootView;
    /**
     * Last PK state given to updateRoomInfo or updatePkLevelAndAvatar. It is null before the first
     * update and after pkEndWithResetBeauty, which makes the next updateRoomInfo set the title and
     * PK type again.
     */
    private PKInfo mPKInfo;
    /**
     * Elapsed-realtime milliseconds at the last setCountDownTimeStart call; the tick handler
     * counts whole seconds from it.
     */
    private long mCountDownBase = 0;
    /**
     * True until a tick shows time left; while it is true, setCountDownTimeStart also resets the
     * chronometer base. It returns to true when the countdown reaches zero and at PK end.
     */
    private boolean isFirstCountDown = true;
    /**
     * Only stored and read through its accessors here, and reset to an empty string at PK end.
     */
    private String cacheWinUid;
    /**
     * Set before the fragmentOnActivityCreated callback and before initView, so a true value read
     * from inside that callback does not yet mean the views are bound.
     */
    private boolean onActivityCreated = false;
    /**
     * Route to the room presenter's widgets helper, used for user-info popups and for hiding the
     * keyboard; every use checks it for null first.
     */
    private BaseRoomHelper mBaseRoomHelper;

    //防连点
    private String watchClick = "2";
    /**
     * Time of the last accepted watch-button click; rejected clicks leave it unchanged, so the
     * 1000 ms gap is measured from the last accepted click.
     */
    private long mLastClickTime = 0L;

    public boolean getOnActivityCreated() {
        return onActivityCreated;
    }

    public String getCacheWinUid() {
        return cacheWinUid;
    }

    public void setCacheWinUid(String cacheWinUid) {
        this.cacheWinUid = cacheWinUid;
    }

    /**
     * Called once from onActivityCreated, after the flag is set and before the views are bound.
     */
    private FragmentOnActivityCreated fragmentOnActivityCreated;
    private ImageView mGiftMvp, mPkGiftMvp, mUser_1, mUser_2, mUser_3, mBlood, mPkUser_1, mPkUser_2, mPkUser_3, mPkBlood, mResultRight, mResultLeft;
    private PKAnimationView pkAnimationView;
    private SimpleDraweeView mSdvFireWar;
    private TextView mScore, mGifFirst, mPkScore, mPkGifFirst;
    private PKStarView mMyPkStarView, mUserPkStarView;
    private View mPkLiveBg;
    private View mLiveBg;
    private Chronometer mCountDownTime;
    private TextView mCountDownText;
    private SimpleDraweeView mPkAwardIcon;
    private SimpleDraweeView mPkAwardIconLeft;
    private SimpleDraweeView mPkAwardIconRight;
    private SimpleDraweeView mPkAwardAni;
    private TextView mPkAwardRight;
    private TextView mPkAwardLeft;
    private ImageView mPkType;
    private DragonBall2 dragonBall;
    private ConstraintLayout mClPunishment;
    private TextView mTvPunishment;
    /**
     * Coins charged to change the punishment, from the last successful getPunishPrice reply;
     * optInt makes it 0 when the reply lacks the field.
     */
    private int punish_price;
    /**
     * False until a getPunishPrice reply without an error code arrives; while false,
     * changePkPunishment does not show the price.
     */
    private boolean punishPriceLoaded = false;
    private SimpleDraweeView user_sign_in;

    public void setFragmentOnActivityCreated(FragmentOnActivityCreated fragmentOnActivityCreated) {
        this.fragmentOnActivityCreated = fragmentOnActivityCreated;
    }

    /**
     * Also registers this fragment on the helper. The argument is dereferenced at once, so passing
     * null throws a NullPointerException.
     */
    public void setBaseRoomHelper(BaseRoomHelper mBaseRoomHelper) {
        this.mBaseRoomHelper = mBaseRoomHelper;
        mBaseRoomHelper.setPkRoomHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated only on the first call; later calls reuse the same tree and the views already
        // bound from it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pk_room, container, false);
        }
        // A view can have only one parent, so the cached root is detached from its previous
        // container before it is returned to be attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: the flag and callback come first, then initView binds the views, and
        // only after that can showFireWarAnimation use the flame view that initView found.
        onActivityCreated = true;
        if (fragmentOnActivityCreated != null) {
            fragmentOnActivityCreated.onActivityCreated();
        }
        initView();
        initWebp();
        showFireWarAnimation();
    }

    private void initWebp() {
    }

    /**
     * Binds every view from rootView and wires the click and touch listeners. It then sizes the
     * video areas, starts the sign-in image, requests the punishment price and sets the
     * half-and-half score bar. restBlood has to come after mBlood is bound, because it resizes the
     * bar only when the view exists.
     */
    private void initView() {
        mUser_1 = (ImageView) rootView.findViewById(R.id.fragment_send_gift_1);  //加载礼物榜图标
        mUser_2 = (ImageView) rootView.findViewById(R.id.fragment_send_gift_2);
        mUser_3 = (ImageView) rootView.findViewById(R.id.fragment_send_gift_3);
        mBlood = (ImageView) rootView.findViewById(R.id.fragment_blood);            //血条
        mScore = (TextView) rootView.findViewById(R.id.fragment_score);             //pk分数（左）
        mGiftMvp = (ImageView) rootView.findViewById(R.id.fragment_send_gift_mvp);  //左边mvp
        mGifFirst = (TextView) rootView.findViewById(R.id.fragment_send_gift_first);//赠送最多的TextView
        mMyPkStarView = (PKStarView) rootView.findViewById(R.id.mypkstarview);

        mPkGiftMvp = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_mvp);  //右边PKmvp
        mPkGifFirst = (TextView) rootView.findViewById(R.id.fragment_pk_send_gift);      //赠送最多的TextView(PK)

        pkAnimationView = (PKAnimationView) rootView.findViewById(R.id.pk_animation_view);

        mSdvFireWar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_pk_fire_war);    //血条上火焰

        mPkUser_1 = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_1);     //头像PK
        mPkUser_2 = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_2);
        mPkUser_3 = (ImageView) rootView.findViewById(R.id.fragment_pk_send_gift_3);
        mPkBlood = (ImageView) rootView.findViewById(R.id.fragment_pk_blood);             //血条
        mPkScore = (TextView) rootView.findViewById(R.id.fragment_pk_score);              //PK分数（右）
        mUserPkStarView = (PKStarView)rootView.findViewById(R.id.userpkstarview);         //加载星星

        mPkLiveBg = rootView.findViewById(R.id.fragment_pk_live_bg);
        mLiveBg = rootView.findViewById(R.id.fragment_live_bg);                            //左上角直播视频
        mResultLeft = (ImageView) rootView.findViewById(R.id.fragment_result_left);
        mResultRight = (ImageView) rootView.findViewById(R.id.fragment_result_right);

        mCountDownText = (TextView) rootView.findViewById(R.id.fragment_count_down_time_title);
        mCountDownTime = (Chronometer) rootView.findViewById(R.id.fragment_count_down_time);

        mPkAwardIcon = (SimpleDraweeView) rootView.findViewById(R.id.fragment_award);
        mPkAwardAni = (SimpleDraweeView) rootView.findViewById(R.id.fragement_award_ani);
        mPkAwardLeft = (TextView) rootView.findViewById(R.id.fragment_award_left);
        mPkAwardRight = (TextView) rootView.findViewById(R.id.fragment_award_right);
        mPkAwardIconLeft = (SimpleDraweeView) rootView.findViewById(R.id.fragment_award_left_icon);
        mPkAwardIconRight = (SimpleDraweeView) rootView.findViewById(R.id.fragment_award_right_icon);
        user_sign_in = (SimpleDraweeView)rootView.findViewById(R.id.user_sign_in);

        mPkType = (ImageView) rootView.findViewById(R.id.fragment_pk_status);
        dragonBall = rootView.findViewById(R.id.dragonBall);
        // The dragon ball opens its help dialog directly and does not go through onClick.
        dragonBall.setOnClickListener(v -> new DragonBallHelpDialog(getContext()).show());
        //惩罚
        mClPunishment = rootView.findViewById(R.id.cl_punishment);
        // Hidden until showPkType sees a PK type other than 0, 1 or 2 that has punishment text.
        mClPunishment.setVisibility(View.GONE);
        mTvPunishment = rootView.findViewById(R.id.tv_punishment);

        // The award animation, all six avatar views and the punishment panel share onClick, which
        // dispatches on the view id.
        mPkAwardAni.setOnClickListener(this);

        mUser_1.setOnClickListener(this);
        mUser_2.setOnClickListener(this);
        mUser_3.setOnClickListener(this);
        mPkUser_1.setOnClickListener(this);
        mPkUser_2.setOnClickListener(this);
        mPkUser_3.setOnClickListener(this);
        mClPunishment.setOnClickListener(this);

        // Creates the watch-time dialog and its listeners; it needs rootView, which onCreateView
        // has already set.
        initWathPrize();

        // Records on the hosting room activity which video area was touched last: 1 for mLiveBg, 2
        // for mPkLiveBg. Returning false leaves the touch unconsumed, so the other handlers of the
        // event still receive it.
        mLiveBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getActivity()).setPkClick(1);
                }
                return false;
            }
        });

        mPkLiveBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getActivity()).setPkClick(2);
                }
                return false;
            }
        });
        // The left video area and the PK animation view get the same top margin and height.
        setViewBgHeight(mLiveBg);
        setViewBgHeight(pkAnimationView);
        initSignIn();
        getPunishPrice();
        restBlood();
    }

    /**
     * 设置视频View的高度
     *
     * @param view
     */
    private void setViewBgHeight(View view) {
        // The cast requires the view to sit in a ConstraintLayout. The height is 0.9 of the screen
        // width; for example, a 1080 px wide screen gives 972 px.
        ConstraintLayout.LayoutParams tempParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The status bar height is added only on KitKat and later, and from Lollipop on only
            // when OtherUtils.hasNotchScreen reports a notch; in every other case the top margin
            // is the fixed 78 dp.
            int height = ScreenUtil.getStatusBarHeight(getActivity());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !OtherUtils.hasNotchScreen(getActivity())) {
                height = 0;
            }
            tempParams.topMargin = ScreenUtil.dip2px(78.0f) + height;
        } else {
            tempParams.topMargin = ScreenUtil.dip2px(78.0f);
        }
        tempParams.height = (int) (OtherUtils.getScreenWidth(getActivity()) * 0.9f);
        view.setLayoutParams(tempParams);
    }

    private void showFireWarAnimation() {
        // A res URI with the drawable id as its path lets Fresco load the local animated drawable.
        // The previous controller is handed to the builder for reuse.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.pk_fireworks)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(mSdvFireWar.getController())
                .build();
        mSdvFireWar.setController(controller);
    }

    /**
     * 火焰跟随血条末端移动
     *
     */
    private void moveFireWar() {

        // Places the flame at the end of the left score bar: the 66 dp flame is centred on
        // mLastBloodith and then shifted 7 dp right. For example, if dpToPx returns 198 for 66 and
        // 21 for 7, a 522 px bar puts the flame at 522 − 99 + 21 = 444 px.
        if (mSdvFireWar == null || getActivity() == null) {
            return;
        }
        mSdvFireWar.setTranslationX(mLastBloodith - (OtherUtils.dpToPx(66) / 2.0f) + OtherUtils.dpToPx(7));
    }

    private void showPkType(PKInfo mPkInfo) {
        // A PK type of 0, or no info at all, hides both the type badge and the punishment panel.
        if (mPkInfo == null || mPkInfo.getPk_type() == 0) {
            mPkType.setVisibility(View.GONE);
            mClPunishment.setVisibility(View.GONE);   //惩罚
            return;
        }
        mPkType.setVisibility(View.VISIBLE);
        if (mPkInfo.getPk_type() == 1) {              //加载好友
            mPkType.setImageResource(R.drawable.haoyou);
            mClPunishment.setVisibility(View.GONE);   //惩罚
        } else if (mPkInfo.getPk_type() == 2) {          //加载随机
            mPkType.setImageResource(R.drawable.suiji);
            mClPunishment.setVisibility(View.GONE);   //惩罚
        } else {
            // Any type other than 0, 1 or 2 takes this branch. Only here can the punishment panel
            // show, and only when punishment text exists.
            mPkType.setImageResource(R.drawable.hudong);
            if (!TextUtils.isEmpty(mPkInfo.getPk_punishment())) {
                mClPunishment.setVisibility(View.VISIBLE);     //惩罚
            } else {
                mClPunishment.setVisibility(View.GONE);        //惩罚
            }
        }
    }

    /**
     * 换惩罚文字
     * @param mPkInfo
     */
    public void udPkPunishmentData(PKInfo mPkInfo){
        // Only writes the text. Whether the panel is visible is decided by showPkType, which
        // updateRoomInfo calls only while no PK state is stored.
        if (getActivity() == null) {
            return;
        }
        if (mPkInfo == null || mPkInfo.getRoomid() == null || RoomController.getInstance().getRoomManager() == null) {
            return;
        }
        mTvPunishment.setText(mPkInfo.getPk_punishment());
    }

    /**
     * @param mPkInfo 更新pk信息
     */

    public void updateRoomInfo(PKInfo mPkInfo) {
        // Main update path for a running match, which returns early without an activity, a room id
        // or a room manager. Otherwise it sets the punishment text, and on the first update of a
        // match also the title and type. It then sets the reward views, the left avatars, both
        // scores, the left bar width and the right avatars, stores the state and restarts the
        // countdown from pk_time.
        if (getActivity() == null) {
            return;
        }
        if (mPkInfo == null || mPkInfo.getRoomid() == null || RoomController.getInstance().getRoomManager() == null) {
            return;
        }

        udPkPunishmentData(mPkInfo);
        //第一次加载pk时更新标题和pk类型
        if (this.mPKInfo == null) {
            // The stage sets the title once per match: the punishment stage shows the punishment
            // title, and any other stage shows the countdown title.
            updateCountDownTimeInfo(mPkInfo.getPkStageEnum() == PKInfo.PKStageEnum.PUNISH);  //标题的title
            showPkType(mPkInfo);
        }

        updatePkAward(mPkInfo);

        stAvatars(mPkInfo.getInfo1().getAvatars());
        mScore.setText(String.format(getResources().getString(R.string.pk_left_score), String.valueOf(mPkInfo.getInfo1().getScore())));
        mPkScore.setText(String.format(getResources().getString(R.string.pk_rightt_score), String.valueOf(mPkInfo.getInfo2().getScore())));

        // roomLength is the full bar width, the screen minus 12 dp. burnNum (80 dp) is held back
        // so the leading bar never fills the whole width. The example used below is density 3 on a
        // 1080 px screen, giving roomLength 1044 and burnNum 240.
        int roomLength = OtherUtils.getScreenWidth(getActivity()) - OtherUtils.dpToPx(12);//左右的边距
        int burnNum = OtherUtils.dpToPx(80);
        //myscore > pkScore
        if (mPkInfo.getInfo1().getScore() > mPkInfo.getInfo2().getScore()) {//获取分数后左出现血条,（左胜利）

            // Here weight is above 0.5. Scores 300 to 100 give 0.75, so width = 522 + (1044 − 240)
            // × 0.25 = 723. With the other side at 0, weight is 1 and width is 924, leaving 120
            // px, the same 40 dp floor the losing branch uses.
            double weight = calcuateWinerWeight(mPkInfo.getInfo1().getScore(), mPkInfo.getInfo2().getScore());
            int width = roomLength / 2 + (int) ((roomLength - burnNum) * (weight - 0.5));

            ViewGroup.LayoutParams p = mBlood.getLayoutParams();
            p.width = width;
            mBlood.setScaleType(ImageView.ScaleType.FIT_XY);
            mBlood.setLayoutParams(p);

            setBloodAnimate(width);

        } else if (mPkInfo.getInfo1().getScore() < mPkInfo.getInfo2().getScore()) {   //pkScore > myscore

            // The arguments are passed in reverse, so weight is info1 / info2, which is below 1
            // because info1 is behind. The width runs from 40dp (info1 at 0) up to just under
            // half. At density 3 with roomLength 1044, scores 100 to 300 give 120 + (522 − 120) /
            // 3 = 254.
            double weight = calcuateLoseWeight(mPkInfo.getInfo2().getScore(), mPkInfo.getInfo1().getScore());

            int width = 0;
            width = OtherUtils.dpToPx(40) + (int) ((roomLength / 2 - OtherUtils.dpToPx(40)) * weight);
            ViewGroup.LayoutParams p1 = mBlood.getLayoutParams();
            p1.width = width;
            mBlood.setLayoutParams(p1);
            mBlood.setScaleType(ImageView.ScaleType.MATRIX);

            setBloodAnimate(width);

        } else {

            // Equal scores land here, including 0 to 0, so neither weight method runs when both
            // scores are zero and no division by zero occurs.
            double weight = 0.5f;//默认画布的一半

            int width = (int) (roomLength * weight);
            ViewGroup.LayoutParams p = mBlood.getLayoutParams();
            p.width = width;
            mBlood.setLayoutParams(p);
            setBloodAnimate(width);
        }
        stPkAvatars(mPkInfo.getInfo2().getAvatars());   //pk头像

        // Stored before the countdown restarts; later avatar clicks and showPkResultView read this
        // copy.
        this.mPKInfo = mPkInfo;
        // Each update restarts the count, so pk_time is read as the seconds left at the moment of
        // this update.
        setCountDownTimeStart(mPKInfo.getPk_time());//倒计时的处理
    }

    /**
     * 更新pk星星的数量
     * @param mPkInfo
     */
    public void updatePkStarNumber(PKInfo mPkInfo){
        // Sets the star count for each side separately and skips a side whose info or user is
        // missing. It needs the same activity, room id and manager checks as updateRoomInfo, and
        // bound star views.
        if (getActivity() == null) {
            return;
        }
        if (mPkInfo == null || mPkInfo.getRoomid() == null || RoomController.getInstance().getRoomManager() == null) {
            return;
        }

        if (mMyPkStarView == null || mUserPkStarView == null ) {
            return;
        }

        if (mPkInfo.getInfo1() != null && mPkInfo.getInfo1().getUser() != null) {
            mMyPkStarView.setStarNumber(mPkInfo.getInfo1().getUser().getPk_level_star());
        }
        if (mPkInfo.getInfo2() != null && mPkInfo.getInfo2().getUser() != null) {
            mUserPkStarView.setStarNumber(mPkInfo.getInfo2().getUser().getPk_level_star());
        }
    }

    private double calcuateWinerWeight(long score1, long score2) {

        // Returns score1's share of the total; the 1.0 makes the division floating point. For
        // example, 300 and 100 give 0.75. updateRoomInfo calls it only when score1 is larger, so
        // with non-negative scores the total is positive.
        return score1 / (score1 + score2 * 1.0);
    }

    /**
     * 计算失败画布比例
     *
     * @param score1
     * @param score2
     * @return
     */
    private double calcuateLoseWeight(long score1, long score2) {

        // The 1.0 forces floating-point division. score1 is the divisor, and the caller's branch
        // only runs when that argument is the larger score, so it is non-zero for non-negative
        // scores.
        return score2 / (score1 * 1.0);
    }

    /**
     * 默认界面时半半
     */
    private void restBlood() {
        // Resets the left bar to half of roomLength and records that width, so the next
        // moveFireWar places the flame in the middle; it does not move the flame itself. For
        // example, roomLength 1044 gives 522.
        if (getActivity() != null) {
            int roomLength = OtherUtils.getScreenWidth(getActivity()) - OtherUtils.dpToPx(12);//左右的边距
            int width = (int) (roomLength * 0.5f);//默认宽度

            if (mBlood != null) {
                ViewGroup.LayoutParams p2 = mBlood.getLayoutParams();
                if (p2 != null) {
                    p2.width = width;   //重新渲染控件
                    mBlood.setLayoutParams(p2);
                }
            }
            mLastBloodith = width;
        }
    }

    /**
     * Left bar width in pixels as last set. moveFireWar reads it, so it must be updated before the
     * flame moves.
     */
    private int mLastBloodith;


    /**
     * Stores the new width first and then moves the flame to it; calling moveFireWar first would
     * leave the flame at the old width.
     */
    private void setBloodAnimate(int newWidth) {//记录血条宽度并移动火焰

        if (mLastBloodith != newWidth) {
            mLastBloodith = newWidth;

        }
        moveFireWar();
    }

    /**
     * Fills the three left avatar slots from the first three list entries, in list order. Each
     * view's tag holds the URL last loaded into it, so an unchanged URL is not loaded again. A
     * null or empty list, or a missing entry, shows the default round image and clears the tag to
     * an empty string, so the next real URL loads.
     */
    private void stAvatars(List<PKInfo.InfoBean.UserBean> avatars) {

        if (avatars == null || avatars.isEmpty()) {
            mUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
            mUser_1.setTag("");
            mUser_2.setTag("");
            mUser_3.setTag("");

        } else {
            if (avatars.size() > 0) {
                if (!avatars.get(0).getAvatar().equals(mUser_1.getTag())) {
                    OtherUtils.glideLoadCircleImage(avatars.get(0).getAvatar(), mUser_1, getActivity());
                    mUser_1.setTag(avatars.get(0).getAvatar());
                }
            } else {
                mUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
                mUser_1.setTag("");
            }

            if (avatars.size() > 1) {
                if (!avatars.get(1).getAvatar().equals(mUser_2.getTag())) {
                    OtherUtils.glideLoadCircleImage(avatars.get(1).getAvatar(), mUser_2, getActivity());
                    mUser_2.setTag(avatars.get(1).getAvatar());
                }
            } else {
                mUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
                mUser_2.setTag("");
            }

            if (avatars.size() > 2) {
                if (!avatars.get(2).getAvatar().equals(mUser_3.getTag())) {
                    OtherUtils.glideLoadCircleImage(avatars.get(2).getAvatar(), mUser_3, getActivity());
                    mUser_3.setTag(avatars.get(2).getAvatar());
                }
            } else {
                mUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
                mUser_3.setTag("");
            }
        }
    }

    /**
     * Same slot logic as stAvatars, applied to the opponent's three avatar views.
     */
    private void stPkAvatars(List<PKInfo.InfoBean.UserBean> avatars) {

        if (avatars == null || avatars.isEmpty()) {
            mPkUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
            mPkUser_1.setTag("");
            mPkUser_2.setTag("");
            mPkUser_3.setTag("");

        } else {
            if (avatars.size() > 0) {
                if (!avatars.get(0).getAvatar().equals(mPkUser_1.getTag())) {
                    OtherUtils.glideLoadCircleImage(avatars.get(0).getAvatar(), mPkUser_1, getActivity());
                    mPkUser_1.setTag(avatars.get(0).getAvatar());
                }
            } else {
                mPkUser_1.setImageResource(R.drawable.shouye_morentupian_yuan);
                mPkUser_1.setTag("");
            }

            if (avatars.size() > 1) {
                if (!avatars.get(1).getAvatar().equals(mPkUser_2.getTag())) {
                    OtherUtils.glideLoadCircleImage(avatars.get(1).getAvatar(), mPkUser_2, getActivity());
                    mPkUser_2.setTag(avatars.get(1).getAvatar());
                }
            } else {
                mPkUser_2.setImageResource(R.drawable.shouye_morentupian_yuan);
                mPkUser_2.setTag("");
            }

            if (avatars.size() > 2) {
                if (!avatars.get(2).getAvatar().equals(mPkUser_3.getTag())) {
                    OtherUtils.glideLoadCircleImage(avatars.get(2).getAvatar(), mPkUser_3, getActivity());
                    mPkUser_3.setTag(avatars.get(2).getAvatar());
                }
            } else {
                mPkUser_3.setImageResource(R.drawable.shouye_morentupian_yuan);
                mPkUser_3.setTag("");
            }
        }
    }

    /**
     * Opens the user popup for the left side's user, hiding the keyboard first. It does nothing
     * while no PK state, user or presenter is available.
     */
    public void clickImage() {//调用userinfo vip 礼物数

        if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getUser() != null && mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null) {
            PKInfo.InfoBean.UserBean userBean = mPKInfo.getInfo1().getUser();
            hideInputMethod();
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(userBean.getUid(), userBean.getAvatar(), userBean.getNickname());
        }
    }

    /**
     * Works like clickImage for the right side's user, and also passes true and "pk" to the popup.
     */
    public void clickPkImage() {
        if (mPKInfo != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getUser() != null && mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null) {
            PKInfo.InfoBean.UserBean userBean = mPKInfo.getInfo2().getUser();
            hideInputMethod();
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(userBean.getUid(), userBean.getAvatar(), userBean.getNickname(), true, "pk");
        }
    }

    /**
     * Each link of the chain is null-checked, so this does nothing until the presenter and its
     * input dialog exist.
     */
    private void hideInputMethod() {//收起键盘
        if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null && mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper() != null && mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getInputTextMsgDialog() != null) {
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().getInputTextMsgDialog().hideInputMethod();
        }
    }

    /**
     *
     * @param isReBeauty:是否重置美颜
     */
    private void pkEndWithResetBeauty(boolean isReBeauty) {
        // Returns every PK view and field to the idle state. Clearing mPKInfo and setting
        // isFirstCountDown makes the next updateRoomInfo act as a first update, and clearing the
        // avatar tags makes all six avatars reload. The MVP markers go back to the plain labels.
        // Each view is null-checked, so the method can run even when initView has not bound them.
        // When isReBeauty is true, stickers are turned off and the current effect path is applied
        // again.
        if (mCountDownTime != null) {
            mCountDownTime.stop();
        }

        mPKInfo = null;
        isFirstCountDown = true;

        // restBlood sets the half width but does not move the flame; the flame view is hidden
        // further down instead.
        restBlood();

        mCountDownBase = 0;

        if (mResultLeft != null) {
            mResultLeft.setVisibility(View.GONE);
        }
        if (mResultRight != null) {
            mResultRight.setVisibility(View.GONE);
        }

        if (mUser_1 != null) {
            mUser_1.setTag("");
        }
        if (mUser_2 != null) {
            mUser_2.setTag("");
        }
        if (mUser_3 != null) {
            mUser_3.setTag("");
        }

        if (mPkUser_1 != null) {
            mPkUser_1.setTag("");
        }
        if (mPkUser_2 != null) {
            mPkUser_2.setTag("");
        }
        if (mPkUser_3 != null) {
            mPkUser_3.setTag("");
        }
        //默认pk奖励图标、名称隐藏
        if (mPkAwardLeft != null) {
            mPkAwardLeft.setVisibility(View.GONE);
        }
        if (mPkAwardRight != null) {
            mPkAwardRight.setVisibility(View.GONE);
        }
        if (mPkAwardIconLeft != null) {
            mPkAwardIconLeft.setVisibility(View.GONE);
        }
        if (mPkAwardIconRight != null) {
            mPkAwardIconRight.setVisibility(View.GONE);
        }
        if (mPkAwardIcon != null) {
            mPkAwardIcon.setVisibility(View.GONE);
        }
        if (mPkAwardAni != null) {
            mPkAwardAni.setVisibility(View.GONE);
        }

        if (mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null) {
            // Closes any user popup opened from the PK avatars or headers.
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().hideUserInfoPopWindow();//隐藏用户信息窗口
        }

        if (mCountDownText != null) {
            mCountDownText.setText("");
        }
        if (mScore != null)
            mScore.setText("");
        if (mPkScore != null)
            mPkScore.setText("");
        if (mPkType != null)
            mPkType.setVisibility(View.GONE);

        if (mGiftMvp != null) {
            mGiftMvp.setVisibility(View.GONE);
        }
        if (mGifFirst != null) {
            mGifFirst.setVisibility(View.VISIBLE);
        }
        if (mPkGiftMvp != null) {
            mPkGiftMvp.setVisibility(View.GONE);
        }
        if (mPkGifFirst != null) {
            mPkGifFirst.setVisibility(View.VISIBLE);
        }

        if (mSdvFireWar != null) {
            mSdvFireWar.setVisibility(View.GONE);
        }

        setCacheWinUid("");

        if (mTvPunishment != null) {
            mTvPunishment.setText("");
        }

        if (mClPunishment != null) {
            mClPunishment.setVisibility(View.GONE);   //惩罚
        }

        if (isReBeauty){
            WTBeautyApiManager.setStickerEnable(false);
            VideoEffectHelper.getInstance().setSticker(VideoEffectHelper.current_effect_path);
        }
    }

    /**
     * Ends the match and also resets the beauty stickers; onDestroy uses this form.
     */
    public void pkEnd() {
        pkEndWithResetBeauty(true);
    }

    /**
     * Clears the views the same way but leaves the current sticker untouched.
     */
    public void pkResetViews() {
        pkEndWithResetBeauty(false);
    }

    /**
     * @param isPunish 更新标题的title
     */

    public void updateCountDownTimeInfo(boolean isPunish) {
        // The punishment stage shows the punishment title and every other call shows the countdown
        // title; updateRoomInfo calls this only on the first update of a match.
        if (mCountDownText != null) {
            mCountDownText.setText(isPunish ? "惩罚中" : "倒计时");
        }
    }

    /**
     * @param countDownTime  设置计时器
     */
    public void setCountDownTimeStart(long countDownTime) {
        // Restarts the countdown display from countDownTime seconds. The chronometer base is reset
        // only on the first count of a match, but mCountDownBase is reset on every call. The tick
        // text is computed from mCountDownBase, so each call restarts the count from the full
        // value, and each call also replaces the tick listener.
        if (mCountDownTime == null) {
            return;
        }
        if (isFirstCountDown) {
            long time = SystemClock.elapsedRealtime();
            mCountDownTime.setBase(time);
            mCountDownBase = time;
        } else {
            mCountDownBase = SystemClock.elapsedRealtime();
        }

        mCountDownTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Computes the whole seconds left. Each timestamp is truncated to seconds before
                // subtracting, so the elapsed count can differ by one from the exact gap. For
                // example, countDownTime 300 checked 65 s later gives 235, which splits into hour
                // 0, min 3 and sec 55, shown as 03:55.
                long time = countDownTime - ((SystemClock.elapsedRealtime() / 1000) - (mCountDownBase / 1000));
                // Hours are split off for the stop check, but only minutes and seconds go into the
                // text.
                int hour = (int) (time / 3600);
                long remainingTime = time - hour * 3600;
                // The cast binds before the division, so this is an integer division of the
                // remaining seconds.
                int min = (int) remainingTime / 60;
                remainingTime = remainingTime - min * 60;
                int sec = (int) (remainingTime);
                String countTime = (min < 10 ? "0" + min : min + "") + ":" + (sec < 10 ? "0" + sec : sec + "");
                mCountDownTime.setText(countTime);
                // A negative part means time ran out between ticks. For example, time −3 gives
                // hour 0, min 0 and sec −3, so the display is pinned to 00:00, the chronometer
                // stops and the next setCountDownTimeStart resets its base.
                if ((hour == 0 && min == 0 && sec == 0) || hour < 0 || min < 0 || sec < 0) {
                    mCountDownTime.setText("00:00");
                    mCountDownTime.stop();
                    isFirstCountDown = true;
                } else {
                    // Marks the count as under way, so a later setCountDownTimeStart keeps the
                    // chronometer base.
                    isFirstCountDown = false;
                }
            }
        });
        mCountDownTime.start();
    }

    /**
     * @param winUid 设置胜利结果,胜利uid，0是 都不成功
     */
    public void showPkResultView(String winUid) {
        //设置胜利失败的标识
        mResultLeft.setVisibility(View.VISIBLE);
        mResultRight.setVisibility(View.VISIBLE);
        // Shows win and lose badges on both sides. "0" is a draw, with the lose image on both
        // sides. A winUid equal to this room's id counts as a left win, and any other value, null
        // included, as a right win. Stickers are applied only on the anchor's device. For a draw
        // or a loss they apply only when the stored PK type is not 3, and a loss with type 3 or no
        // stored state turns stickers off regardless of role. The type checks read mPKInfo, which
        // pkEnd clears.
        if ("0".equals(winUid)) {
            //平局动画
            if (mPKInfo != null && mPKInfo.getPk_type() != 3 && RoomController.getInstance().isAnchor()) {
                VideoEffectHelper.getInstance().setSticker(FAILURE_EFFECTS_TYPE);
            }

            mResultLeft.setImageResource(R.drawable.shibai);
            mResultRight.setImageResource(R.drawable.shibai);

        } else if (winUid != null && winUid.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            //胜利动画
            if (RoomController.getInstance().isAnchor()) {
                VideoEffectHelper.getInstance().setSticker(VICTORY_EFFECTS_TYPE);
            }

            mResultLeft.setImageResource(R.drawable.shengli);
            mResultRight.setImageResource(R.drawable.shibai);
            //左边mvp
            mGiftMvp.setVisibility(View.VISIBLE);
            mGifFirst.setVisibility(View.GONE);
            //右边mvp
            mPkGiftMvp.setVisibility(View.GONE);
            mPkGifFirst.setVisibility(View.VISIBLE);

        } else {
            if (mPKInfo != null && mPKInfo.getPk_type() != 3) {
                if (RoomController.getInstance().isAnchor()) {
                    VideoEffectHelper.getInstance().setSticker(FAILURE_EFFECTS_TYPE);
                }
            }else {
                WTBeautyApiManager.setStickerEnable(false);
            }
            mResultLeft.setImageResource(R.drawable.shibai);
            mResultRight.setImageResource(R.drawable.shengli);
            //左边mvp
            mGiftMvp.setVisibility(View.GONE);
            mGifFirst.setVisibility(View.VISIBLE);
            //右边mvp
            mPkGiftMvp.setVisibility(View.VISIBLE);
            mPkGifFirst.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes both avatar rows and replaces the stored state only when both sides and their
     * users are present; the scores, bar and countdown stay as they are. Because it sets mPKInfo,
     * a later updateRoomInfo no longer counts as the first update of the match.
     */
    public void updatePkLevelAndAvatar(PKInfo pkInfo) {
        if (pkInfo != null && pkInfo.getInfo1() != null && pkInfo.getInfo1().getUser() != null && pkInfo.getInfo2() != null && pkInfo.getInfo2().getUser() != null) {
            stAvatars(pkInfo.getInfo1().getAvatars());
            stPkAvatars(pkInfo.getInfo2().getAvatars());
            this.mPKInfo = pkInfo;
        }
    }

    /**
     * Opens the popup for the left gift sender at index. The size check makes a tap on an empty
     * slot do nothing, and a tap after pkEnd has cleared mPKInfo also does nothing.
     */
    private void setAvatarClick(int index) {
        if (mPKInfo != null && mPKInfo.getInfo1() != null && mPKInfo.getInfo1().getAvatars() != null && mPKInfo.getInfo1().getAvatars().size() > index && mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null) {
            PKInfo.InfoBean.UserBean userBean = mPKInfo.getInfo1().getAvatars().get(index);
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(userBean.getUid(), userBean.getAvatar(), userBean.getNickname());
        }
    }

    /**
     * Same as setAvatarClick, for the opponent's senders.
     */
    private void setPkAvatarClick(int index) {
        if (mPKInfo != null && mPKInfo.getInfo2() != null && mPKInfo.getInfo2().getAvatars() != null && mPKInfo.getInfo2().getAvatars().size() > index && mBaseRoomHelper != null && mBaseRoomHelper.getLiveRoomPresenter() != null) {
            PKInfo.InfoBean.UserBean userBean = mPKInfo.getInfo2().getAvatars().get(index);
            mBaseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().showUserInfoPopWindow(userBean.getUid(), userBean.getAvatar(), userBean.getNickname());
        }
    }

    /**
     * Throws a NullPointerException when no room manager is set. The callers here use it inside
     * try blocks, which also catch a missing manager or a missing room state.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Ends the PK with a sticker reset whenever the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pkEnd();
    }

    /**
     * Sticker identifiers that showPkResultView hands to VideoEffectHelper.setSticker, one for a
     * loss or draw and one for a win.
     */
    private static final String FAILURE_EFFECTS_TYPE = "eyes_yanlei2_20161026122737";//失败的动态贴图
    private static final String VICTORY_EFFECTS_TYPE = "head_huangguan2_20170718184130";//胜利的动态贴图

    /**
     * Dispatches the six avatar slots, the award animation and the punishment panel; the other
     * clickable views use their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_send_gift_1:
                setAvatarClick(0);
                break;
            case R.id.fragment_send_gift_2:
                setAvatarClick(1);
                break;
            case R.id.fragment_send_gift_3:
                setAvatarClick(2);
                break;
            case R.id.fragment_pk_send_gift_1:
                setPkAvatarClick(0);
                break;
            case R.id.fragment_pk_send_gift_2:
                setPkAvatarClick(1);
                break;
            case R.id.fragment_pk_send_gift_3:
                setPkAvatarClick(2);
                break;
            case R.id.fragement_award_ani:
                clickPkAward();
                break;
            case R.id.cl_punishment:   //更换惩罚
                changePkPunishment();
                break;
        }
    }

    /**
     * Lets the user pay to change the punishment text. Nothing happens while no PK state is
     * stored; otherwise the user confirms the price and the PK id is posted.
     */
    private void changePkPunishment() {

        if (mPKInfo != null) {
            // The punishment can be changed only in the PK stage. The price shown is the last
            // value fetched by getPunishPrice; until a reply arrives, the price is requested again.
            if (mPKInfo.getPkStageEnum() == PKInfo.PKStageEnum.PK) {
                //PK阶段才可以更换
                if (!punishPriceLoaded) {
                    getPunishPrice();
                    // The toast shows at once while the new price request is in flight, so the
                    // user has to tap again after the request succeeds.
                    ToastUtils.getInstance().showToast("获取价格失败，请稍后重试");
                    return;
                }

                // The message is HTML so the price shows in colour; %d takes the int price.
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview_no_cancel).setTitle("更换提示")
                        .setText(String.format("更换惩罚需扣除<font color='#FF5353'>%d</font>金币", punish_price), true)
                        .setShowRightTopIcon(true)
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // The PK may have ended while the popup was open, so the stored
                                // state is checked again at click time.
                                if (mPKInfo == null) {
                                    return;
                                }
                                String pkid = mPKInfo.getPk_id();
                                Map<String, String> params = new HashMap<>();
                                params.put("pk_id", pkid);
                                String url = ApiUtils.pkChangeText();
                                // The reply is only checked for errors; this handler updates no
                                // view.
                                NormalPostRequest normalPostRequest = new NormalPostRequest(url, response -> MySingleton.showErrorCode(getContext(), response), error -> MySingleton.showVolleyError(getContext(), error), params);
                                // Uses a 5 s timeout with up to 3 retries, so Volley can send the
                                // POST again after a timeout.
                                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                            }
                        })
                        .show(getContext());
            } else {
                ToastUtils.getInstance().showToast("惩罚阶段无法更换");
            }
        }
    }

    /**
     * Stage "1" shows the reward icon when a picture exists and shows the flame. Stage "2" hides
     * both, then either offers the claimable reward animation or labels the winning side with the
     * reward. Any other stage changes nothing.
     */
    public void updatePkAward(PKInfo pkInfo) {
        if (pkInfo == null) {
            return;
        }

        if ("1".equals(pkInfo.getStage())) {
            //pk开始的时候展示
            if (TextUtils.isEmpty(pkInfo.getBonus_pic())) {
                mPkAwardIcon.setVisibility(View.GONE);
            } else {
                mPkAwardIcon.setVisibility(View.VISIBLE);
                mPkAwardIcon.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
            }
            mSdvFireWar.setVisibility(View.VISIBLE);

        } else if ("2".equals(pkInfo.getStage())) {
            //其他时候隐藏
            mPkAwardIcon.setVisibility(View.GONE);
            mSdvFireWar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pkInfo.getBonus_pic()) && TextUtils.isEmpty(pkInfo.getBonus_text())) {
                // The visibility check stops repeated stage-2 updates from reloading and
                // restarting the animation once it is showing.
                if(mPkAwardAni.getVisibility() != View.VISIBLE) {
                    mPkAwardAni.setVisibility(View.VISIBLE);
                    mPkAwardAni.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    // This controller replaces the image set just above with an auto-playing one
                    // built from the asset host plus the raw picture path.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(ApiUtils.getAssetHost() + pkInfo.getBonus_pic()))
                            .setAutoPlayAnimations(true)
                            .setOldController(mPkAwardAni.getController())
                            .build();
                    mPkAwardAni.setController(draweeController);

                    Animation bigAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_gift_show);
                    mPkAwardAni.startAnimation(bigAnimation);
                }
            } else if (!TextUtils.isEmpty(pkInfo.getBonus_pic()) && !TextUtils.isEmpty(pkInfo.getBonus_text())) {
                mPkAwardAni.setVisibility(View.GONE);
                String winUid = pkInfo.getWin_uid();
                if ("0".equals(winUid)) {//平局
                    mPkAwardLeft.setVisibility(View.GONE);
                    mPkAwardIconLeft.setVisibility(View.GONE);
                    mPkAwardRight.setVisibility(View.GONE);
                    mPkAwardIconRight.setVisibility(View.GONE);
                } else if (winUid != null && winUid.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                    //pk成功
                    mPkAwardLeft.setText(pkInfo.getBonus_text());
                    mPkAwardIconLeft.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    mPkAwardLeft.setVisibility(View.VISIBLE);
                    mPkAwardIconLeft.setVisibility(View.VISIBLE);
                    mPkAwardRight.setVisibility(View.GONE);
                    mPkAwardIconRight.setVisibility(View.GONE);
                } else {
                    mPkAwardRight.setText(pkInfo.getBonus_text());
                    mPkAwardIconRight.setImageURI(OtherUtils.getFileUrl(pkInfo.getBonus_pic()));
                    mPkAwardLeft.setVisibility(View.GONE);
                    mPkAwardIconLeft.setVisibility(View.GONE);
                    mPkAwardRight.setVisibility(View.VISIBLE);
                    mPkAwardIconRight.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 播放PK动画
     * @param boo
     */
    public void startPkAnimation(boolean boo) {
        // Passes the flag to the animation view; does nothing before initView has bound that view.
        if (pkAnimationView != null) {
            pkAnimationView.playAnimation(boo);
        }
    }
    /**
     * Fetches the punishment change price with a GET, since a null body makes Volley's
     * JsonObjectRequest use GET. Errors are ignored, so punishPriceLoaded stays false and
     * changePkPunishment asks again on the next tap.
     */
    private void getPunishPrice() {
        //获取更换价格
        String url = ApiUtils.getApiUserInfo("punish_price");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {

            try {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    punish_price = response.optInt("punish_price");
                    punishPriceLoaded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        // 5 s timeout with up to 3 retries, the same policy the change request uses.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    /**
     * Wires the watch-time button and dialog; it needs rootView and a context, and runs from
     * initView.
     */
    public void initWathPrize(){
        mRoomWatchTheTimeView = rootView.findViewById(R.id.room_watch_time_view);
        mRoomWatchTheTimeDialog = new RoomWatchTimeDialog(getContext());

        mRoomWatchTheTimeView.setOnClickListener(v -> {

            // Debounce example: after an accepted click at 5000 ms, a click at 5800 ms is dropped
            // (a gap of 800) and a click at 6100 ms is accepted.
            long now = System.currentTimeMillis();
            if (now - mLastClickTime > TIME_INTERVAL) {
                mLastClickTime = now;
            }else {
                return;
            }

            // A click claims the prize only with state "1" and no time left. Otherwise the dialog
            // opens with the remaining time and the button stops showing its own time.
            if (TextUtils.equals(watchClick, "1") && mRoomWatchTheTimeView.getTime() <= 0) {
                getWatchPrize();
            } else if (mRoomWatchTheTimeDialog != null) {
                mRoomWatchTheTimeView.setShowTime(false);
                mRoomWatchTheTimeDialog.show(mRoomWatchTheTimeView.getTime());
            }
        });
        // Once the button's countdown ends, the next click becomes a claim.
        mRoomWatchTheTimeView.setOnCountDownListener(() -> {
            watchClick = "1";
        });
        // The lambda's watchClick parameter shadows the field, so the field is written through
        // this. The button then restarts its countdown with the new picture, time and state, and
        // keeps its time hidden while the dialog is open.
        mRoomWatchTheTimeDialog.setOnGetWatchPrizeSucListener(((watchImg, watchTime,watchClick ) -> {
            this.watchClick = watchClick;
            mRoomWatchTheTimeView.setFirstCountDown(true);
            mRoomWatchTheTimeView.setData(watchImg, watchTime,this.watchClick);
            if (mRoomWatchTheTimeDialog.isShowing()) {
                mRoomWatchTheTimeView.setShowTime(false);
            }
        }));
        // Closing the dialog shows the time on the button again only when the state is "0".
        mRoomWatchTheTimeDialog.setOnDismissListener(dialogInterface -> {
            if (TextUtils.equals(watchClick, "0")) {
                mRoomWatchTheTimeView.setShowTime(true);
            }
        });

    }

    /**
     * Claims the watch prize. On a reply without an error code it shows the reward dialog, then
     * reads watch_img, watch_time and watch_click. If one of these is missing, getString or
     * getLong throws, and the exception is caught after the dialog has already shown, so the
     * button keeps its old data. Network errors are ignored.
     */
    private void getWatchPrize() {
        String url = ApiUtils.getWatchPrize();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        new RoomSignInDialog(getContext(), signSuccessBean).show();
                        String watchImg = response.getString("watch_img");
                        long watchTime = response.getLong("watch_time");
                        watchClick = response.getString("watch_click");
                        mRoomWatchTheTimeView.setFirstCountDown(true);
                        mRoomWatchTheTimeView.setData(watchImg, watchTime,watchClick);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public String getWatchClick() {
        return watchClick;
    }

    /**
     * Sets the watch button from room data, turning a null state into "2". Anchors and rooms
     * without a picture get no button. It uses views bound in initView, so it must run after
     * onActivityCreated.
     */
    public void initWatchThePoliteData(String watchstatusImg, long watchTime,String watchClick) {
        this.watchClick = watchClick == null ? "2" : watchClick;
        if (RoomController.getInstance().isAnchor() || TextUtils.isEmpty(watchstatusImg)) {
            mRoomWatchTheTimeView.setVisibility(View.GONE);
        } else {
            mRoomWatchTheTimeView.setData(watchstatusImg, watchTime,this.watchClick);
            mRoomWatchTheTimeView.setVisibility(View.VISIBLE);
            if (mRoomWatchTheTimeDialog.isShowing()) {
                mRoomWatchTheTimeView.setShowTime(false);
            }
        }
    }

    /**
     * Shows the animated sign-in button only when the room state flag is "1". A missing room
     * manager or room state throws inside the try, and the button is left as the layout set it.
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                user_sign_in.setVisibility(View.VISIBLE);
                AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/check-in.webp?v=80000"))
                        .setAutoPlayAnimations(true)
                        .setOldController(user_sign_in.getController())
                        .build();
                user_sign_in.setController(draweeController);
                user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        SelectDialog.Builder(getContext())
                                .setTitle("是否给Ta签到？")
                                .setMessage("签到将获取金币奖励哦~")
                                .setOnSelectedListener(new SelectDialog.OnSelectedListener() {
                                    @Override
                                    public void onSelected(int pos, boolean isDontShow) {
                                        // Position 0 closes the dialog without action; any other
                                        // position starts a sign-in without captcha fields.
                                        if (pos == 0) return;
                                        initSign("", "", "", "", "");
                                    }
                                }).build().show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Signs in for the current room. With empty captcha fields only the room id is sent. After a
     * need_captcha reply, the captcha result is added and the request is sent again through this
     * same method.
     */
    private void initSign(String cId, String cTicket, String cRand, String cRoute, String cKey) {
        String apiUrl = "";
        String toUid = "&id=" + getRoomId();
        if (!TextUtils.isEmpty(cId)) {
            // The appended query carries id, then c_id, c_route, c_key, c_ticket and c_rand, in
            // that order.
            toUid = toUid + "&c_id=" + cId + "&c_route=" + cRoute + "&c_key=" + cKey + "&c_ticket=" + cTicket + "&c_rand=" + cRand;
        }
        apiUrl = ApiUtils.getApiRoomCheckIn(toUid);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Counted as success when the reply has no status, a status of "ok", or no
                    // err_code. Success shows the reward, clears the room's sign-in flag and hides
                    // the button.
                    if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                        SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        new RoomSignInDialog(getContext(), signSuccessBean).show();
                        getRoomStateInfo().setRoom_show_check_in("0");
                        user_sign_in.setVisibility(View.GONE);
                    } else if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                        //需要验证码
                        JSONObject detailJsonObject = response.getJSONObject("err_msg_detail");
                        String captchaId = detailJsonObject.getString("id");
                        String route = detailJsonObject.getString("route");
                        String key = detailJsonObject.getString("key");

                        // The captcha listener calls initSign again with the captcha result plus
                        // the route and key from this reply, so each solved captcha leads to one
                        // more request.
                        MySingleton.getInstance().showTCaptchaDialog(getContext(), captchaId, route, key, new CaptchaListener() {
                            @Override
                            public void onSuccess(String resultId, String ticket, String randstr) {
                                initSign(resultId, ticket, randstr, route, key);
                            }
                        });
                    } else {
                        MySingleton.showErrorCode(getContext(), response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // No retries, so a timed-out sign-in is not sent a second time automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    /**
     * Claims the PK reward when the award animation is tapped, and shows the prizes only when the
     * status is ok and the prize list is not empty. Network errors are ignored and there are no
     * retries.
     */
    private void clickPkAward() {

        String url = ApiUtils.getApiPkGetBonus();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User_Vip_Gift gift = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                        if ("ok".equalsIgnoreCase(gift.getStatus())) {
                            List<PrizeBean> prizes = gift.getPrize();
                            if (prizes != null && !prizes.isEmpty()) {
                                new ReceiveRewardDialog(getActivity(), prizes).show();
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

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
    /**
     * Used to build the sign-in query; throws a NullPointerException when no room manager is set.
     */
    private String getRoomId(){
        return RoomController.getInstance().getRoomManager().getRoomId();
    }
    public DragonBall2 getDragonBall() {
        return dragonBall;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
