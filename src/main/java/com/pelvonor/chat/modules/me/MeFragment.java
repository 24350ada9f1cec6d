/*
 * Shows the signed-in user's profile page. The layout is inflated once and nearly every row is
 * wired to the fragment's single click handler. initData sends a Volley request for a long list of
 * user fields, parses the reply into `user`, and calls setData, which writes counts, earnings,
 * levels, the VIP badge and visibility flags into the views. setData also copies some values into
 * preferences and into the shared UserHelper user. loadData starts the first fetch; after that,
 * every onResume fetches again. A Handler loop rotates withdraw announcements every three seconds
 * until onPause removes it. Clicks mostly start activities; a few open dialogs or send requests,
 * and logout clears stored session state before going to the login screen.
 */
package com.pelvonor.chat.modules.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.EventReport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AnnVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.dialog.CustomerServiceDialog;
import com.pelvonor.chat.customview.dialog.VideoPriceDialog;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.debug.DebugActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.ApprenticeListActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.dynamic.DynamicActivity;
import com.pelvonor.chat.modules.family.activity.MyFamilyActivity;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.fansclub.FansClubActivity;
import com.pelvonor.chat.modules.me.fansclub.FansClubActivity2;
import com.pelvonor.chat.modules.me.level.LevelActivity;
import com.pelvonor.chat.modules.me.model.VideoChatPrice;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.protect.WardActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.turntable.TurntableDialog;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.reyun.tracking.sdk.Tracking;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

