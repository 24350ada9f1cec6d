/*
 * Drives the top bar of a live room: host header, audience strip, top-three fan avatars, fan club
 * badge, area and hourly rank chips, check-in button, watch-time reward and the anchor's PK invite
 * and matching controls. initView binds the views, then initData fills them from the RoomStateInfo
 * held by the RoomController singleton and fires the Volley requests whose callbacks update the
 * views. Pushed events enter through public methods such as refreshUserList, roomUpdate,
 * handleInvitePk and updateInvitePkTime, and several of them return early while PkRoomHelper
 * reports PK mode. RoomStateInfo is both read and written here, so values cached into it survive
 * switching between PK and live layouts. Paging and pushed refreshes share the isLoading flag and
 * the page counter.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.HorizontalFadingRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.HeartData;
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Wish;
import com.pelvonor.chat.model.event.UpdatefansClubNameEvent;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.widget.callback.LiveAudienceDiffCallback;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupAnchorDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupCreateDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.modules.room.widgets.RoomWatchTheTimeView;
import com.pelvonor.chat.modules.room.widgets.RoomWatchTimeDialog;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FontsUtil;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies its layout through getLayoutId and binds everything in initView; every view field used
 * by the other methods is null until initView has run. It is the audience adapter's click listener
 * and the click listener for most of the bar's buttons, all routed through one switch on the view
 * id.
 */
public class RoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {

    /**
     * The only message code MyHandler acts on; refreshUserList posts it with the parsed member
     * list in the bundle under "data".
     */
    private static final int MESSAGE_WHAT_REFRESH_USER_LIST = 1000;
    /**
     * These strings match the club_data state values that initFansGroup and refreshReviewClub
     * compare as literals: "1" approved, "-1" rejected, "0" under review.
     */
    public final static String REVIEW_PASS = "1";
    public final static String REVIEW_FAIL = "-1";
    public final static String REVIEWING = "0";
    /**
     * PK button states written to RoomStateInfo.setPkState and accepted by updatePkImage; any
     * other int passed there leaves the icon and the matching flag unchanged.
     */
    public final static int STATUS_MATCHING = 1;
    public final static int STATUS_NORMAL = 2;
    /**
     * Used by the watch-time view's click filter: a click counts only when strictly more than 1000
     * ms have passed since the last counted one, so a click exactly 1000 ms later is dropped.
     */
    public final static long TIME_INTERVAL = 1000; //2次点击之间的间隔时间
    /**
     * A pushed audience list is applied only when the user's last scroll of the strip is more than
     * 5000 ms old, so an update does not jump the list under the user's finger.
     */
    private static final int TIME_REFRESH_SCROLL_INTERVAL = 5000;
    private SimpleDraweeView header_img_civ;
    private SimpleDraweeView header_img_ornament;
    private TextView nick_name_tv;
    private ImageView iv_vip_host;
    private TextView tv_id_host;
    private TextView tv_online_count;
    private TextView tv_all_count;
    private RecyclerView listView;
    private ConstraintLayout mPkInviteLayout;
    private ImageView mPkInviteAvatar;
    private TextView mPkInviteName;
    private TextView mPkInviteAccept;
    private LinearLayout ll_audience;
    private Button do_Fav_bt;
    private TextView textView_jifen_audience;
    private LiveRoomPresenter liveRoomPresenter;
    private ImageView iv_noble;
    private SimpleDraweeView avator_first;
    private SimpleDraweeView avator_second;
    private SimpleDraweeView avator_third;
    private SimpleDraweeView user_sign_in;
    private ImageView mTask, mPk;
    private RelativeLayout avator_first_layout;
    private RelativeLayout avator_second_layout;
    private RelativeLayout avator_third_layout;
    private TextView jifenTitle;
    private TextView live_tag_prefix;
    /**
     * Top fans in rank order, at most three; index 0, 1 and 2 back the first, second and third
     * avatar layouts and their click handlers.
     */
    private List<User> mFansRank;
    private RelativeLayout mHostAnimationLayout;
    private SimpleDraweeView mHostAvatar;
    private VoiceRoomMotionView mHostAvatarAnima;

    private View durationRankLayout;
    private View areaRankLayout;
    private TextView mAreaRankTitle;
    private TextView mAreaRankContent;
    private TextView mDurationRankContent;
    private View fansGroupLayout;
    private TextView fansGroupName;
    private TextView fansGroupCount;

    private View activityList;
    private RoomActivityList roomActivityList;

    private View liveLevelLayout;
    private TextView liveLevelFrom;
    private TextView liveLevelTo;
    private TextView liveLevelPercent;
    private ProgressBar liveLevelProgress;
    private SlotMachine slotMachine;
    private TextView tv_location;
    public RoomWatchTheTimeView mRoomWatchTheTimeView;
    public RoomWatchTimeDialog mRoomWatchTheTimeDialog;

    /**
     * Set when a load-more request starts and cleared by both its success and error callbacks;
     * while it is set, the scroll listener starts no new page and MyHandler ignores pushed lists.
     */
    private boolean isLoading = false;
    /**
     * Wall-clock time of the latest onScrolled call, compared against TIME_REFRESH_SCROLL_INTERVAL
     * in refreshUserList.
     */
    private long scroll_time = 0;
    private AudienceAdapter adapter;
    /**
     * Last audience page requested; fetchData resets it to 1 for first loads and increments it
     * before a load-more request, and MyHandler resets it after applying a pushed list.
     */
    private int page = 1;
    /**
     * Created in initView with the no-argument Handler constructor, so it is bound to the Looper
     * of the thread that runs initView; refreshUserList hands its list to it so the adapter is
     * changed on that thread.
     */
    private Handler handler;
    /**
     * The GMT+0 zone set in the constructor keeps a duration held in milliseconds from being
     * shifted by the device zone, e.g. 3,600,000 ms formats as 01:00:00.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Watch-reward state string: "2" when the server sent none, "1" once the countdown has ended
     * and a claim is allowed, and "0" is the value for which closing the reward dialog shows the
     * countdown again.
     */
    private String watchClick = "2";
    /**
     * Time of the last watch-view click that passed the TIME_INTERVAL filter.
     */
    private long mLastClickTime = 0;

