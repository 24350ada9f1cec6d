/*
 * Shows a VIP membership page for the current user and lets them buy a VIP term or an upgrade.
 * onCreate reads the arguments set by newInstance, and the view is inflated once and kept.
 * initData fetches the user record; its success handler fills the header, VIP status and price
 * buttons (fillContent), loads an ad banner (requestAd) and fills the invite progress
 * (setInviteData). A price-button click stores the chosen price index in mSelectePos and sends
 * upgradeVip or upLegion, and a successful reply calls initData(false) to redraw. mUser, set only
 * by the user-info reply, is read by most other methods, and mIsFirstShow decides whether onResume
 * reloads and whether the rule list is filled.
 */
package com.pelvonor.chat.modules.index;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Vip_level_data;
import com.pelvonor.chat.modules.apprentice.ApprenticeDetailsActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.index.adpater.VipInfoAdapter;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomShowGift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VipInfoFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Request code for the invitation-code screen opened from openView; onActivityResult acts only
     * on results that carry this code.
     */
    private static final int QC_APPRENTICE = 100;
    private VipInfoAdapter mAdatper;
    private boolean isDialog;
    /**
     * Stays true until a user-info reply has been parsed and rendered without an exception. While
     * it is true, onResume does not reload and fillContent fills the rule list, so the list is
     * filled once, on the first good load.
     */
    private boolean mIsFirstShow = true;
    /**
     * Index into the first VIP level's price list. It stays -1 until a price button is clicked,
     * and upgradeVip reads it, so it must be set before that call.
     */
    private int mSelectePos = -1;
    /**
     * Set as soon as a user-info reply arrives; loadData checks it so repeated calls don't refetch
     * with the spinner.
     */
    private boolean mHasLoad = false;
    private View mBottomView;
    private TextView mTvOpenYearVipView;
    private TextView mTvOpenMonthVipView;
    private SimpleDraweeView mSdvUserHeader;
    private TextView mTvUserName;
    private ImageView mIvVipLogo;
    private LinearLayout mLlUserInfoContainer;
    private LinearLayout mLlIsVipShow;
    private TextView mTvVipTimeOut;
    private TextView mTvVipRight;
    private String levelDesc;
    public TextView mTvInviteCondition; //邀请说明
    public TextView mTvInviteNum; //邀请好友数量
    public TextView mTvInviteTitle; //邀请好友标题
    private ProgressBar mPbInvite; //邀请好友百分比
    private SimpleDraweeView mSdvVipAd;
    /**
     * Tracking value sent with the user-info request. This default is kept only when the fragment
     * has no arguments, because onCreate overwrites it with the argument value.
     */
    private String created_in = "index_vip";
    private View mContentView;
    private User mUser;
    private boolean mIsInCharge;
    private String isShowBtn = "0";
    private View mContentContianerView;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the ones newInstance writes; a missing boolean reads as false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            created_in = bundle.getString("created_in");
            isDialog = bundle.getBoolean("isDialog");
            mIsInCharge = bundle.getBoolean("mIsInCharge", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so setupView and its listeners run
        // only once. On reuse the view is first detached from its old parent, because Android will
        // not add a view that still has a parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_index_vip, container, false);
            setupView();
        } else {
            ViewGroup mViewGroup = (ViewGroup) mContentView.getParent();
            if (mViewGroup != null) {
                mViewGroup.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mContentContianerView = mContentView.findViewById(R.id.ll_container);
        mBottomView = mContentView.findViewById(R.id.rl_bottom_btn);
        // Content and buttons stay hidden until fillContent reveals them after a successful load,
        // so empty widgets are not shown.
        mContentContianerView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        mSdvVipAd = mContentContianerView.findViewById(R.id.sdv_vip_ad);
        // Inside a charge flow the bottom buttons sit flush with the bottom edge, and the cast
        // needs rl_bottom_btn's parent to be a ConstraintLayout. Otherwise the status-bar spacer
        // is sized to the real status-bar height.
        if (mIsInCharge) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mContentView.findViewById(R.id.rl_bottom_btn).getLayoutParams();
            lp.bottomMargin = 0;
        } else {
            View mStatusBarView = mContentView.findViewById(R.id.status_bar);
            int statusBarHeight = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
            mStatusBarView.getLayoutParams().height = statusBarHeight;
        }

        mLlIsVipShow = mContentView.findViewById(R.id.ll_isvip_show);
        mLlUserInfoContainer = mContentView.findViewById(R.id.ll_userinfo_container);
        mRecyclerView = mContentView.findViewById(R.id.rv_vip);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false); //禁止滑动
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with an empty list; fillContent supplies the rule text on the first
        // good load.
        mAdatper = new VipInfoAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(mAdatper);

        mTvOpenYearVipView = mContentView.findViewById(R.id.tv_open_year_vip);
        mTvOpenYearVipView.setOnClickListener(this);

        mTvOpenMonthVipView = mContentView.findViewById(R.id.tv_open_month_vip);
        mTvOpenMonthVipView.setOnClickListener(this);

        mSdvUserHeader = mContentView.findViewById(R.id.sdv_user);
        mTvUserName = mContentView.findViewById(R.id.tv_user_name);
        mIvVipLogo = mContentView.findViewById(R.id.iv_vipicon);
        mSdvUserHeader.setOnClickListener(this);

        //计算规则
        mContentView.findViewById(R.id.tv_how_calculate).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_get_right).setOnClickListener(this);

        mTvVipTimeOut = mContentView.findViewById(R.id.tv_timeout);
        mTvVipRight = mContentView.findViewById(R.id.tv_get_right);

        // setOutlineSpotShadowColor exists only from API 28, so older devices keep the default
        // shadow color.
        if (Build.VERSION.SDK_INT >= 28) {
            CardView cardView = mContentView.findViewById(R.id.cv_content);
            cardView.setOutlineSpotShadowColor(Color.parseColor("#FB396F"));
        }

        //邀请人数
        mPbInvite = mContentView.findViewById(R.id.pb_invite);
        mTvInviteNum = mContentView.findViewById(R.id.tv_invite_num);
        mTvInviteCondition = mContentView.findViewById(R.id.tv_invite_condition);
        mTvInviteTitle = mContentView.findViewById(R.id.tv_invite_title);
    }

    /**
     * Starts the first load with the loading spinner. It does nothing once a reply has been
     * received, which leaves later refreshes to onResume and the purchase handlers.
     */
    public void loadData() {
        if (!mHasLoad) {
            initData(true);
        }
    }

    /**
     * isShowLoading is true only for the first load; refreshes pass false so the spinner does not
     * flash.
     */
    public void initData(boolean isShowLoading) {
        if (isShowLoading) {
            PopLoading.getInstance().setText("加载中").show(getActivity());
        }
        // The pipe-separated list names the user fields the server should return, and
        // created_in_action and created_in are added as extra query parameters.
        String url = ApiUtils.getApiUserInfo(
                "vip_gift_id|vip_live_info|is_show_btn|avatar|phone|coins|money|nickname|gender|age|" +
                        "vip_data|vip_invite_upgrade|vip_level_data||vip_commission_detail|" +
                        "vip_more_notice|top_inviter&created_in_action=page&created_in=" + created_in);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(getActivity());
            try {
                // mHasLoad is set before parsing, so even a reply that fails to parse stops
                // loadData from fetching again. mIsFirstShow is cleared only after every render
                // step succeeds, and the catch sets it back to true.
                mHasLoad = true;
                mUser = JSON.parseObject(response.toString(), User.class);
                fillContent();
                // The ad is fetched in a separate request after each user-info reply, so every
                // refresh also reloads the banner.
                requestAd();
                setInviteData();
                mIsFirstShow = false;

            } catch (Exception e) {
                e.printStackTrace();
                mIsFirstShow = true;
            }
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(getActivity());
            mIsFirstShow = true;
        });
        // Volley DefaultRetryPolicy: 5 s first timeout and up to 3 retries. The backoff multiplier
        // of 1.0 doubles the timeout on each retry, giving 5, 10, 20 and 40 s.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * Fills the invite card with the title, the score plus the 点 suffix, the condition text with
     * its clickable marker, and the animated progress bar. When the reply has no invite-upgrade
     * block, the card is left untouched.
     */
    private void setInviteData() {
        if(mUser.getVip_invite_upgrade() != null){
            mTvInviteTitle.setText(mUser.getVip_invite_upgrade().getTitle());
            mTvInviteNum.setText(mUser.getVip_invite_upgrade().getInvite_score() + "点");

            String content = mUser.getVip_invite_upgrade().getCondition();
            // The marker is searched in the rendered text, the same text the span goes on.
            SpannableString ss = new SpannableString(Html.fromHtml(content));
            // The marker is 4 characters long, so start+4 ends just past it. For example, a
            // rendered text with the marker at index 6 gets a span over 6..10. When the marker is
            // absent, start is -1 and no span is added.
            int start = ss.toString().indexOf("去送礼>");
            int end = start+4;
            if (start != -1) {
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Opaque ARGB color for the link text; dropping the underline makes it
                        // read as colored text.
                        ds.setColor(0xfffc4b5d);
                        ds.setUnderlineText(false);  //去掉下划斜线
                    }

                    @Override
                    public void onClick(View widget) {
                        enterRoom();
                    }

                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            mTvInviteCondition.setText(ss);
            // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            mTvInviteCondition.setMovementMethod(LinkMovementMethod.getInstance());

            startProgressAnimation(mUser.getVip_invite_upgrade().getInvite_percent());
        }
    }


    /**
     * Opens the user's VIP live room with the VIP gift id stored on RoomShowGift. It shows a toast
     * and stops when a video chat is not idle, when the speed-dating state is nonzero, or when the
     * user is already live.
     */
    private void enterRoom() {
        try {
            if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle
                    || MyApplication.SpeedDatingState != 0) {
                ToastUtils.getInstance().showToast(getContext(), "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
                return;
            }

            if (RoomController.getInstance().isLiving()) {
                ToastUtils.getInstance().showToast(getContext(), "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
                return;
            }
            // Nothing happens when the user has not loaded or the reply has no live room id. Any
            // exception thrown on the way is only logged.
            if (mUser != null) {
                if (!TextUtils.isEmpty(mUser.getVip_live_info().getId())) {
                    RoomShowGift.getInstance().setShowGift(true);
                    RoomShowGift.getInstance().setGiftId(mUser.getVip_gift_id());
                    RoomController.getInstance().setRoom_cover(mUser.getVip_live_info().getRoom_enter_cover());
                    RoomController.getInstance().setRoom_enter_cover(mUser.getVip_live_info().getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(getContext(),mUser.getVip_live_info().getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the page and fills the header. A level of "0" or a missing vip_data block gives the
     * non-VIP layout, and any other level value gives the VIP layout. The rule list is filled from
     * the first VIP level only while mIsFirstShow is still true.
     */
    private void fillContent() {
        mContentContianerView.setVisibility(View.VISIBLE);
        mBottomView.setVisibility(View.VISIBLE);
        mTvUserName.setText(mUser.getNickname());
        mSdvUserHeader.setImageURI(OtherUtils.getFileUrl(mUser.getAvatar()));
        Vip_data vipData = mUser.getVip_data();
        if (vipData != null) {
            mIvVipLogo.setImageResource(ImageRes.getVipLevel(vipData.getLevel()));
            showVipView(!"0".equals(vipData.getLevel()));
        } else {
            mIvVipLogo.setImageResource(R.drawable.icon_menber_level_0);
            showVipView(false);
        }

        if (mIsFirstShow) {
            if (mUser.getVip_level_data() != null) {
                if (mUser.getVip_level_data().size() > 0) {
                    Vip_level_data vipLevelData = mUser.getVip_level_data().get(0);
                    mAdatper.refresh(true, vipLevelData.getVip_rule_text());
                }
            }
        }
    }

    /**
     * Shows at most one VIP prompt per calendar day per user id, and only for levels "1" and "2".
     * The show time is saved before the dialog opens, so a dismissed prompt still counts for the
     * day. The view button opens ApprenticeDetailsActivity with levelDesc, sent as an empty string
     * if showVipView has not set it.
     */
    private void showVipModel(Vip_data vipData) {
        if ("1".equals(vipData.getLevel()) || "2".equals(vipData.getLevel())) {
            Long apprenticeShowTimeLong = PreferenceManager.getInstance().getVipModelShowTime(String.valueOf(PreferenceManager.getInstance().getUserId()));
            if (!OtherUtils.isSameDay(apprenticeShowTimeLong, System.currentTimeMillis())) {
                PreferenceManager.getInstance().setVipModelShowTime(String.valueOf(PreferenceManager.getInstance().getUserId()));
                PopConfirmView.getInstance().setTitle(getString(R.string.vip_title))
                        .setLayoutId(R.layout.customview_popconfirmview)
                        .setText(mUser.getVip_data().getUpdate_des())
                        .setNoText(getString(R.string.not_now_to_buy))
                        .setYesText("查看").setYesClickListener(v -> {
                    Intent intent = new Intent(getActivity(), ApprenticeDetailsActivity.class);
                    if (levelDesc == null) {
                        levelDesc = "";
                    }
                    intent.putExtra("level_text", levelDesc);
                    startActivity(intent);
                }).show(getContext());
            }
        }
    }

    /**
     * Requests the ad list for the vip_ad slot and shows only its first entry as a clickable
     * banner. An empty list or a parse exception hides the banner, and a network error leaves it
     * as it was.
     */
    private void requestAd() {
        String url = ApiUtils.getApiUserInfo("ad_list&code=vip_ad");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // The banner is touched only when showErrorCode returns false for the reply.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                Ad_list ad_list = JSONUtil.fromJSON(response, Ad_list.class);
                try {
                    List<Ad_list.AdListBean> volAdList = ad_list.getAd_list();
                    if (volAdList != null && volAdList.size() > 0) {
                        mSdvVipAd.setVisibility(View.VISIBLE);
                        mSdvVipAd.setImageURI(OtherUtils.getFileUrl(volAdList.get(0).getContent()));
                        mSdvVipAd.setOnClickListener(v -> {
                            ADHelper.getInstance();
                            ADHelper.setClick(getContext(), volAdList.get(0).getCustom());
                        });
                    } else {
                        mSdvVipAd.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    mSdvVipAd.setVisibility(View.GONE);
                }

            }
        }, error -> {

        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Switches the header between the VIP and non-VIP layouts. For a VIP, vip_more_notice must
     * hold at least two entries: entry 0 is kept in levelDesc, entry 1 is shown as HTML rights
     * text, and the container wraps its content. For a non-VIP the block is hidden and the
     * container is fixed at 50dp.
     */
    private void showVipView(boolean isVip) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLlUserInfoContainer.getLayoutParams();
        if (isVip) {
            mLlIsVipShow.setVisibility(View.VISIBLE);
            List<String> vipMoreNoticeList = mUser.getVip_more_notice();
            levelDesc = vipMoreNoticeList.get(0);
            mTvVipRight.setText(Html.fromHtml(vipMoreNoticeList.get(1)));
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mUser.getVip_level_data() != null) {
                mTvVipTimeOut.setText(mUser.getVip_level_data().get(0).getEnd_at_text());
            }
        } else {
            mLlIsVipShow.setVisibility(View.GONE);
            layoutParams.height = OtherUtils.dpToPx(50);
        }
        // Price buttons are set in both layouts. The edited params are then applied with
        // setLayoutParams, which makes the new height take effect.
        setPriceButton();
        mLlUserInfoContainer.setLayoutParams(layoutParams);
    }

    /**
     * Maps the first VIP level's price options onto the two buttons. No options hides the bottom
     * bar, one option fills only the year button, and two or more put option 0 on the month button
     * and option 1 on the year button. onClick relies on this same mapping, and any exception
     * leaves the buttons as they were.
     */
    private void setPriceButton() {
        if(mUser.getVip_level_data()==null){
            return;
        }
        try {
            Vip_level_data vip_level_data = mUser.getVip_level_data().get(0);
            List<Vip_level_data.VipPayTime> list = vip_level_data.getList();
            if (list.size() == 0) {
                mBottomView.setVisibility(View.GONE);
            } else if (list.size() == 1) {
                mTvOpenYearVipView.setText(list.get(0).getPrice_desc());
                mTvOpenYearVipView.setVisibility(View.VISIBLE);
            } else {
                mTvOpenMonthVipView.setText(list.get(0).getPrice_desc());
                mTvOpenMonthVipView.setVisibility(View.VISIBLE);
                mTvOpenYearVipView.setText(list.get(1).getPrice_desc());
                mTvOpenYearVipView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Asks the user to bind an inviter before upgrading. If an inviter nickname is present it goes
     * straight to upgradeVip; otherwise it offers the invitation-code screen, whose result is
     * handled in onActivityResult. It does nothing before the user record has loaded.
     */
    private void openView() {
        if (mUser == null) {
            return;
        }

        InviterUser top_inviter = mUser.getTop_inviter();
        if (top_inviter != null && !TextUtils.isEmpty(top_inviter.getNickname())) {
            upgradeVip();
        } else {
            PopConfirmView.getInstance().setTitle(getString(R.string.baishi_title))
                    .setLayoutId(R.layout.customview_popconfirmview)
                    .setText(getString(R.string.baishi_message))
                    .setNoText(getString(R.string.not_now_to_buy))
                    .setYesText(getString(R.string.go_to_baishi))
                    .setYesClickListener(v -> {
                        Intent intent = new Intent(getContext(), InvitationCodeInputActivity.class);
                        intent.putExtra("from",1);
                        startActivityForResult(intent, QC_APPRENTICE);
                    }).show(getContext());
        }
    }

    /**
     * Sends the legion upgrade, which onClick chooses when the selected price option has id "2". A
     * not_enough error opens a dialog whose confirm button calls enterRoom. Any other reply goes
     * to showErrorCode, and when that returns false the server's msg is shown as a toast and the
     * page reloads through initData(false).
     */
    private void upLegion() {
        String url = ApiUtils.upLegion();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                String errCode = response.optString("err_code");
                // not_enough is handled first and returns early, so showErrorCode never sees that
                // reply.
                if (!TextUtils.isEmpty(errCode)) {
                    String errMsg = response.optString("err_msg");
                    if (errCode.equalsIgnoreCase("not_enough")) {
                        PopConfirmView.getInstance()
                                .setLayoutId(R.layout.customview_popconfirmview)
                                .setTitle("提示")
                                .setText(errMsg, true)
                                .setNoText(getContext().getString(R.string.not_now_to_buy))
                                .setYesText("去送礼")
                                .setYesClickListener(v -> enterRoom())
                                .show(getContext());
                        return;
                    }
                }

                if (!MySingleton.showErrorCode(getContext(), response)) {
                    try {
                        ToastUtils.getInstance().showToast(getContext(), response.optString("msg"));
                        initData(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Buys a VIP term using the month value from the first level's price option at mSelectePos, so
     * mSelectePos must be a valid index; onClick sets it to 0 or 1. The reply is handled as in
     * upLegion: not_enough opens the send-gift dialog, and a reply that passes showErrorCode shows
     * a toast and reloads without the spinner.
     */
    private void upgradeVip() {
        String url = ApiUtils.upVip("&month=" + mUser.getVip_level_data().get(0).getList().get(mSelectePos).getMonth());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            String errCode = response.optString("err_code");
            if (!TextUtils.isEmpty(errCode)) {
                String errMsg = response.optString("err_msg");
                if (errCode.equalsIgnoreCase("not_enough")) {
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview)
                            .setTitle("提示")
                            .setText(errMsg, true)
                            .setNoText(getContext().getString(R.string.not_now_to_buy))
                            .setYesText("去送礼")
                            .setYesClickListener(v -> enterRoom())
                            .show(getContext());
                    return;
                }
            }

            if (!MySingleton.showErrorCode(getContext(), response)) {
                try {
                    ToastUtils.getInstance().showToast(getContext(), response.optString("msg"));
                    initData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, error -> {

        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    @Override
    protected void innerLazyLoad() {
        super.innerLazyLoad();

    }

    /**
     * After the first good load, the data is fetched again silently each time the page resumes.
     * Before that, loading is left to loadData.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mIsFirstShow) {
            initData(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_how_calculate: //计算规则
                showHowCalculate();
                break;
            // setPriceButton puts option 0 on the month button, so this button buys that option.
            case R.id.tv_open_month_vip:
                mSelectePos = 0;
                upgradeVip();
                break;
            // Mirrors setPriceButton: with one option the year button holds option 0, otherwise
            // option 1. For example, two options give index 1 and a single option gives index 0. A
            // chosen option with id "2" goes to upLegion instead of upgradeVip.
            case R.id.tv_open_year_vip:
                List<Vip_level_data.VipPayTime> list = mUser.getVip_level_data().get(0).getList();
                if (list.size() == 1) {
                    mSelectePos = 0;
                } else {
                    mSelectePos = 1;
                }
                if (list.size() > 0 && TextUtils.equals(list.get(mSelectePos).getId(), "2")) {
                    upLegion();
                } else {
                    upgradeVip();
                }
                break;
        }
    }

    /**
     * Shows the commission rules from the loaded user record in a dialog with one acknowledgement
     * label and an empty cancel label. mUser must already be loaded.
     */
    private void showHowCalculate() {
        PopConfirmView.getInstance()
                .setTitle(getString(R.string.how_calculate))
                .setLayoutId(R.layout.how_calculate_popconfirmview)
                .setText(mUser.getVip_commission_detail(), true)
                .setNoText("")
                .setYesText("知道了").show(getContext());
    }

    /**
     * Waits 300 ms, then animates the bar from its current progress to toProgress over 300 ms with
     * deceleration; ObjectAnimator drives the "progress" property through setProgress. Because it
     * starts from the current value, a refresh moves the bar from the previous percentage rather
     * than from zero.
     */
    private void startProgressAnimation(int toProgress) {
        mPbInvite.postDelayed(() -> {
            ObjectAnimator animator = ObjectAnimator.ofInt(mPbInvite,
                    "progress", mPbInvite.getProgress(), toProgress);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }, 300);
    }

    /**
     * These bundle keys must match the ones onCreate reads. isInCharge removes the bottom-bar
     * margin and skips the status-bar spacer in setupView.
     */
    public static VipInfoFragment newInstance(String createIn, boolean isDialog, boolean isInCharge) {
        VipInfoFragment vipInfoFragment = new VipInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("created_in", createIn);
        bundle.putBoolean("isDialog", isDialog);
        bundle.putBoolean("mIsInCharge", isInCharge);
        vipInfoFragment.setArguments(bundle);
        return vipInfoFragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only an OK result from the invitation-code screen that carries a top_inviter is used.
        // The inviter is stored on mUser, so the next openView call goes straight to upgradeVip.
        if (requestCode == QC_APPRENTICE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("top_inviter")) {
                InviterUser top_inviter = (InviterUser) data.getExtras().getSerializable("top_inviter");
                mUser.setTop_inviter(top_inviter);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