/**
 * One OnClickListener serves every clickable row, and onClick dispatches on the clicked view's id,
 * so a new row needs both a setOnClickListener call in initView and a case in onClick.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to false by the first initData call and never set back, so the loading popup appears on
     * that first fetch and not on any later refresh.
     */
    private boolean isFirstLoad = true;

    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the same inflated views
     * and initView binds fields and listeners only once per fragment instance.
     */
    private View rootView;

    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private View gender_layout;
    private ImageView sdv_gender;
    private TextView tv_age;
    private LevelView sdv_live_level;
    private LevelView sdv_wealth_level;
    private TextView tv_id;
    private TextView tv_copy_invitation_code;
    private View ll_vip_grade;
    private ImageView iv_vip_level;
    private TextView tv_vip_grade;

    private View mViewShopping;
    private TextView tv_fav_count;
    private View iv_fav_red;
    private TextView tv_follow_count;
    private View iv_follow_red;
    private TextView tv_down_line_count;
    private View iv_down_line_red;
    private TextView tv_tusun_count;
    private View iv_tusun_red;

    private TickerView tv_today_earn_ticker;
    private TextView tv_today_earn;
    private TextView tv_yesterday_earn;
    private TextView tv_total_earn;
    private TextView tv_tixian_money;

    private TextView tv_my_rat_txt;
    private TextView tv_my_rat_txt1;
    private TextView tv_fencheng_rate;

    private TextView tv_coins;
    private View btn_recharge;

    private TextView tv_money;
    private View btn_exchange;

    private ConstraintLayout msg_trumpet;
    private View ll_withdraw_info;

    private TextView tv_protect_discountable;

    private View invite_set_layout;

    private AnnVerticalScrollTextView msg_trumpet_title;
    /**
     * Announcement strings taken from last_withdraw_list; setData assigns this only when the
     * server list is non-empty, and the handler cycles through it.
     */
    private List<String> mWithdraw;

    private View mass_message_layout;//群发消息
    private View mViewFeedback;//意见反馈
    private TextView tv_band_phone_content;
    private TextView tv_kefu_hint;
    private View mViewHasCanGetScore;
    private View mZhuboFenCheng;
    private View mViewGeneralize;
    private View mViewVideoPrice;
    private TextView mTvVideoPrice;
    private View mViewGongdanRed;

    private User user;
    /**
     * Becomes true at the start of the first initData; after that, loadData does nothing and
     * onResume fetches again each time.
     */
    private boolean mHasLoad = false;
    /**
     * Position of the next announcement; the handler reduces it modulo the list size, so with 3
     * entries an index of 4 shows entry 1.
     */
    private int mTrumpetIndex = 0;

    private static final int MESSAGE_WHAT_SHOW_RECHARGE_INFO = 10;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment; a message handled here draws one announcement and queues the next one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_WHAT_SHOW_RECHARGE_INFO) {

                // An exception anywhere before the re-post is printed, and since no next message
                // is then queued, the rotation stops until setData starts it again.
                try {
                    msg_trumpet.setVisibility(View.VISIBLE);
                    // Removing pending ticks first keeps a single chain running, even when setData
                    // posts a new tick while a delayed one is still queued.
                    handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
                    msg_trumpet_title.next();
                    // Html.fromHtml renders markup inside each entry; with entries A, B, C and an
                    // index of 5, entry C (5 % 3 = 2) is shown.
                    msg_trumpet_title.setText(Html.fromHtml(mWithdraw.get(mTrumpetIndex % mWithdraw.size())));
                    mTrumpetIndex++;
                    // Re-queues itself every 3000 ms; the loop ends only through onPause, through
                    // setData finding no entries, or through an exception above.
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_RECHARGE_INFO, 3000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and bind only on the first call; later calls return the cached hierarchy with
        // its existing listeners and data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            initView();
        }
        // A cached view can still be attached to the container from an earlier view lifecycle;
        // adding a view that already has a parent throws, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        // Sizes the spacer view at the top to the system status bar height, so the content starts
        // below it.
        View view = rootView.findViewById(R.id.status_bar);
        view.getLayoutParams().height = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
        mViewVideoPrice = rootView.findViewById(R.id.video_price_layout);
        mViewVideoPrice.setOnClickListener(this);
        rootView.findViewById(R.id.gonghui_layout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_tixian_money).setOnClickListener(this);
        rootView.findViewById(R.id.ll_earn_container).setOnClickListener(this);

        tv_today_earn = rootView.findViewById(R.id.tv_today_earn);
        tv_today_earn_ticker = rootView.findViewById(R.id.tv_today_earn_ticker);
        // TickerView animates only characters from its configured lists; the number list covers
        // digits, so the currency sign and separators change without a rolling animation.
        tv_today_earn_ticker.setCharacterLists(TickerUtils.provideNumberList());
        tv_yesterday_earn = rootView.findViewById(R.id.tv_yesterday_earn);
        tv_total_earn = rootView.findViewById(R.id.tv_total_earn);

        tv_tixian_money = rootView.findViewById(R.id.tv_tixian_money);
        ll_withdraw_info = rootView.findViewById(R.id.ll_withdraw_info);

        tv_my_rat_txt = rootView.findViewById(R.id.tv_my_rat_txt);
        tv_my_rat_txt1 = rootView.findViewById(R.id.tv_my_rat_txt1);
        tv_fencheng_rate = rootView.findViewById(R.id.tv_fencheng_rate);

        msg_trumpet_title = rootView.findViewById(R.id.msg_trumpet_title);

        msg_trumpet = rootView.findViewById(R.id.msg_trumpet);
        msg_trumpet.setOnClickListener(this);

        rootView.findViewById(R.id.get_apprentice_layout).setOnClickListener(this);

        mTvVideoPrice = rootView.findViewById(R.id.tv_current_price);
        sdv_avatar = rootView.findViewById(R.id.sdv_avatar);
        sdv_avatar.setOnClickListener(this);
        tv_nickname = rootView.findViewById(R.id.tv_nickname);
        tv_nickname.setOnClickListener(this);
        gender_layout = rootView.findViewById(R.id.gender_layout);
        gender_layout.setOnClickListener(this);
        sdv_gender = rootView.findViewById(R.id.sdv_gender);
        tv_age = rootView.findViewById(R.id.tv_age);
        sdv_live_level = rootView.findViewById(R.id.sdv_live_level);
        sdv_wealth_level = rootView.findViewById(R.id.sdv_wealth_level);
        rootView.findViewById(R.id.has_join_fan_layout).setOnClickListener(this);
        tv_id = rootView.findViewById(R.id.tv_id);
        tv_copy_invitation_code = rootView.findViewById(R.id.tv_copy_invitation_code);
        tv_copy_invitation_code.setOnClickListener(this);
        sdv_live_level.setOnClickListener(this);
        sdv_wealth_level.setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);
        ll_vip_grade = rootView.findViewById(R.id.ll_vip_grade);
        ll_vip_grade.setOnClickListener(this);
        iv_vip_level = rootView.findViewById(R.id.iv_vip_level);
        tv_vip_grade = rootView.findViewById(R.id.tv_vip_grade);
        rootView.findViewById(R.id.vip_experience_layout).setOnClickListener(this);

        mViewGeneralize = rootView.findViewById(R.id.cl_me_generalize);
        mViewGeneralize.setOnClickListener(this);
        mViewShopping = rootView.findViewById(R.id.ll_shopping_layout);
        mViewShopping.setOnClickListener(this);
        rootView.findViewById(R.id.fav_layout).setOnClickListener(this);
        tv_fav_count = rootView.findViewById(R.id.tv_fav_count);
        // Count fields show "0" until the first response reaches setData.
        tv_fav_count.setText("0");
        iv_fav_red = rootView.findViewById(R.id.iv_fav_red);
        rootView.findViewById(R.id.follow_layout).setOnClickListener(this);
        tv_follow_count = rootView.findViewById(R.id.tv_follow_count);
        tv_follow_count.setText("0");
        iv_follow_red = rootView.findViewById(R.id.iv_follow_red);
        rootView.findViewById(R.id.down_line_layout).setOnClickListener(this);
        tv_down_line_count = rootView.findViewById(R.id.tv_down_line_count);
        tv_down_line_count.setText("0");
        iv_down_line_red = rootView.findViewById(R.id.iv_down_line_red);
        rootView.findViewById(R.id.tusun_layout).setOnClickListener(this);
        tv_tusun_count = rootView.findViewById(R.id.tv_tusun_count);
        tv_tusun_count.setText("0");
        iv_tusun_red = rootView.findViewById(R.id.iv_tusun_red);
        rootView.findViewById(R.id.ll_invitation_code).setOnClickListener(this);
        rootView.findViewById(R.id.task_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_task_label);
        rootView.findViewById(R.id.level_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_level_label);
        rootView.findViewById(R.id.wallet_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_wallet_label);
        btn_recharge = rootView.findViewById(R.id.btn_recharge);
        rootView.findViewById(R.id.tv_recharge).setOnClickListener(this);
        tv_coins = rootView.findViewById(R.id.tv_coins);
        rootView.findViewById(R.id.jifen_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_jifen_label);
        btn_exchange = rootView.findViewById(R.id.btn_exchange);
        rootView.findViewById(R.id.tv_exchange).setOnClickListener(this);
        tv_money = rootView.findViewById(R.id.tv_money);
        rootView.findViewById(R.id.tv_tixian_btn).setOnClickListener(this);
        rootView.findViewById(R.id.vip_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mall_label);
        rootView.findViewById(R.id.protect_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_protect_label);
        tv_protect_discountable = rootView.findViewById(R.id.tv_protect_discountable);
        rootView.findViewById(R.id.fans_club_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_fans_club_label);
        rootView.findViewById(R.id.drive_seat_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_drive_seat_label);
        rootView.findViewById(R.id.lucky_wheel_layout).setOnClickListener(this);
        invite_set_layout = rootView.findViewById(R.id.invite_set_layout);
        invite_set_layout.setOnClickListener(this);
        rootView.findViewById(R.id.invite_layout).setOnClickListener(this);
        rootView.findViewById(R.id.setting_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_setting_label);
        rootView.findViewById(R.id.band_phone_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_band_phone_label);
        tv_band_phone_content = rootView.findViewById(R.id.tv_band_phone_content);
        rootView.findViewById(R.id.auth_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_auth_label);
        rootView.findViewById(R.id.noble_layout).setOnClickListener(this);
        mass_message_layout = rootView.findViewById(R.id.mass_message_layout);
        mass_message_layout.setOnClickListener(this);
        mViewFeedback = rootView.findViewById(R.id.feed_back_layout);
        mViewFeedback.setOnClickListener(this);
        rootView.findViewById(R.id.help_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_help_label);
        rootView.findViewById(R.id.version_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tv_version_label);
        TextView tv_version_content = rootView.findViewById(R.id.tv_version_content);
        tv_version_content.setText(OtherUtils.getVersionName(MyApplication.applicationContext));
        rootView.findViewById(R.id.logout_layout).setOnClickListener(this);
        // The debug row is hidden here, while onClick still routes its id to DebugActivity.
        rootView.findViewById(R.id.h5_debug_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.h5_debug_layout).setOnClickListener(this);
        mViewHasCanGetScore = rootView.findViewById(R.id.iv_apprentice__red);
        mZhuboFenCheng = rootView.findViewById(R.id.fencheng_layout);
        // View.findViewById checks the view itself first, so this finds the fencheng_layout view
        // itself and attaches the listener to it.
        mZhuboFenCheng.findViewById(R.id.fencheng_layout).setOnClickListener(this);
        mViewGongdanRed = rootView.findViewById(R.id.iv_gongdan_red);
        rootView.findViewById(R.id.dynamic_layout).setOnClickListener(this);
        rootView.findViewById(R.id.my_family_layout).setOnClickListener(this);
        rootView.findViewById(R.id.update_vip_layout).setOnClickListener(this);
        tv_kefu_hint = rootView.findViewById(R.id.tv_kefu_hint);
        // The customer service hint is shown only when the build channel name equals "huawei",
        // ignoring case.
        tv_kefu_hint.setVisibility("huawei".equalsIgnoreCase(MyApplication.CHANNEL_NAME)?View.VISIBLE:View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetch on every resume once the first load has happened, so values changed on other
        // screens show up on return; before that, loadData decides when to fetch.
        if (mHasLoad) {
            initData();
        }
    }

    /**
     * Public trigger for the first fetch; once mHasLoad is set it does nothing, and onResume takes
     * over refreshing.
     */
    public void loadData() {
        if (!mHasLoad) {
            initData();
        }
    }

    public void initData() {
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
            isFirstLoad = false;
        }
        mHasLoad = true;
        // The pipe-separated list names the fields the server returns, and fastjson maps them onto
        // User, so a new value shown by setData needs its key added here.
        String url = ApiUtils.getApiUserInfo("room_id|view_new|today_stat|my_icon|background|state|state_at|vip_data|auth|avatar|phone|coins|money|nickname|gender|age|wealth_level|live_level|last_withdraw_list|staff_uid|fav_count|follow_count|friend_count|video_chat_price_text|user_setting|anns|is_show|video_chat_price|inviter_number|inviter_son_number|lucky_wheel|is_show_mass|ward_discountable|club_pick|detail_wechat|top_inviter|my_inviter_code|member_help_url|rmb|money_stat|inviter_data|my_page_rate_text|sys_config|now_rate_text|free_vip_url|material_url|mall_url|show_ticket_notice|show_withdraw");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    // Replaces `user` on each response; click handlers that check `user` for null
                    // do nothing until the first successful parse.
                    user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().refreshUserInfo();
                    // Any exception from parsing or from setData is only printed, so views already
                    // written keep their new values and the rest keep the old ones.
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the popup is hidden; the views keep whatever the last
                // successful response put there.
                PopLoading.getInstance().hide(getActivity());
            }
        });
        // Volley adds timeout times multiplier after each failure, so with a multiplier of 1.0 the
        // four attempts wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Uses the animated ticker first; if that throws, it hides the ticker, shows the plain text
     * view with the ￥ prefix, and reports the exception.
     */
    private void setTodayEarn(String today) {
        try {
            setTodayEarnTicker(today);
        } catch (Exception e) {
            tv_today_earn_ticker.setVisibility(View.GONE);
            tv_today_earn.setVisibility(View.VISIBLE);
            tv_today_earn.setText("￥" + today);
            EventReport.report(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the announcement loop while the page is hidden; the next setData, which the
        // refetch in onResume triggers, starts it again.
        if (handler != null) {
            handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
        }
    }

    /**
     * Prepares the ticker so the new amount rolls in with aligned digits: it first sets a template
     * without animation, then animates to the real text.
     */
    private void setTodayEarnTicker(String today) throws Exception {
        tv_today_earn_ticker.setVisibility(View.VISIBLE);
        tv_today_earn.setVisibility(View.GONE);
        String tickText = tv_today_earn_ticker.getText();

        // The ticker text carries the ￥ prefix set below, so it is removed before the digits are
        // compared.
        if (tickText.startsWith("￥")) {
            tickText = tickText.substring(1, tickText.length());
        }

        // True when the current text holds only '0' and '.' characters, or is empty, as on first
        // display.
        boolean needOverride = true;
        for (char c : tickText.toCharArray()) {
            if (!"0".equalsIgnoreCase(String.valueOf(c)) && !".".equalsIgnoreCase(String.valueOf(c))) {
                needOverride = false;
                break;
            }
        }

        // Starting from zeros: each character of the new amount except '.' and ',' becomes '0';
        // for "12.50" the template is "￥00.00", which then rolls to "￥12.50".
        if (needOverride) {
            StringBuilder builder = new StringBuilder("￥");
            for (char c : today.toCharArray()) {
                if (!".".equalsIgnoreCase(String.valueOf(c)) && !",".equalsIgnoreCase(String.valueOf(c))) {
                    builder.append("0");
                } else {
                    builder.append(String.valueOf(c));
                }
            }
            // The second argument false sets the template without animation, so only the final
            // call below animates.
            tv_today_earn_ticker.setText(builder.toString(), false);
        } else {
            // A shorter old value is left-padded so its digits line up with the new one; old
            // "9.50" and new "12.30" give "￥09.50" before rolling.
            if (tickText.length() < today.length()) {
                StringBuilder charSequence = new StringBuilder("￥");
                for (int i = 0; i < today.length() - tickText.length(); i++) {
                    // Padding copies a ',' from the same position of the new amount, so grouping
                    // separators stay aligned during the roll.
                    if (",".equalsIgnoreCase(String.valueOf(today.charAt(i)))) {
                        charSequence.append(",");
                    } else {
                        // append(0) with an int appends the character "0".
                        charSequence.append(0);
                    }
                }
                charSequence.append(tickText);
                tv_today_earn_ticker.setText(charSequence.toString(), false);
            }
        }
        // Sets the real amount; from a non-empty current text the ticker animates each position
        // from the template character to the new one.
        tv_today_earn_ticker.setText("￥" + today);
    }

    private void setData() {
        // Restarts the rotation from the first entry of the new list.
        mTrumpetIndex = 0;
        if (user.getLast_withdraw_list() != null && user.getLast_withdraw_list().size() > 0) {
            mWithdraw = user.getLast_withdraw_list();
            // Entry 0 is shown here, and the immediate tick below moves to entry 1 (mod size);
            // with 3 entries the order is 0, 1, then 2, 0, 1 every three seconds.
            msg_trumpet_title.setText(Html.fromHtml(mWithdraw.get(mTrumpetIndex)));
            mTrumpetIndex = 1;
            handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
        } else {
            // With no entries the loop is stopped and the banner hidden; otherwise an earlier list
            // would keep rotating.
            handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
            msg_trumpet.setVisibility(View.GONE);
        }
        // These values are also stored in preferences, where other screens can read them without
        // this response.
        PreferenceManager.getInstance().setStaffUid(user.getStaff_uid());
        PreferenceManager.getInstance().setUserNickName(user.getNickname());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
        PreferenceManager.getInstance().setUserWechat(user.getDetail_wechat());

        // Keeps the shared user's balances in step with this response; the copy is skipped when
        // UserHelper has no user.
        if (UserHelper.getInstance().getUser() != null) {
            UserHelper.getInstance().getUser().setCoins(user.getCoins());
            UserHelper.getInstance().getUser().setMoney(user.getMoney());
        }

        // A state of -1 shows a fixed image from the asset host instead of the user's own avatar.
        if (user.getState() == -1) {
            sdv_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
        } else {
            sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        }
        if (user.getInviter_data() != null) {
            // The red dot hides only for the exact string "0"; a value such as "0.00" or null
            // still shows it.
            if ("0".equals(user.getInviter_data().getMoney())) {
                mViewHasCanGetScore.setVisibility(View.GONE);
            } else {
                mViewHasCanGetScore.setVisibility(View.VISIBLE);
            }
        } else {
            mViewHasCanGetScore.setVisibility(View.GONE);
        }

        // The ticket dot hides only for "0", so a missing value (null) shows it.
        if ("0".equals(user.getShow_ticket_notice())) {
            mViewGongdanRed.setVisibility(View.GONE);
        }else{
            mViewGongdanRed.setVisibility(View.VISIBLE);
        }
        //是否显示提现（1是0否）
        if (!TextUtils.isEmpty(user.getShow_withdraw())) {
            // "1" shows the withdraw block and the jifen row and hides the second rate text; any
            // other non-empty value does the reverse, and an empty value leaves the previous
            // visibility.
            boolean isShowWithdraw = TextUtils.equals(user.getShow_withdraw(), "1");
            ll_withdraw_info.setVisibility(isShowWithdraw ? View.VISIBLE : View.GONE);
            tv_my_rat_txt1.setVisibility(isShowWithdraw ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.jifen_layout).setVisibility(isShowWithdraw ? View.VISIBLE : View.GONE);
        }
        // Today's figure goes through the ticker animation; yesterday's and the total are plain
        // text with the ￥ prefix.
        setTodayEarn(user.getMoney_stat().getToday());
        tv_yesterday_earn.setText("￥" + user.getMoney_stat().getYesterday());
        tv_total_earn.setText("￥" + user.getMoney_stat().getSum());

        tv_tixian_money.setText("" + user.getRmb());
        tv_my_rat_txt.setText(user.getMy_page_rate_text());
        // Both rate views get the same text; the withdraw flag above decides which one is visible.
        tv_my_rat_txt1.setText(user.getMy_page_rate_text());
        tv_fencheng_rate.setText(user.getNow_rate_text());
        mTvVideoPrice.setText(user.getVideo_chat_price_text());

        sdv_avatar.setVisibility(View.VISIBLE);
        tv_nickname.setText(user.getNickname());
        // Gender 2 selects the girl background and female icon; every other value, including 0,
        // selects the boy styling.
        gender_layout.setBackgroundResource(user.getGender() == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
        sdv_gender.setImageResource(user.getGender() == 2 ? R.drawable.icon_female : R.drawable.icon_male);
        tv_age.setText(String.valueOf(user.getAge()));
        int live_level = user.getLive_level();
        int wealth_level = user.getWealth_level();

        sdv_live_level.setLiveLevel(live_level);
        sdv_wealth_level.setWealthLevel(wealth_level);

        String clubPick = user.getClub_pick();
        PreferenceManager.getInstance().setFansClubPick(clubPick);
        //用户显示ID展示
        if (user.getTop_inviter() != null && !TextUtils.isEmpty(user.getTop_inviter().getNickname())) {
            tv_id.setText("邀请码：" + user.getMy_inviter_code());
            tv_copy_invitation_code.setVisibility(View.VISIBLE);
        } else {
            tv_id.setText("ID:" + PreferenceManager.getInstance().getUserId());
            tv_copy_invitation_code.setVisibility(View.GONE);
        }
        // The badge and the shared user's VIP data change only when the response has vip_data;
        // otherwise the previous badge stays.
        if (user.getVip_data() != null) {
            setVipGradeIma(user.getVip_data());
            if (UserHelper.getInstance().getUser() != null) {
                UserHelper.getInstance().getUser().setVip_data(user.getVip_data());
            }
        }
        tv_fav_count.setText(String.valueOf(user.getFav_count()));
        tv_follow_count.setText(String.valueOf(user.getFollow_count()));
        tv_down_line_count.setText(String.valueOf(user.getInviter_number()));
        tv_tusun_count.setText(String.valueOf(user.getInviter_son_number()));
        tv_coins.setText(OtherUtils.format3Num(user.getCoins()));
        tv_money.setText(OtherUtils.format3Num(user.getMoney()));


        // Text is replaced only when non-empty, and the view is hidden when empty, so a stale
        // value is never visible.
        if (!TextUtils.isEmpty(user.getWard_discountable())) {
            tv_protect_discountable.setText(user.getWard_discountable());
        }
        tv_protect_discountable.setVisibility(TextUtils.isEmpty(user.getWard_discountable()) ? View.GONE : View.VISIBLE);
        // Any non-empty phone string counts as bound.
        tv_band_phone_content.setText(user.getPhone() != null && !user.getPhone().isEmpty() ? getResources().getString(R.string.has_bind) : getResources().getString(R.string.no_bind));
        //是否显示群发消息
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewFeedback.getLayoutParams();
        // When the mass-message row is shown, the feedback row sits right under it with no top
        // margin; when it is hidden, the feedback row gets a 4 dp top margin.
        if (TextUtils.equals("1", user.getIs_show_mass())) {
            mass_message_layout.setVisibility(View.VISIBLE);
            params.topMargin = 0;
        } else {
            mass_message_layout.setVisibility(View.GONE);
            params.topMargin = OtherUtils.dpToPx(4);
        }
        // The promotion and shop rows appear only when the server sends their URLs, which their
        // click cases open in a web view.
        mViewGeneralize.setVisibility(TextUtils.isEmpty(user.getMaterial_url()) ? View.GONE : View.VISIBLE);
        mViewShopping.setVisibility(TextUtils.isEmpty(user.getMall_url()) ? View.GONE : View.VISIBLE);
        //是否显示免费成为公会长
        boolean showFree = TextUtils.equals(user.getSys_config().getShow_free_vip(), "1");
        rootView.findViewById(R.id.vip_experience_layout).setVisibility(showFree ? View.VISIBLE : View.GONE);


    }

    /**
     * Sets the level icon and, for level strings "0" to "3", a matching text color and background;
     * any other level keeps the colors from the last call, and the name is set even when the level
     * is null.
     */
    private void setVipGradeIma(Vip_data vipData) {
        if (vipData.getLevel() != null) {
            iv_vip_level.setImageResource(ImageRes.getVipLevel(vipData.getLevel()));
            switch (vipData.getLevel()) {
                case "0":
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.me_vip_text_color0));
                    ll_vip_grade.setBackgroundResource(R.drawable.me_vip_bg_shape0);
                    break;
                case "1":
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.me_vip_text_color1));
                    ll_vip_grade.setBackgroundResource(R.drawable.me_vip_bg_shape1);
                    break;
                case "2":
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.me_vip_text_color2));
                    ll_vip_grade.setBackgroundResource(R.drawable.me_vip_bg_shape2);
                    break;
                case "3":
                    tv_vip_grade.setTextColor(getResources().getColor(R.color.me_vip_text_color3));
                    ll_vip_grade.setBackgroundResource(R.drawable.me_vip_bg_shape3);
                    break;
            }
        }
        tv_vip_grade.setText(vipData.getName());
    }

    /**
     * Opens a full-screen dialog to enter an inviter number; tapping the backdrop closes it, and
     * the finish button saves the trimmed text only when it is non-empty.
     */
    private void showInvite() {
        final Dialog inviteDialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);
        View viewZoomOut = LayoutInflater.from(getContext()).inflate(R.layout.set_invite_num, null);
        final EditText et_inviteNum = (EditText) viewZoomOut.findViewById(R.id.invitateEt);
        Button btn_invite_finish = (Button) viewZoomOut.findViewById(R.id.btn_invite_finish);

        // The root view fills the full-screen dialog, so a tap outside the inner content lands
        // here and dismisses.
        viewZoomOut.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }
        });

        btn_invite_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_inviteNum.getText().toString().trim())) {
                    saveInvite(et_inviteNum.getText().toString().trim());
                    inviteDialog.dismiss();
                } else {
                    inviteDialog.dismiss();
                }
            }
        });
        // A transparent window background lets the layout's own backdrop show.
        inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Clearing these flags lets the dialog window take focus and receive the soft keyboard for
        // the EditText.
        inviteDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inviteDialog.setContentView(viewZoomOut);
        inviteDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        // The keyboard starts hidden and the layout resizes around it; the show listener then
        // opens it once the window is up.
        inviteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard on every dismissal path: backdrop tap, finish button, back
                // key or outside touch.
                OtherUtils.hideSoftInputFromWindow(et_inviteNum);
            }
        });
        inviteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                OtherUtils.showSoftInputFromWindow(et_inviteNum);
            }
        });
        inviteDialog.setCancelable(true);
        inviteDialog.setCanceledOnTouchOutside(true);
        inviteDialog.show();
    }

    /**
     * Sends the number as the value for the inviter key through the user-set API, then refetches
     * the profile.
     */
    private void saveInvite(String num) {
        PopLoading.getInstance().setText("保存中").show(getActivity());
        String url = ApiUtils.getApiUserSet("&key=inviter&value=" + num);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    // The success toast appears only when showErrorCode returns false for the
                    // response.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        OtherUtils.showToastwithPic(getActivity(), R.drawable.jiaohu_tips_chenggong_icon, getResources().getString(R.string.setting_success));
                    }
                    // Refetches whether or not the server reported an error, so the page shows the
                    // stored state.
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {

        // Each case below handles one row id; ids without a case fall through to default and do
        // nothing.
        switch (v.getId()) {

            case R.id.btn_edit:
                startActivity(new Intent(getContext(), EditUserInfoActivity.class));
                break;
            // Avatar, nickname and gender badge all open the user's own homepage, keyed by the ID
            // from preferences.
            case R.id.gender_layout:
            case R.id.sdv_avatar:
            case R.id.tv_nickname:
                Intent intent = new Intent(getContext(), HomepageActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent);
                break;
            case R.id.sdv_live_level:
                // pageindex 1 opens the level screen on the live-level page; the wealth-level
                // badge below passes 0.
                Intent intent3 = new Intent(getContext(), LevelActivity.class);
                intent3.putExtra("pageindex", 1);
                startActivity(new Intent(intent3));
                break;
            case R.id.sdv_wealth_level:
                Intent intent4 = new Intent(getContext(), LevelActivity.class);
                intent4.putExtra("pageindex", 0);
                startActivity(new Intent(intent4));
                break;
            case R.id.ll_vip_grade:
                Intent intent5 = new Intent(getContext(), RechargeActivity.class);
                intent5.putExtra("pagerPosition", 1);
                startActivity(intent5);
                break;
            case R.id.fav_layout:
                startActivity(new Intent(getContext(), FavActivity.class));
                break;
            case R.id.follow_layout:
                startActivity(new Intent(getContext(), FansActivity.class));
                break;
            case R.id.down_line_layout:
                intent = new Intent(getContext(), ApprenticeListActivity.class);
                intent.putExtra("isApprentice", true);
                startActivity(intent);
                break;
            case R.id.tusun_layout:
                intent = new Intent(getContext(), ApprenticeListActivity.class);
                intent.putExtra("isApprentice", false);
                startActivity(intent);
                break;
            case R.id.task_layout:
                startActivity(new Intent(getContext(), TaskActivity2.class));
                break;
            case R.id.level_layout:
                startActivity(new Intent(getContext(), LevelActivity.class));
                break;
            case R.id.video_price_layout:
                requestVideoPriceList();
                break;
            case R.id.wallet_layout:
                Intent intent1 = new Intent(getContext(), WalletActivity.class);
                intent1.putExtra("EARNINGS_ITEM", 0);
                startActivity(intent1);
                break;
            // Both earnings areas need a loaded user; gender 2 always goes to the wallet's
            // earnings tab (item 1).
            case R.id.ll_earn_container:
            case R.id.ll_tixian_money:
                if (user == null) {
                    return;
                }
                if (user.getGender() == 2) {
                    Intent intent2 = new Intent(getContext(), WalletActivity.class);
                    intent2.putExtra("EARNINGS_ITEM", 1);
                    startActivity(intent2);
                } else {
                    // String compare: yesterday and today both exactly "0.00" open the apprentice
                    // screen, while "0" or "0.0" go to the wallet.
                    if ("0.00".equals(user.getMoney_stat().getYesterday()) && "0.00".equals(user.getMoney_stat().getToday())) {
                        startActivity(new Intent(getContext(), ApprenticeActivity.class));
                    } else {
                        Intent intent6 = new Intent(getContext(), WalletActivity.class);
                        intent6.putExtra("EARNINGS_ITEM", 1);
                        startActivity(intent6);
                    }
                }
                break;
            case R.id.get_apprentice_layout:
                getApprentice();
                break;
            // Exchange and withdraw both open ExchargeActivity with EARNINGS_ITEM 1.
            case R.id.tv_exchange:
            case R.id.tv_tixian_btn:
                Intent txIntent = new Intent(getContext(), ExchargeActivity.class);
                txIntent.putExtra("EARNINGS_ITEM", 1);
                startActivity(txIntent);
                break;
            case R.id.tv_recharge:
                // Recharge opens on page 0 and passes the MAIN entry value as "from"; the VIP rows
                // open the same activity on page 1.
                Intent intent_recharge = new Intent(getActivity(), RechargeActivity.class);
                intent_recharge.putExtra("from", CreateInType.MAIN.getValue());
                intent_recharge.putExtra("pagerPosition", 0);
                startActivity(intent_recharge);
                break;
            case R.id.jifen_layout:
            case R.id.msg_trumpet:
                Intent intent_jifen = new Intent(getContext(), WalletActivity.class);
                intent_jifen.putExtra("EARNINGS_ITEM", 1);
                startActivity(intent_jifen);
                break;
            case R.id.invite_layout:
                startActivity(new Intent(getActivity(), ApprenticeActivity.class));
                break;
            case R.id.has_join_fan_layout:
                startActivity(new Intent(getContext(), FansClubActivity2.class));
                break;
            case R.id.invite_set_layout:
                showInvite();
                break;
            case R.id.noble_layout:
                startActivity(new Intent(getContext(), NobleActivity.class));
                break;
            case R.id.mass_message_layout:
                startActivity(new Intent(getContext(), MassMessageActivity.class));
                break;
            case R.id.feed_back_layout:
                contactUs();
                break;
            case R.id.update_vip_layout:
                Intent intent7 = new Intent(getContext(), RechargeActivity.class);
                intent7.putExtra("pagerPosition", 1);
                startActivity(intent7);
                break;
            case R.id.lucky_wheel_layout:
                TurntableDialog turntableDialog = new TurntableDialog(getActivity());
                turntableDialog.show();
                break;
            case R.id.fencheng_layout:
                startActivity(new Intent(getContext(), RateActivity.class));
                break;
            case R.id.protect_layout:
                WardActivity.startWardActivity(getContext());
                break;
            case R.id.drive_seat_layout:
                startActivity(new Intent(getContext(), CarActivity.class));
                break;
            case R.id.fans_club_layout:
                startActivity(new Intent(getContext(), FansClubActivity.class));
                break;
            case R.id.vip_layout:
                startActivity(new Intent(getContext(), RechargeActivity.class).putExtra("pagerPosition", 1));
                break;

            case R.id.auth_layout:
                // Opening verification is refused with a toast while the user is in a room or has
                // a floating room window.
                if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                    ToastUtils.getInstance().showToast(getContext(), getContext().getResources().getString(R.string.out_room_ann));
                    return;
                }
                startActivity(new Intent(getContext(), AuthListActivity.class));
                break;

            case R.id.logout_layout:
                logout();
                break;

            case R.id.setting_layout:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;

            case R.id.help_layout:
                if (user != null) {
                    AppChromeActivity.showWebView(getContext(), "新手赚钱教程", user.getMember_help_url());
                }
                break;


            case R.id.version_layout:
                PopLoading.getInstance().setText(getString(R.string.check_tips)).show(getActivity());
                CheckUpdateVersionHelper.checkUpdateManual(getActivity());
                break;
            case R.id.h5_debug_layout:
                startActivity(new Intent(getContext(), DebugActivity.class));
                break;

            case R.id.band_phone_layout:
                startActivity(new Intent(getContext(), PhoneBandActivity.class));
                break;
            case R.id.gonghui_layout:
                ToastUtils.getInstance().showToast("工会入住");
                break;
            case R.id.tv_copy_invitation_code:
            case R.id.ll_invitation_code:
                // Copying is skipped until a user with a non-empty invitation code is loaded.
                if (user == null || TextUtils.isEmpty(user.getMy_inviter_code())) {
                    return;
                }
                OtherUtils.copyToClipboard(getContext(), user.getMy_inviter_code());
                ToastUtils.getInstance().showToast(getString(R.string.copied_succeed));
                break;
            case R.id.cl_me_generalize:
                AppChromeActivity.showWebView(getContext(), "地推物料", user.getMaterial_url());
                break;
            case R.id.ll_shopping_layout:
                AppChromeActivity.showWebView(getContext(), "商城", user.getMall_url());
                break;
            case R.id.vip_experience_layout:
                if (user != null) {
                    AppChromeActivity.showWebView(getContext(), "免费成为公会长", user.getFree_vip_url());
                }
                break;
            case R.id.dynamic_layout:
                Intent intent8 = new Intent(getContext(), DynamicActivity.class);
                intent8.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent8);
                break;
            case R.id.my_family_layout:
                startActivity(new Intent(getContext(), MyFamilyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Feedback opens the work order screen.
     */
    private void contactUs() {
        startActivity(new Intent(getContext(), WorkOrderActivity.class));
    }

    /**
     * Shows the price dialog only after the user has loaded, because the current price comes from
     * `user`; choosing a price triggers a full refetch.
     */
    private void showVideoPriceDialog(List<VideoChatPrice> data) {
        if (user == null) {
            return;
        }

        VideoPriceDialog priceDialog = new VideoPriceDialog(getContext(), R.style.AddBroadcastDialogStyle);
        priceDialog.show();
        priceDialog.setListener(() -> {
            initData();
        });
        // Data is set after show(), passing the server's price list and the user's current price
        // for the dialog to use.
        priceDialog.setData(data, user.getVideo_chat_price());
    }

    /**
     * 拜师
     */
    private void getApprentice() {
        // With a top inviter whose nickname is set, this opens the invite-friends screen;
        // otherwise a toast is shown and the apprentice screen opens.
        if (user == null) {
            return;
        }
        Intent intent = null;
        if (user.getTop_inviter() != null && !TextUtils.isEmpty(user.getTop_inviter().getNickname())) {
            intent = new Intent(getContext(), InviteFriendActivity.class);
        } else {
            ToastUtils.getInstance().showToast("请先拜师");
            intent = new Intent(getContext(), ApprenticeActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 客服对话框
     */
    private void showFeedbackDialog() {
        // Opens the customer service dialog in the same dialog style the price dialog uses.
        CustomerServiceDialog serviceDialog = new CustomerServiceDialog(getContext(), R.style.AddBroadcastDialogStyle);
        serviceDialog.show();
    }

    /**
     * 退出登录信息
     */
    private void logout() {
        // The popup menu needs a live activity, so nothing is shown while the host activity is
        // missing, finishing or destroyed.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // The first entry runs the full sign-out; the second entry's handler is empty.
        PopMenuView.getInstance().addMenu("退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A floating room is left and its overlay closed before the session data is
                // cleared, and the float flag is reset.
                if (RoomController.getInstance().isNeedFloat()) {
                    RoomController.getInstance().logoutBeforeRoom();
                    RoomController.getInstance().setClose(true);
                    FloatingLayer.getInstance(MyApplication.applicationContext).close();
                    RoomController.getInstance().setNeedFloat(false);
                }

                // Stops chat loading and the heartbeat, then resets token, signature, ID, gender,
                // level and unread counters, so the next screens see no signed-in user.
                ChatRepository.getInstance().setLoadingData(false);
                MyApplication.getInstance().removeHeartBeat();
                PreferenceManager2.getInstance().setFirstPayClose(false);
                PreferenceManager.getInstance().setUserToken("");
                PreferenceManager.getInstance().setUserTlsSign("");
                PreferenceManager.getInstance().setUserId(0);
                PreferenceManager.getInstance().setUserVideoAuthentication(0);
                PreferenceManager.getInstance().setUserGender(0);
                PreferenceManager.getInstance().setUserLevel(0);
                PreferenceManager.getInstance().setShareTraceCode("");
                PreferenceManager.getInstance().setNoticeUnreadCount(0);
                PreferenceManager.getInstance().setFavDynamicLatestId(0);
                // Also clears the menu config, closes the MQTT receiver and shuts down the room
                // library before the login screen starts.
                IndexHelper.getInstance().clearMenuConfig();
                MqttReceiver.getInstance().close();
                RoomApiManager.unInit();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the login screen as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // The main activity is finished so Back does not return to the signed-out page.
                if(getActivity() instanceof MainActivity){
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if(!mainActivity.isFinishing()){
                        mainActivity.finish();
                    }
                }

                // Only builds that OtherUtils.isGeneralizeApk reports as generalize builds stop
                // the tracking SDK.
                if (OtherUtils.isGeneralizeApk(MyApplication.getInstance()))
                    Tracking.exitSdk();

            }
        }).addMenu("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show(getActivity());
    }

    //----------------------------------------------------------------------------------------------
    // 网络请求
    //----------------------------------------------------------------------------------------------


    /**
     * 请求视频价格
     */
    private void requestVideoPriceList() {
        // Fetches only the chat_price_list field and hands the parsed list to the price dialog;
        // the retry policy matches the profile request.
        PopLoading.getInstance().setText("加载中...").show(getActivity());
        String url = ApiUtils.getApiUserInfo("chat_price_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    // The dialog opens only when showErrorCode returns false; any parse or dialog
                    // exception is printed and nothing is shown.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        List<VideoChatPrice> data = JSON.parseArray(response.optString("chat_price_list"), VideoChatPrice.class);
                        showVideoPriceDialog(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