    public RoomUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    @Override
    protected void initView() {
        // The handler and the fans list must exist before any public refresh method runs, which is
        // why they are created first.
        handler = new MyHandler();
        mFansRank = new ArrayList<>();
        header_img_civ = (SimpleDraweeView) findViewById(R.id.imageView_header);
        header_img_ornament = (SimpleDraweeView) findViewById(R.id.imageView_ornament);
        nick_name_tv = (TextView) findViewById(R.id.textView_nickname);
        live_tag_prefix = (TextView) findViewById(R.id.live_tag_prefix);

        iv_vip_host = (ImageView) findViewById(R.id.iv_vip_host);

        TextView tv_id_label = (TextView) findViewById(R.id.tv_id_label);
        // The label is the two string resources joined with no separator.
        tv_id_label.setText(TextUtils.concat(getResources().getString(R.string.host_id_name), getResources().getString(R.string.id_label)));

        tv_id_host = (TextView) findViewById(R.id.tv_id_host);
        // createFromAsset builds a new Typeface on each call, so the same font file is loaded once
        // for each of these four text views.
        tv_id_host.setTypeface(Typeface.createFromAsset(tv_id_host.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        tv_online_count = (TextView) findViewById(R.id.tv_online_count);
        tv_online_count.setTypeface(Typeface.createFromAsset(tv_online_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        tv_all_count = (TextView) findViewById(R.id.tv_all_count);
        tv_all_count.setTypeface(Typeface.createFromAsset(tv_all_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        jifenTitle = (TextView) findViewById(R.id.jifenTitle);
        textView_jifen_audience = (TextView) findViewById(R.id.textView_jifen_audience);
        textView_jifen_audience.setTypeface(Typeface.createFromAsset(tv_id_host.getContext().getAssets(), "DINCondensedBold.woff.ttf"));

        avator_first = (SimpleDraweeView) findViewById(R.id.room_user_fans_first_avator);
        avator_second = (SimpleDraweeView) findViewById(R.id.room_user_fans_second_avator);
        avator_third = (SimpleDraweeView) findViewById(R.id.room_user_fans_third_avator);
        user_sign_in = (SimpleDraweeView) findViewById(R.id.user_sign_in);
        mTask = (ImageView) findViewById(R.id.room_task);
        iv_noble = (ImageView) findViewById(R.id.iv_noble);
        avator_first_layout = (RelativeLayout) findViewById(R.id.room_user_fans_first);
        avator_second_layout = (RelativeLayout) findViewById(R.id.room_user_fans_second);
        avator_third_layout = (RelativeLayout) findViewById(R.id.room_user_fans_third);
        liveLevelLayout = findViewById(R.id.room_live_level_layout);
        liveLevelFrom = (TextView) findViewById(R.id.room_live_level_from);
        liveLevelTo = (TextView) findViewById(R.id.room_live_level_to);
        liveLevelPercent = (TextView) findViewById(R.id.room_live_level_percent);
        liveLevelProgress = (ProgressBar) findViewById(R.id.room_live_level_progress);
        mPk = (ImageView) findViewById(R.id.room_pk);
        mPkInviteLayout = (ConstraintLayout) findViewById(R.id.pk_invite_layout);
        mPkInviteAvatar = (ImageView) findViewById(R.id.pk_avatar);
        mPkInviteName = (TextView) findViewById(R.id.pk_name);
        mPkInviteAccept = (TextView) findViewById(R.id.pk_accept);
        do_Fav_bt = (Button) findViewById(R.id.button_Fav);
        this.ll_audience = (LinearLayout) findViewById(R.id.ll_audience);
        this.listView = (RecyclerView) findViewById(R.id.listView_audience);
        mHostAvatar = (SimpleDraweeView) findViewById(R.id.civ_host_avatar);
        mHostAvatarAnima = (VoiceRoomMotionView) findViewById(R.id.host_motion);
        mHostAnimationLayout = (RelativeLayout) findViewById(R.id.host_ani_layout);

        // Shows the stored total view count, or "0" when RoomStateInfo or its count is missing;
        // see getAllOnlineUser.
        tv_all_count.setText(getAllOnlineUser());
        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);
        mPkInviteAccept.setOnClickListener(this);
        mPk.setOnClickListener(this);
        mTask.setOnClickListener(this);
        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);
        listView.setHasFixedSize(true);
        findViewById(R.id.linearLayout_jifen_audience).setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        // A zero change duration makes rows that DiffUtil reports as changed update in place
        // without a cross-fade.
        listView.getItemAnimator().setChangeDuration(0);
        // The adapter starts empty; rows arrive later from fetchData or from a pushed refresh
        // through MyHandler.
        adapter = new AudienceAdapter(getContext(), new ArrayList<ChatRoomMemberList.ChatRoomMember>());
        adapter.setOnRecyclerViewListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement stamps the time, which suspends pushed list refreshes for
                // the next five seconds.
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when the last visible row is the last item. With an empty
                // adapter findLastVisibleItemPosition gives -1, and -1 + 1 equals the item count
                // 0, so a scroll-state change requests data; fetchData then treats it as a first
                // page because the adapter is empty.
                if (layoutManager.findLastVisibleItemPosition() + 1 == listView.getAdapter().getItemCount() && !isLoading) {
                    isLoading = true;
                    fetchData(true);
                }
            }
        });

        slotMachine = (SlotMachine) findViewById(R.id.slotMachine);


        TextView tv_debug = (TextView) findViewById(R.id.tv_debug);
        tv_debug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The debug view's click handler does nothing and the view is hidden right away.
        tv_debug.setVisibility(View.GONE);

        tv_location = (TextView) findViewById(R.id.tv_location);
        durationRankLayout = findViewById(R.id.durationRankLayout);
        areaRankLayout = findViewById(R.id.areaRankLayout);
        mDurationRankContent = (TextView) findViewById(R.id.duration_rank_content);
        mAreaRankTitle = (TextView) findViewById(R.id.area_rank_title);
        mAreaRankContent = (TextView) findViewById(R.id.area_rank_content);
        fansGroupLayout = findViewById(R.id.fansGroup);
        areaRankLayout.setOnClickListener(this);
        durationRankLayout.setOnClickListener(this);
        fansGroupLayout.setOnClickListener(this);
        fansGroupName = (TextView) findViewById(R.id.fansGroupName);
        fansGroupCount = (TextView) findViewById(R.id.fansGroupMemberCount);
        // The fan club count takes its font from FontsUtil instead of loading the asset again.
        fansGroupCount.setTypeface(FontsUtil.INSTANCE.getDINCondensedBoldWoff());


        activityList = findViewById(R.id.activity_list);
        // The cast requires this view to be inflated with an Activity context; any other context
        // throws ClassCastException here.
        roomActivityList = new RoomActivityList((Activity) getContext(), activityList);

        // Runs last because the watch-time view is looked up inside initWathPrize, and everything
        // that shows or hides it later depends on that lookup.
        initWathPrize();
    }

    //初始化观看计时奖励
    public void initWathPrize() {
        mRoomWatchTheTimeView = findViewById(R.id.room_watch_time_view);
        mRoomWatchTheTimeDialog = new RoomWatchTimeDialog(getContext());

        mRoomWatchTheTimeView.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            // Debounces rapid taps; a tap inside the interval is ignored and does not move
            // mLastClickTime.
            if (currentTime - mLastClickTime > TIME_INTERVAL) {
                mLastClickTime = currentTime;
                //状态为1且倒计时已走完时请求领取奖励
                if (TextUtils.equals(watchClick, "1") && mRoomWatchTheTimeView.getTime() <= 0) {
                    getWatchPrize();
                } else {
                    // Any other tap opens the dialog with the remaining time and hides the time on
                    // the small view so it is not shown in two places at once.
                    if (mRoomWatchTheTimeDialog != null) {
                        mRoomWatchTheTimeView.setShowTime(false);
                        mRoomWatchTheTimeDialog.show(mRoomWatchTheTimeView.getTime());
                    }
                }
            }
        });

        //倒计时结束回调
        mRoomWatchTheTimeView.setOnCountDownListener(() ->
                watchClick = "1");

        //弹窗领取成功回调，包含图片、时间以及点击状态
        mRoomWatchTheTimeDialog.setOnGetWatchPrizeSucListener((watchImg, watchTime, watch_click) -> {
            // After a claim made from the dialog, the view restarts its countdown with the image,
            // duration and state sent back; if the dialog is still open the view's own time stays
            // hidden.
            watchClick = watch_click;
            mRoomWatchTheTimeView.setFirstCountDown(true);
            mRoomWatchTheTimeView.setData(watchImg, watchTime, watchClick);

            if (mRoomWatchTheTimeDialog.isShowing()) {
                mRoomWatchTheTimeView.setShowTime(false);
            }
        });

        //弹窗关闭回调，状态为0时重新显示倒计时时间
        mRoomWatchTheTimeDialog.setOnDismissListener(dialogInterface -> {
            // Closing the dialog shows the view's countdown again only while a countdown is
            // running ("0"); with "1" or "2" the view is left as it is.
            if (TextUtils.equals(watchClick, "0")) {
                mRoomWatchTheTimeView.setShowTime(true);
            }
        });
    }

    /**
     * Lets other room code read the current reward state, including the value stored while PK mode
     * handles the view.
     */
    public String getWatchClick() {
        return watchClick;
    }

    /**
     * 领取观看奖励请求
     */
    private void getWatchPrize() {
        // Claims the reward: on success it shows the reward in a RoomSignInDialog, then reads
        // watch_img, watch_time and watch_click for the next round. getString and getLong throw
        // when a key is missing; the catch then leaves the view on its old data while the dialog
        // is already showing. A network error is ignored.
        String apiUrl = ApiUtils.getWatchPrize();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a false result goes on to parse the body; otherwise the error has
                    // already been handled by showErrorCode.
                    boolean errGet = MySingleton.showErrorCode(context, response);
                    if (!errGet) {
                        SignSuccessBean signInitBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        RoomSignInDialog dialog = new RoomSignInDialog(context, signInitBean);
                        dialog.show();
                        String watchImg = response.getString("watch_img");
                        long watchTime = response.getLong("watch_time");
                        watchClick = response.getString("watch_click");
                        mRoomWatchTheTimeView.setFirstCountDown(true);
                        mRoomWatchTheTimeView.setData(watchImg, watchTime, watchClick);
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
        // A 5000 ms timeout with up to three retries, so one claim can be sent as many as four
        // times.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Forwards the room id and stored wish to the slot machine only when show_wish is 1; in both
     * branches the slot machine's visibility is set to GONE.
     */
    public void onRoomIn() {
        RoomStateInfo stateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        if (stateInfo != null && slotMachine != null) {
            if (stateInfo.getShow_wish() == 1) {
                slotMachine.setVisibility(GONE);
                slotMachine.onRoomIn(String.valueOf(stateInfo.getId()), stateInfo.getWish());
            } else {
                slotMachine.setVisibility(View.GONE);
            }
        }
    }

    public void onRoomOut() {
        RoomStateInfo stateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        if (stateInfo != null && slotMachine != null) {
            // Needs the same room state as onRoomIn, so it must run before the room state is
            // replaced by the next room.
            slotMachine.onRoomOut(String.valueOf(stateInfo.getId()));
        }
    }

    public void onWishChanged(Wish wish) {
        if (slotMachine != null) {
            RoomStateInfo stateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (stateInfo != null) {
                // The wish is stored in the shared room state first, so a later onRoomIn passes
                // the newest wish to the slot machine.
                stateInfo.setWish(wish);
            }
            slotMachine.onWishChanged(wish);
        }
    }


    /**
     * Labels become "Lv." plus the level. A percent string such as "37.5" shows as "37.5%" and
     * sets the bar to 37, because intValue truncates; a non-numeric string throws
     * NumberFormatException to the caller. An empty string leaves the percent text and bar
     * unchanged.
     */
    public void updateLiveLevel(int from_lv, int to_lv, String percentStr) {
        if (liveLevelProgress == null)
            return;
        liveLevelFrom.setText("Lv." + from_lv);
        liveLevelTo.setText("Lv." + to_lv);

        if (!TextUtils.isEmpty(percentStr)) {
            liveLevelPercent.setText(percentStr + "%");
            Double p = Double.parseDouble(percentStr);
            liveLevelProgress.setProgress(p.intValue());
        }
    }


    public void onWishProgressChanged(Wish wish) {
        if (slotMachine != null) {
            RoomStateInfo stateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
            if (stateInfo != null) {
                Wish nowWish = stateInfo.getWish();
                // Progress and status are copied into the stored wish only when its wid matches:
                // with stored wid 5 and incoming 7 the stored wish stays as it is, but the slot
                // machine is still told about wid 7.
                if (nowWish != null && nowWish.wid == wish.wid) {
                    nowWish.progress = wish.progress;
                    nowWish.status = wish.status;
                }
            }
            slotMachine.onWishStatusChanged(wish.wid, wish.progress, wish.status);
        }
    }


    public void updateRoomMoney(long income) {
        // The preference value "1" shows the formatted income; any other value switches the title
        // text and clears the number.
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分:");
            textView_jifen_audience.setText(OtherUtils.format3Num(income));
        } else {
            jifenTitle.setText("粉丝排行榜");
            textView_jifen_audience.setText("");
        }
    }

    /**
     * Renders the fan club badge from stored room state. Approved clubs show name and count to
     * everyone; the anchor gets one of three status icons for under review, empty state or
     * rejected; every other case hides the badge. Once room_show_club is "1", club_data and its
     * state must be non-null, because their methods are called without checks.
     */
    private void initFansGroup() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }
        if (getRoomStateInfo().getRoom_show_club().equals("1")) {
            fansGroupLayout.setVisibility(View.VISIBLE);

            // state： 0:审核中、 1:通过 、 -1:拒绝

            if (getRoomStateInfo().getClub_data().getState().equals("1")) {
                // Null or empty name and count are shown as empty text.
                fansGroupName.setText(TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) ? "" : getRoomStateInfo().getClub_data().getName());
                fansGroupCount.setText(TextUtils.isEmpty(getRoomStateInfo().getClub_data().getNumber()) ? "" : getRoomStateInfo().getClub_data().getNumber());
                fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan);
            } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("0") && getRoomStateInfo().getClub_data().getName().equals("真爱团")) {
                // 主播还未开通，显示开通
                fansGroupCount.setText("");
                fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_kaitong);
            } else if (RoomController.getInstance().isAnchor() && (TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState()))) {
                // 没有state时，主播显示开通
                fansGroupCount.setText("");
                fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_kaitong);
            } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("0")) {
                fansGroupCount.setText("");
                fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenhe);
            } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("-1")) {
                fansGroupCount.setText("");
                fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenheshibai);
            } else {
                // Viewers whose club is not approved, and anchors with any state not matched
                // above, see no badge.
                fansGroupLayout.setVisibility(View.GONE);
            }
        } else {
            fansGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a pushed club change. Returns without touching anything when the update or its club
     * fields are null. The anchor always takes the new room_show_club; a viewer takes it only when
     * the state is "1", so a viewer's stored flag never follows an under-review or rejected
     * update. refreshReviewClub then runs for both roles.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        if (roomUpdate == null) {
            return;
        }

        if (roomUpdate.getRoom_show_club() == null || roomUpdate.getClub_data() == null) {
            return;
        }
        // state is dereferenced only on the viewer path here; refreshReviewClub calls equals on it
        // for both roles, so a null state throws there.
        String state = roomUpdate.getClub_data().getState();
        // state ， 0，-1显示给主播，1显示给全体用户
        if (!RoomController.getInstance().isAnchor() && state.equals("1")) {
            //观众只在审核通过时刷新
            getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
        } else if (RoomController.getInstance().isAnchor()) {
            getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
        }

        refreshReviewClub(roomUpdate.getClub_data().getName(), roomUpdate.getClub_data().getState(), roomUpdate.getClub_data().getNumber());
    }

    //申请审核的刷新
    public void refreshReviewClub(String name, String state, String number) {
        // The shared club data is written before the PK-mode check, so even when PK mode skips the
        // redraw, a later switchLiveMode redraws the badge from these values.
        getRoomStateInfo().getClub_data().setNumber(number);
        getRoomStateInfo().getClub_data().setState(state);
        getRoomStateInfo().getClub_data().setName(name);

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }

        // Branch order matters. State "1" wins for everyone, then anchor rejection, then the join
        // icon, which only the anchor sees while the name is empty or "真爱团".
        if (state.equals("1")) {
            // 这里统一刷新，主播粉丝团更新
            fansGroupName.setText(name);
            // Posted only for the approved state, so subscribers see the new name only when it
            // becomes public.
            EventBus.getDefault().post(new UpdatefansClubNameEvent(name));

            fansGroupCount.setText(number);
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan);
            fansGroupLayout.setVisibility(View.VISIBLE);

        } else if (RoomController.getInstance().isAnchor() && state.equals("-1")) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenheshibai);
        } else if (RoomController.getInstance().isAnchor() && state.equals("0") && (TextUtils.isEmpty(name) || name.equals("真爱团"))) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_jiaru);
        } else if (RoomController.getInstance().isAnchor() && state.equals("0")) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenhe);
        } else if (state.equals("-1") && !RoomController.getInstance().isAnchor()) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setVisibility(View.GONE);
        }
    }

    // 进房刷新
    public void refreshJoinClubNotice(String number) {
        // Updates the count text and the stored number with no PK-mode check, so the count stays
        // current while the bar is in PK layout.
        fansGroupCount.setText(number);
        getRoomStateInfo().getClub_data().setNumber(number);
    }

    public void initWatchThePoliteData(JSONObject response) {
        try {
            // Any parse failure or missing field is caught and printed, and the reward view is
            // left unchanged.
            User userBean = JSONUtil.fromJSON(response, User.class);
            initWatchThePoliteData(userBean.getWatch_img(), userBean.getWatch_time(), userBean.getWatch_click());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化观看奖励数据，PK模式下交给PkRoomHelper处理
    public void initWatchThePoliteData(String watch_img, long watch_time, String watch_click) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // A null state becomes "2" and is stored before the PK check, so getWatchClick reflects
        // the latest value even when PkRoomHelper takes over; the helper receives the raw
        // watch_click, null included.
        watchClick = watch_click != null ? watch_click : "2";
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                pkRoomHelper.initWatchThePoliteData(watch_img, watch_time, watch_click);
                return;
            }
        }

        // The anchor never sees the reward view, and viewers see it only when the server sent an
        // image.
        if (!RoomController.getInstance().isAnchor() && !TextUtils.isEmpty(watch_img)) {
            mRoomWatchTheTimeView.setData(watch_img, watch_time, watchClick);
            mRoomWatchTheTimeView.setVisibility(VISIBLE);
            // If the dialog is already open, the view keeps its time hidden so the countdown
            // appears only once.
            if (mRoomWatchTheTimeDialog.isShowing()) {
                mRoomWatchTheTimeView.setShowTime(false);
            }
        } else {
            mRoomWatchTheTimeView.setVisibility(GONE);
        }
    }


    //初始化任务图标
    public void initTask(JSONObject jsonObject) {
        // Shows the task icon only when show_task is exactly "1". A missing key throws
        // JSONException, which is caught, so the icon keeps its current visibility. In PK mode
        // nothing changes.
        try {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                    return;
                }
            }

            boolean show_task = "1".equals(jsonObject.getString("show_task"));
            mTask.setVisibility(show_task ? VISIBLE : GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the animated check-in button only when room_show_check_in is "1"; this method never
     * hides it, which is left to initSign and hideSignView. A null room state throws inside the
     * try and is swallowed.
     */
    private void initSignIn() {
        try {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            //获取 是否显示签到
            String show_sign = roomStateInfo.getRoom_show_check_in();
            if ("1".equals(show_sign)) {
                user_sign_in.setVisibility(View.VISIBLE);
                // setOldController lets Fresco reuse the view's existing controller, and the
                // animation plays on its own once loaded.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/check-in.webp?v=80000"))
                        .setAutoPlayAnimations(true)
                        .setOldController(user_sign_in.getController())
                        .build();
                user_sign_in.setController(controller);
                // Taps within 300 ms of each other count once, so one confirmation dialog opens
                // per burst of taps.
                user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        SelectDialog.Builder(getContext())
                                .setTitle("是否给Ta签到？")
                                .setMessage("签到将获取金币奖励哦~")
                                .setOnSelectedListener(new SelectDialog.OnSelectedListener() {
                                    @Override
                                    public void onSelected(int position, boolean isChecked) {
                                        // Position 0 is the cancel choice; only the other choice
                                        // sends the check-in.
                                        if (position == 0) {
                                            return;
                                        }
                                        // Empty captcha values mark a first attempt: initSign
                                        // appends the captcha parameters only when c_id is
                                        // non-empty.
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

    private void initRank() {
        // Asks for three user-info fields, joined by '|', about the room, e.g. room id 123 gives
        // "room_province_day_rank_text|room_hour_rank_text|room_province_zone&uid=123"; updateRank
        // shows the result and a network error is ignored.
        String params = "room_province_day_rank_text|room_hour_rank_text|room_province_zone" + "&uid=" + getRoomId();
        String apiUrl = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean errGet = MySingleton.showErrorCode(context, response);
                    if (!errGet) {
                        updateRank(response);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends the check-in. When the server answers need_captcha, the captcha dialog is shown and
     * its success callback calls initSign again with the ticket, so the flow can recurse once per
     * captcha. Other error codes go to showErrorCode. Success shows the reward dialog, stores "0"
     * as the check-in flag and hides the button.
     */
    private void initSign(String c_id, String c_ticket, String c_rand, final String c_route, final String c_key) {
        String params = "&id=" + getRoomId();
        if (!TextUtils.isEmpty(c_id)) {
            // With c_id "7" the URL part becomes
            // "&id=<room>&c_id=7&c_route=...&c_key=...&c_ticket=...&c_rand=..."; route and key
            // come from the first error, ticket and rand from the captcha.
            params = params + "&c_id=" + c_id + "&c_route=" + c_route + "&c_key=" + c_key + "&c_ticket=" + c_ticket + "&c_rand=" + c_rand;
        }
        String apiUrl = ApiUtils.getApiRoomCheckIn(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The error path needs status present and not "ok" and an err_code as well;
                    // any other response is parsed as a success.
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                            JSONObject json = response.getJSONObject("err_msg_detail");
                            String c_id = json.getString("id");
                            final String c_route = json.getString("route");
                            final String c_key = json.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(context, c_id, c_route, c_key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String c_id, String c_ticket, String c_rand) {
                                    initSign(c_id, c_ticket, c_rand, c_route, c_key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }
                    } else {
                        SignSuccessBean signInitBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        RoomSignInDialog dialog = new RoomSignInDialog(context, signInitBean);
                        dialog.show();
                        // Storing "0" keeps showSignView from bringing the button back after a PK
                        // round.
                        getRoomStateInfo().setRoom_show_check_in("0");
                        user_sign_in.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // No retries, so one confirmation sends at most one check-in request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * RoomActivityList and its container are created once in initView and shared with the room
     * code that drives activities.
     */
    public RoomActivityList getRoomActivityList() {
        return roomActivityList;
    }

    public View getActivityList() {
        return activityList;
    }

    public void updateAllOnline(String allOnline) {
        // A null count is ignored. The raw string is stored in room state, and the shown text is
        // parsed first, so "0012" displays as "12"; a non-numeric value throws
        // NumberFormatException after the store.
        if (allOnline != null) {
            if (getRoomStateInfo() != null) {
                getRoomStateInfo().setView_count(allOnline);
            }
            int number = Integer.parseInt(allOnline);
            tv_all_count.setText(number + "");
        }
    }

    public void initData() {
        // Room header and its requests come first, then the first audience page; fetchData(false)
        // also resets page to 1.
        setRoomInfo();
        fetchData(false);
    }

    public void refreshFavInfo(boolean is_fav) {
        if (do_Fav_bt != null) {
            // The anchor never sees the follow button, whatever is_fav says.
            do_Fav_bt.setVisibility(is_fav ? GONE : VISIBLE);
            if (RoomController.getInstance().isAnchor()) {
                do_Fav_bt.setVisibility(GONE);
            }
        }
    }

    /**
     * The online count updates on every push, but the list itself is parsed and applied only when
     * the last scroll is more than 5000 ms old: scrolled at 10,000 ms and pushed at 13,000 ms
     * gives 3,000, so the list is skipped.
     */
    public void refreshUserList(int count, String body) {
        tv_online_count.setText(String.valueOf(count));
        if (System.currentTimeMillis() - scroll_time > TIME_REFRESH_SCROLL_INTERVAL) {
            ChatRoomMemberList users = JSON.parseObject(body, ChatRoomMemberList.class);
            // Pushes tagged with another room id, or with no data, are dropped.
            if (users != null && TextUtils.equals(users.getRoom_id(), getRoomId()) && users.getData() != null) {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", users);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    public void clearData() {
        clearCache();
    }

    private void fetchData(boolean isLoadMore) {
        String params = "&id=" + getRoomId();
        // A load-more on a non-empty adapter advances the page and sends it, e.g. after page 1 the
        // request carries "&page=2"; a first load sends no page and resets the counter. The page
        // moves forward before the request, so a failed or empty load-more leaves it advanced.
        if (isLoadMore && adapter.getItemCount() > 0) {
            page++;
            params += "&page=" + page;
        } else {
            page = 1;
        }
        String apiUrl = ApiUtils.getApiRoomUserList(params);
        FastJsonRequest fastJsonRequest = new FastJsonRequest<>(apiUrl,
                ChatRoomMemberList.class,
                new HttpListenerWithHeaders<ChatRoomMemberList>() {
                    @Override
                    public void onResponse(ChatRoomMemberList response, Map<String, String> headers) {
                        // Cleared on any response, empty or not, so the next scroll to the end can
                        // ask again.
                        isLoading = false;
                        if (response != null && response.getData() != null && response.getData().size() > 0) {
                            //房间号会出现在用户列表的第一个
                            if (page == 1 && TextUtils.equals(String.valueOf(response.getData().get(0).getId()), getRoomId())) {
                                response.getData().remove(0);
                            }
                            // true for a first-page load and false for load-more; the adapter
                            // merges accordingly. An empty response leaves the list and the count
                            // unchanged.
                            adapter.refresh(!isLoadMore, response.getData());
                            tv_online_count.setText(String.valueOf(response.getCount()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        error.printStackTrace();
                    }
                });
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(fastJsonRequest);
    }


    /**
     * Empties the audience strip and hides both rank chips; other room data is left unchanged.
     */
    private void clearCache() {
        adapter.clear();
        if (areaRankLayout != null) {
            areaRankLayout.setVisibility(View.GONE);
        }
        if (durationRankLayout != null) {
            durationRankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the adapter range, such as -1 from a recycled row, are ignored.
        if (position >= 0 && position < adapter.getItemCount()) {
            liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(
                    String.valueOf(adapter.getList().get(position).getId()),
                    adapter.getList().get(position).getNickname(),
                    adapter.getList().get(position).getAvatar());
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.areaRankLayout:
                RoomRankListDialog areaRankListDialog = new RoomRankListDialog();
                Bundle areaRankBundle = new Bundle();
                areaRankBundle.putString("type", "area_type");
                areaRankListDialog.setArguments(areaRankBundle);
                // Requires an AppCompatActivity context; area and hourly dialogs share one
                // fragment tag and differ only in the "type" argument.
                areaRankListDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomRankListDialog");

                break;
            case R.id.button_Fav:
                doFav();
                break;
            case R.id.durationRankLayout:
                RoomRankListDialog durationRankListDialog = new RoomRankListDialog();
                Bundle durationRankBundle = new Bundle();
                durationRankBundle.putString("type", "duration_type");
                durationRankListDialog.setArguments(durationRankBundle);
                durationRankListDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomRankListDialog");
                break;
            case R.id.fansGroup:
                // The anchor gets the management dialog only when the club has a non-empty name
                // and state "1"; any other club state opens the create dialog. Viewers always get
                // the viewer dialog.
                if (RoomController.getInstance().isAnchor()) {
                    RoomStateInfo roomStateInfo = getRoomStateInfo();
                    if (roomStateInfo != null && roomStateInfo.getClub_data() != null && !TextUtils.isEmpty(roomStateInfo.getClub_data().getName()) && !TextUtils.isEmpty(roomStateInfo.getClub_data().getState()) && roomStateInfo.getClub_data().getState().equals("1")) {
                        RoomFansGroupAnchorDialog roomFansGroupAnchorDialog = new RoomFansGroupAnchorDialog();
                        roomFansGroupAnchorDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupAnchorDialog");
                    } else {
                        RoomFansGroupCreateDialog roomFansGroupCreateDialog = new RoomFansGroupCreateDialog();
                        roomFansGroupCreateDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupCreateDialog");
                    }
                } else {
                    RoomFansGroupDialog roomFansGroupDialog = new RoomFansGroupDialog();
                    roomFansGroupDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupDialog");
                }
                break;
            case R.id.imageView_header:
                if (getRoomStateInfo() != null)
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(getRoomId(), getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar());
                break;

            case R.id.linearLayout_jifen_audience:
                Intent rankIntent = new Intent(getContext(), RankActivity.class);
                // rank_config must be an ArrayList at runtime for this cast, and the room state
                // must be non-null.
                rankIntent.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
                getContext().startActivity(rankIntent);
                break;
            case R.id.pk_accept:
                acceptPk();
                break;
            case R.id.room_pk:
                OtherUtils.clickAnimation(mPk);
                // While matching, the button offers to cancel matching; otherwise the PK helper's
                // invite dialog opens, and without a base room helper the click does nothing.
                if (RoomController.getInstance().isMatchingPk()) {
                    //显示取消匹配UI
                    PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview_no_cancel)
                            .setTitle("提示")
                            .setText("取消匹配")
                            .setYesText("确定")
                            .setShowRightTopIcon(true)
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    cancelMatching();
                                }
                            })
                            .show(context);
                } else {
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper == null)
                        return;
                    PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                    if (pkRoomHelper != null) {
                        pkRoomHelper.showInvitePKDialog();
                    }
                }
                break;
            case R.id.room_task:
                // The task dialog opens only from an AppCompatActivity context.
                if (getContext() instanceof AppCompatActivity) {
                    RoomTaskFragmentDialog taskDialog = new RoomTaskFragmentDialog();
                    taskDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "");
                }
                break;
            case R.id.room_user_fans_first:
                // Each avatar opens the homepage of its rank entry only if the list is long
                // enough, e.g. with two fans the third avatar does nothing.
                if (getFansRankList().size() > 0) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_second:
                if (getFansRankList().size() > 1) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_third:
                if (getFansRankList().size() > 2) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent);
                }
                break;
        }
    }

    /**
     * Reads live_grade_score with optString, which yields an empty string instead of throwing when
     * the key is absent; errors are reported against the presenter's activity, so
     * liveRoomPresenter must have been set first.
     */
    public void updateGradeScore() {
        String params = "live_grade_score" + "&uid=" + getRoomId();
        String apiUrl = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean errGet = MySingleton.showErrorCode(liveRoomPresenter.getActivity(), response);
                    if (!errGet) {
                        String live_grade_score = response.optString("live_grade_score");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(liveRoomPresenter.getActivity(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //是否收藏了
    public void setFav() {
        // The anchor check comes last so it overrides the is_fav result.
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(View.GONE);
            } else {
                do_Fav_bt.setVisibility(View.VISIBLE);
            }
        }
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    /**
     * Only the anchor's icon and matching flag change; for viewers the call has no effect. The
     * flag in RoomController is what the room_pk click reads to choose between cancel and invite.
     */
    public void updatePkImage(int status) {
        if(RoomController.getInstance().isAnchor()){
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (status == STATUS_NORMAL) {
                RoomController.getInstance().setMatchingPk(false);
                mPk.setImageResource(R.drawable.kaishipikei);
                if (roomStateInfo != null) {
                    roomStateInfo.setPkState(STATUS_NORMAL);
                }
            } else if (status == STATUS_MATCHING) {
                RoomController.getInstance().setMatchingPk(true);

                mPk.setImageResource(R.drawable.zhengzaipipei);
                if (roomStateInfo != null) {
                    roomStateInfo.setPkState(STATUS_MATCHING);
                }
            }
        }
    }

    /**
     * Fills the header from stored room state, then starts four independent requests (fans rank,
     * check-in display, club badge, rank chips) whose results arrive in any order. It also clears
     * any pending PK invite and its timer, and sets up the anchor's PK button. Without room state
     * nothing happens.
     */
    private void setRoomInfo() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }
        if (roomStateInfo.is_fav()) {
            do_Fav_bt.setVisibility(View.GONE);
        } else {
            do_Fav_bt.setVisibility(View.VISIBLE);
        }

        live_tag_prefix.setVisibility(TextUtils.isEmpty(roomStateInfo.getLive_tag_prefix()) ? View.GONE : View.VISIBLE);
        live_tag_prefix.setText(roomStateInfo.getLive_tag_prefix());
        nick_name_tv.setText(roomStateInfo.getNickname() + " ");//nik名字后面留空格
        tv_id_host.setText(String.valueOf(roomStateInfo.getId()));

        // Level "3" selects imageNoble[2]; empty or "0" hides the badge. A non-numeric level, or
        // one beyond the array, throws.
        if (!TextUtils.isEmpty(roomStateInfo.getNoble_level()) && !TextUtils.equals(roomStateInfo.getNoble_level(), "0")) {
            iv_noble.setVisibility(View.VISIBLE);
            iv_noble.setImageResource(ImageRes.imageNoble[Integer.valueOf(roomStateInfo.getNoble_level()) - 1]);
        } else {
            iv_noble.setVisibility(View.GONE);
        }
        header_img_civ.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));
        // An empty frame URL loads nothing, so the previous ornament stays on screen.
        setOrnament(roomStateInfo.getDefault_avatar_frame());
        mHostAvatar.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));

        //设置粉丝的积分
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分:");
            textView_jifen_audience.setText(OtherUtils.format3Num(roomStateInfo.getIncome()));
        } else {
            jifenTitle.setText("粉丝排行榜");
            textView_jifen_audience.setText("");
        }
        //获取粉丝排行数据
        initFansData(roomStateInfo.getId());
        //初始化签到
        initSignIn();
        //初始化粉丝团
        initFansGroup();
        //初始化排行榜
        initRank();

        MyApplication.getInstance().stopPkTimeCount();
        // Zero means no invite: the call clears the stored PkConn, hides the invite layout and,
        // for an anchor with show_pk 1 outside PK mode, shows the PK button again.
        updateInvitePkTime(0);

        String area = roomStateInfo.getDistance_text();
        if (!TextUtils.isEmpty(area)) {
            String area1 = "离我" + area;
            tv_location.setText(area1);
            tv_location.setVisibility(View.VISIBLE);
        } else {
            tv_location.setVisibility(View.GONE);
        }

        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
            if (roomStateInfo.getShow_pk() == 1) {
                mPk.setVisibility(View.VISIBLE);
                // Any stored PK state other than STATUS_NORMAL is shown as matching, e.g. a
                // default 0 becomes STATUS_MATCHING.
                updatePkImage(roomStateInfo.getPkState() == STATUS_NORMAL ? STATUS_NORMAL : STATUS_MATCHING);
            }
        }
    }

    private void setOrnament(String url) {
        if (!TextUtils.isEmpty(url)) {
            CenterInside centerInside = new CenterInside();
            // Loads the frame, animated WebP included, with CenterInside also applied to WebP
            // frames; it is kept in the disk cache but not in memory.
            Glide.with(getContext()).load(OtherUtils.getFileUrl(url))
                    .optionalTransform(centerInside)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                    .into(header_img_ornament);
        }
    }


    /**
     * Accepts the stored invite for its sender. need_buy opens the purchase prompt, other error
     * codes go to showErrorCode, and success stops the shared countdown and hides the invite.
     * Without a stored invite or sender nothing is sent, and network errors are ignored.
     */
    private void acceptPk() {
        PkConn pkConn = RoomController.getInstance().getPkConn();
        if (pkConn == null || pkConn.getFrom_user() == null) {
            return;
        }
        String params = "&to_uid=" + pkConn.getFrom_user().getUid() + "&origin=skill";
        String apiUrl = ApiUtils.pkAccept(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        String errCode = response.getString("err_code");
                        String errMsg = response.has("err_msg") ? response.getString("err_msg") : "";
                        if ("need_buy".equalsIgnoreCase(errCode)) {
                            showBuyPkTip(errMsg);
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }
                    } else {
                        LogCollect.writeLog("接受邀请PK");
                        //关闭计时器
                        MyApplication.getInstance().stopPkTimeCount();
                        mPkInviteLayout.setVisibility(View.GONE);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A non-zero value is the time left on an invite: the first tick, while the layout is hidden,
     * fills avatar and name, and every tick rewrites the accept label and hides the PK button.
     * Zero ends the invite. The sender is read without a null check, which relies on
     * handleInvitePk storing only invites that have one.
     */
    public void updateInvitePkTime(long timeStamp) {
        if (timeStamp != 0) {
            PkConn pkConn = RoomController.getInstance().getPkConn();
            if (pkConn != null) {
                if (mPkInviteLayout.getVisibility() != View.VISIBLE) {
                    OtherUtils.glideLoadCircleImage(
                            pkConn.getFrom_user().getAvatar(),
                            mPkInviteAvatar,
                            getContext());
                    mPkInviteName.setText(pkConn.getFrom_user().getNickname());
                    mPkInviteLayout.setVisibility(View.VISIBLE);
                }
            }

            // The remaining value is formatted into the pk_invite_accept string resource.
            mPkInviteAccept.setText(String.format(getResources().getString(R.string.pk_invite_accept), timeStamp));
            mPk.setVisibility(View.GONE);
        } else {
            RoomController.getInstance().setPkConn(null);
            mPkInviteLayout.setVisibility(View.GONE);

            if (RoomController.getInstance().isAnchor()) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomStateInfo != null && roomStateInfo.getShow_pk() == 1) {
                    // PK模式直接返回
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                        // In PK mode the PK button stays hidden even after the invite ends.
                        if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                            return;
                        }
                    }
                    mPk.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //FansRank
    public void initFansData(long uid) {
        //初始化数据
        if (uid == 0) {
            // uid 0 means no host, so no request is sent.
            return;
        }
        // limit=3 matches the three avatar slots that setFansRank fills.
        String params = "&uid=" + uid + "&limit=3";
        String apiUrl = ApiUtils.getApiRankLast(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A body that does not parse ends in the catch; a null list is ignored by
                    // setFansRank, leaving the old avatars.
                    RankReceiveVip signInitBean = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    setFansRank(signInitBean.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Replaces the rank list with at most the first three users. An avatar is reloaded only when
     * its tag differs from the new avatar string, so an unchanged top fan is not reloaded. Slots
     * past the returned size keep their old images, but their clicks do nothing because the list
     * is shorter.
     */
    public void setFansRank(List<User> fansRank) {
        if (fansRank == null) {
            return;
        }
        getFansRankList().clear();
        for (int i = 0; i < fansRank.size(); i++) {
            if (i == 0) {
                mFansRank.add(fansRank.get(0));
                //改变头像
                if (avator_first.getTag() == null || !avator_first.getTag().equals(fansRank.get(0).getAvatar())) {
                    avator_first.setImageURI(OtherUtils.getFileUrl(fansRank.get(0).getAvatar()));
                    avator_first.setTag(fansRank.get(0).getAvatar());
                }
            } else if (i == 1) {
                mFansRank.add(fansRank.get(1));
                if (avator_second.getTag() == null || !avator_second.getTag().equals(fansRank.get(1).getAvatar())) {
                    avator_second.setImageURI(OtherUtils.getFileUrl(fansRank.get(1).getAvatar()));
                    avator_second.setTag(fansRank.get(1).getAvatar());
                }
            } else if (i == 2) {
                mFansRank.add(fansRank.get(2));
                if (avator_third.getTag() == null || !avator_third.getTag().equals(fansRank.get(2).getAvatar())) {
                    avator_third.setImageURI(OtherUtils.getFileUrl(fansRank.get(2).getAvatar()));
                    avator_third.setTag(fansRank.get(2).getAvatar());
                }
            } else {
                break;
            }
        }
    }

    /**
     * Creates the list on demand so click handlers never meet a null list.
     */
    private List<User> getFansRankList() {
        if (mFansRank == null) {
            mFansRank = new ArrayList<>();
        }
        return mFansRank;
    }

    /**
     * Follows the host: the room id is sent as the followed uid, the room and the creation id. On
     * "ok" it toasts, hides the button, records is_fav and updates the message lists of both the
     * live and voice presenters; any exception there is caught after the earlier steps have
     * already run, so later steps are skipped. uid_or_token_err is silent, other errors show
     * err_msg.
     */
    private void doFav() {
        final String uid = getRoomId();
        String params = "&fuid=" + uid + "&roomid=" + uid + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + uid;
        String apiUrl = ApiUtils.getApiUserFavCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, response -> {
            try {
                // A missing status, err_code or err_msg throws JSONException, which is caught and
                // printed.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
                    do_Fav_bt.setVisibility(View.GONE);
                    if (getRoomStateInfo() != null)
                        getRoomStateInfo().setIs_fav(true);
                    RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                    getRoomStateInfo().getShow_club();
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                } else {
                    String errCode = response.getString("err_code");
                    String errMsg = response.getString("err_msg");
                    if (errCode.equalsIgnoreCase("uid_or_token_err")) {
                        return;
                    } else {
                        ToastUtils.getInstance().showToast(context, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(context, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //显示主播头像表情动画，结束后隐藏
    public void setMotion(String id, String dynamic, String static_url) {
        // Shows the animation layout, and the finish callback hides it again; if the motion view
        // is null, the layout stays visible.
        mHostAnimationLayout.setVisibility(VISIBLE);
        if (mHostAvatarAnima != null) {
            mHostAvatarAnima.setMotion(id, dynamic, static_url, new VoiceRoomMotionView.OnAnimationFinishListener() {
                @Override
                public void onFinish() {
                    mHostAnimationLayout.setVisibility(GONE);
                }
            });
        }
    }

    private String getRoomId() {
        // Every request and comparison in this class uses this id, read fresh from the room
        // manager on each call.
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private String getAllOnlineUser() {
        // "57" gives "57", a missing count or room state gives "0"; a non-numeric count throws
        // NumberFormatException.
        return String.valueOf(getRoomStateInfo() != null && getRoomStateInfo().getView_count() != null ? Integer.parseInt(getRoomStateInfo().getView_count()) : 0);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Strips the bar down for PK. hideSignView records the sign button's visibility before hiding
     * it, so switchLiveMode can restore it. updatePkImage resets an anchor's matching flag and
     * icon before the button is hidden.
     */
    public void switchPkMode() {
        getActivityList().setVisibility(GONE);
        hideSignView();
        hideLeftIcon();
        updatePkImage(STATUS_NORMAL);
        mPk.setVisibility(View.GONE);
        mPkInviteLayout.setVisibility(View.GONE);
        mTask.setVisibility(View.GONE);
        fansGroupLayout.setVisibility(View.GONE);
        durationRankLayout.setVisibility(View.GONE);
        areaRankLayout.setVisibility(View.GONE);
        mRoomWatchTheTimeView.setVisibility(View.GONE);
    }

    /**
     * Restores the activity list, sign button, location and club badge. For the anchor it reads
     * show_pk from room state without a null check and resets the PK button to its normal icon.
     * Rank chips, the task icon and the watch view come back only through their own update
     * methods.
     */
    public void switchLiveMode() {
        getActivityList().setVisibility(VISIBLE);
        showSignView();
        showLeftIcon();
        initFansGroup();
        if (RoomController.getInstance().isAnchor()) {
            if (getRoomStateInfo().getShow_pk() == 1) {
                mPk.setVisibility(View.VISIBLE);
                updatePkImage(STATUS_NORMAL);
            }
        }
    }

    //刷新地区榜和小时榜，PK模式下不处理
    public void updateRank(JSONObject response) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {

            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }

        HeartData heartData = JSON.parseObject(response.toString(), HeartData.class);
        if (heartData != null) {
            if (!TextUtils.isEmpty(heartData.getRoom_province_zone())) {
                areaRankLayout.setVisibility(View.VISIBLE);
                mAreaRankTitle.setText(heartData.getRoom_province_zone());
            } else {
                areaRankLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(heartData.getRoom_province_day_rank_text())) {
                mAreaRankContent.setVisibility(View.VISIBLE);
                mAreaRankContent.setText(heartData.getRoom_province_day_rank_text());
            } else {
                mAreaRankContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(heartData.getRoom_hour_rank_text())) {
                durationRankLayout.setVisibility(View.VISIBLE);
                mDurationRankContent.setText(heartData.getRoom_hour_rank_text());
            } else {
                durationRankLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts at 0, which equals View.VISIBLE, so showSignView treats the button as visible until
     * hideSignView has recorded a real value.
     */
    private int signVisibility = 0;

    /**
     * Records the current visibility before hiding; if the button is already GONE, GONE is
     * recorded, so a second hide in a row makes the next showSignView do nothing.
     */
    public void hideSignView() {
        if (user_sign_in != null) {
            signVisibility = user_sign_in.getVisibility();
            if (signVisibility == GONE) return;
            user_sign_in.setVisibility(GONE);
        }
    }

    public void showSignView() {
        // Restores the button only when it was visible before hiding and check-in is still
        // offered; after a successful check-in the flag is "0" and it stays hidden.
        if (user_sign_in != null && signVisibility == VISIBLE && "1".equals(getRoomStateInfo().getRoom_show_check_in())) {
            user_sign_in.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the location text and the slot machine.
     */
    public void hideLeftIcon() {
        if (tv_location != null) {
            tv_location.setVisibility(View.GONE);
        }
        if (slotMachine != null) {
            slotMachine.setVisibility(GONE);
        }
    }

    public void showLeftIcon() {
        // The location only comes back if setRoomInfo gave it text; the slot machine is set to
        // GONE here as well.
        if (tv_location != null && !TextUtils.isEmpty(tv_location.getText())) {
            tv_location.setVisibility(View.VISIBLE);
        }
        if (slotMachine != null) {
            slotMachine.setVisibility(GONE);
        }
    }

    /**
     * Handles an incoming PK invite when not in PK mode and only if it is addressed to the
     * logged-in user. It cancels any running animation before starting the new one, so a repeated
     * invite restarts it, stores the invite for acceptPk, shows sender and timeout, hides the PK
     * button and starts the app-wide countdown with the invite's timeout.
     */
    public void handleInvitePk(String body) {
        if (body == null) {
            return;
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }

        PkConn pkConn = JSON.parseObject(body, PkConn.class);
        if (pkConn != null && pkConn.getTo_user() != null && pkConn.getFrom_user() != null && TextUtils.equals(pkConn.getTo_user().getUid(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            mPkInviteLayout.setVisibility(VISIBLE);
            if (mPkInviteLayout.getAnimation() != null) {
                mPkInviteLayout.getAnimation().cancel();
                mPkInviteLayout.clearAnimation();
                mPkInviteLayout.setAnimation(null);
            }
            RoomController.getInstance().setPkConn(pkConn);
            mPkInviteLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pk_invite_ani));
            OtherUtils.glideLoadCircleImage(pkConn.getFrom_user().getAvatar(), mPkInviteAvatar, getContext());
            mPkInviteName.setText(pkConn.getFrom_user().getNickname());
            mPkInviteAccept.setText(String.format(getResources().getString(R.string.pk_invite_accept), pkConn.getTimeout()));
            mPk.setVisibility(View.GONE);
            MyApplication.getInstance().startPkTimeCount(pkConn.getTimeout());
        }
    }

    public void startMatching(int pkMode) {
        // pkMode 3 sends origin=skill; any other mode sends an empty origin ("&origin=").
        String params = "&origin=" + (pkMode == 3 ? "skill" : "");
        String apiUrl = ApiUtils.pkJoinSeason(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        String errCode = response.getString("err_code");
                        String errMsg = response.has("err_msg") ? response.getString("err_msg") : "";
                        if ("need_buy".equalsIgnoreCase(errCode)) {
                            showBuyPkTip(errMsg);
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }
                    } else {
                        LogCollect.writeLog((pkMode == 2 ? "开始匹配 竞技PK" : "开始匹配 互动PK"));
                        // updatePkImage changes state only for the anchor, so the explicit
                        // setPkState below still records matching when the caller is not the
                        // anchor.
                        updatePkImage(STATUS_MATCHING);
                        RoomStateInfo roomStateInfo = getRoomStateInfo();
                        if (roomStateInfo != null) {
                            roomStateInfo.setPkState(STATUS_MATCHING);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Confirming runs buyPk; the matching or accept call that hit need_buy is not sent again
     * afterwards.
     */
    private void showBuyPkTip(String tip) {
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview3)
                .setTitle("提示")
                .setText(tip, true)
                .setYesText("确定")
                .setYesClickListener(v -> {
                    buyPk();
                })
                .setNoText("取消")
                .show(context);
    }

    /**
     * Buys PK access and toasts on success; errors go to showErrorCode or showVolleyError.
     */
    private void buyPk() {
        String apiUrl = ApiUtils.pkBuy();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean errGet = MySingleton.showErrorCode(getContext(), response);
                    if (!errGet) {
                        ToastUtils.getInstance().showToast("购买成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void cancelMatching() {
        // The origin parameter is appended straight to the cancel URL.
        String apiUrl = ApiUtils.pkCancel() + "&origin=season";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean errGet = MySingleton.showErrorCode(getContext(), response);
                    if (!errGet) {
                        LogCollect.writeLog("取消匹配");
                        // Runs only after the server confirms, so a failed cancel leaves the
                        // matching icon and flag in place.
                        updatePkImage(STATUS_NORMAL);
                        RoomStateInfo roomStateInfo = getRoomStateInfo();
                        if (roomStateInfo != null) {
                            roomStateInfo.setPkState(STATUS_NORMAL);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Applies pushed audience lists on the handler's thread, skipping any that arrive while a
     * load-more is in flight. A non-empty list loses the host's entry and is diffed into the
     * adapter; an empty or missing list clears the strip.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_REFRESH_USER_LIST) {
                if (!isLoading) {
                    if (msg.getData() != null && msg.getData().get("data") != null) {
                        ChatRoomMemberList audienceList = (ChatRoomMemberList) msg.getData().getSerializable("data");
                        if (audienceList != null && audienceList.getData() != null && audienceList.getData().size() > 0) {
                            //房间号会出现在用户列表的第一个
                            if (TextUtils.equals(String.valueOf(audienceList.getData().get(0).getId()), getRoomId())) {
                                audienceList.getData().remove(0);
                            }
                            refreshAudienceList(audienceList.getData());
                        } else {
                            adapter.clear();
                        }
                    } else {
                        adapter.clear();
                    }
                    // The strip now shows the first page, so the next load-more asks for page 2.
                    page = 1;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the app-wide PK countdown so it does not keep running for a bar that has left the
        // screen.
        MyApplication.getInstance().stopPkTimeCount();
    }

    public void showCleanMode(boolean isShow) {
        // Slides the bar by a full screen width to show clean mode, or back to 0.
        OtherUtils.showCleanModeAnimation(RoomUserList.this, isShow ? OtherUtils.getScreenWidth(getContext()) : 0);
    }

    public void setCleanModeDistance(float v) {
        OtherUtils.setCleanModeDistance(RoomUserList.this, v);
    }

    public void resetCleanMode() {
        OtherUtils.resetCleanMode(RoomUserList.this);
    }

    /**
     * The diff is computed against the old list before setList replaces it, then dispatched; in
     * the other order both sides would be the new list and no changes would be reported. Moves are
     * detected. Afterwards the strip scrolls to its start, and a failed
     * HorizontalFadingRecyclerView cast is swallowed after the scroll has already run.
     */
    private void refreshAudienceList(List<ChatRoomMemberList.ChatRoomMember> newData) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new LiveAudienceDiffCallback(adapter.getList(), newData),
                true);
        adapter.setList(newData);
        result.dispatchUpdatesTo(adapter);
        if (listView != null) {
            try {
                listView.scrollToPosition(0);
                ((HorizontalFadingRecyclerView) listView).onScrolledToTop();
            } catch (Exception e) {

            }
        }
    }
}
