/*
 * Shows a coin recharge screen. Each time the fragment resumes, one request loads the balance,
 * payment types, amount packages, recent-payment notices and the saved recharge target; setData
 * then fills two grids and starts a rotating notice line. The user picks an amount in one grid and
 * a payment type in the other, and choosing a type swaps the amount list to that type's config,
 * keeping the chosen position when it still fits. Tapping pay passes through the agreement
 * checkbox and a daily-limit prompt, then doPay hands the amount, config id, type bean and
 * optional target uid to the helper matching the type code. A second tab lets the user pick
 * another user from a paged favourites list, which is registered with the server before it becomes
 * the target; the highlighted amount position is shared between the fragment and PayAdapter
 * through mSelectePricePosition.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.AutoVerticalScrollTextView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.WalletActivity;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.PullMiPayHelper;
import com.pelvonor.chat.thridparty.pay.QWalletPayHelper;
import com.pelvonor.chat.thridparty.pay.QfWxPayHelper;
import com.pelvonor.chat.thridparty.pay.ShengWxPayHelper;
import com.pelvonor.chat.thridparty.pay.TongLePayHelper;
import com.pelvonor.chat.thridparty.pay.WeChatPayHelper;
import com.pelvonor.chat.thridparty.pay.Xqt2PayHelper;
import com.pelvonor.chat.thridparty.pay.XzPayHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements OnClickListener so the agreement text, the pay button, both tabs and the
 * change-target button all go through the single switch in onClick.
 */
public class RechargeCoinsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The what code of the one message the notice loop posts to itself; onDestroy clears it
     * together with any other queued messages.
     */
    private static final int MESSAGE_WHAT_SHOW_RECHARGE_INFO = 199;

    private Activity mActivity;
    /**
     * Source tag from the arguments, appended to the user-info request as the created_in query
     * value.
     */
    private String created_in = "";
    /**
     * Ever-growing counter for the notice loop; its remainder by the notice list size picks the
     * next notice to show.
     */
    private long number = 0;
    private View mLoading, mClRecyclerView;
    private SimpleDraweeView sdv_avatar, sdv_gender;
    private TextView tv_nickname, tv_age;
    private LevelView level;
    private CheckBox cb_agreement;
    private AutoVerticalScrollTextView tv_noti;
    private TextView tv_recharge_me, tv_recharge_ta;
    private View indicator_me, indicator_ta;
    private View to_user_layout, gender_layout;
    private ScrollGrideView gridView_recharge, gridView_type;
    private LoadMoreRecyclerView recyclerView;
    private FavListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View bottom_layout;
    private ScrollView mScrollView;
    private Typeface typeface;
    private View view;
    /**
     * Page of the favourites list being requested: set to 1 for a fresh load, raised by load-more,
     * and stepped back when a later page fails.
     */
    private int pageIndex;
    /**
     * Backing list for FavListAdapter; page 1 replaces its contents, and later pages append only
     * entries whose uid is not already present.
     */
    private List<FavListModel.FavListBean> datas = new ArrayList<>();
    /**
     * Shared by every favourites row and its select button; the bean comes back from the view tag
     * that onBindViewHolder sets.
     */
    private View.OnClickListener onClickListener = view -> setPayToUid((FavListModel.FavListBean) view.getTag());
    /**
     * Parsed result of the last user-info request; it is null until the first response arrives and
     * is replaced on every resume.
     */
    private User user;
    /**
     * Current recharge target, taken from pay_to_user_info in the response or from a list pick;
     * while it is null, the other-user tab opens the favourites list instead of a card.
     */
    private FavListModel.FavListBean otherUser;
    /**
     * True on the self tab; it decides whether doPay sends a target uid and whether the
     * daily-limit prompt applies.
     */
    private boolean rechargeToMe = true;
    private boolean isDialog;
    private TickerView tv_money;
    /**
     * Rebuilt in setData on each load; doPay reads its selected index to choose the package that
     * is charged.
     */
    private PayAdapter payAdapter;
    /**
     * Read from the arguments; it shows or hides the link that opens WalletActivity.
     */
    private boolean isVisibleGoldCoinDetail = false;
    /**
     * Highlighted amount position. The grid click, PayAdapter's constructor and refresh write it;
     * PayAdapter.getView reads it to draw the selection.
     */
    private int mSelectePricePosition = 0;
    private TypeAdapter typeAdapter;

    /**
     * Leaves isVisibleGoldCoinDetail out of the bundle, so onCreate reads false and the
     * wallet-detail link stays hidden.
     */
    public static RechargeCoinsFragment newInstance(String created_in, boolean isDialog) {
        RechargeCoinsFragment fragment = new RechargeCoinsFragment();
        Bundle args = new Bundle();
        args.putString("created_in", created_in);
        args.putBoolean("isDialog", isDialog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores whether the wallet-detail link is shown.
     */
    public static RechargeCoinsFragment newInstance(String created_in, boolean isDialog, boolean isVisibleGoldCoinDetail) {
        RechargeCoinsFragment fragment = new RechargeCoinsFragment();
        Bundle args = new Bundle();
        args.putString("created_in", created_in);
        args.putBoolean("isDialog", isDialog);
        args.putBoolean("isVisibleGoldCoinDetail", isVisibleGoldCoinDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the popups, toasts, pay helpers and intents below, which all take an Activity.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here; without a bundle the fields keep their defaults, an empty
        // created_in and both flags false.
        Bundle bundle = getArguments();
        if (null != bundle) {
            created_in = bundle.getString("created_in");
            isDialog = bundle.getBoolean("isDialog");
            isVisibleGoldCoinDetail = bundle.getBoolean("isVisibleGoldCoinDetail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment's view is recreated the same hierarchy
        // is returned and initView runs only once.
        if (view == null) {
            // Loaded before initView because initView applies it to tv_money; PayAdapter cells use
            // the same typeface later.
            typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
            view = inflater.inflate(R.layout.recharge_fragment_recharge_coins, null);
            initView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the balance, the lists and the target are fetched again
        // after returning from a payment screen or the wallet.
        initData();
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting notice loop so it no longer touches views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        mScrollView = view.findViewById(R.id.scrollview);
        tv_noti = view.findViewById(R.id.msg_top_notify_title);

        tv_money = view.findViewById(R.id.tv_money);
        // The ticker animates between balance values using the digit character list.
        tv_money.setCharacterLists(TickerUtils.provideNumberList());
        tv_money.setTypeface(typeface);
        TextView goldCoinDetail = view.findViewById(R.id.goldCoinDetail);
        goldCoinDetail.setOnClickListener(v -> startActivity(new Intent(mActivity, WalletActivity.class)));
        goldCoinDetail.setVisibility(isVisibleGoldCoinDetail ? View.VISIBLE : View.GONE);
        gridView_recharge = view.findViewById(R.id.gridView_recharge);
        // Writes the choice both to the adapter's selected field, which doPay reads, and to
        // mSelectePricePosition, which getView reads for highlighting, then redraws the grid.
        gridView_recharge.setOnItemClickListener((parent, view, position, id) -> {
            ((PayAdapter) parent.getAdapter()).setSelected(position);
            mSelectePricePosition = position;
            ((PayAdapter) parent.getAdapter()).notifyDataSetChanged();
        });

        gridView_type = view.findViewById(R.id.gridView_type);
        cb_agreement = view.findViewById(R.id.cb_agreement);
        TextView tv_agreement = view.findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(this);
        view.findViewById(R.id.btn_pay).setOnClickListener(this);
        tv_recharge_me = view.findViewById(R.id.tv_recharge_me);
        tv_recharge_me.getPaint().setFakeBoldText(true);
        tv_recharge_me.setOnClickListener(this);
        tv_recharge_ta = view.findViewById(R.id.tv_recharge_ta);
        tv_recharge_ta.setOnClickListener(this);
        indicator_me = view.findViewById(R.id.indicator_me);
        indicator_ta = view.findViewById(R.id.indicator_ta);
        to_user_layout = view.findViewById(R.id.to_user_layout);
        sdv_avatar = view.findViewById(R.id.sdv_avatar);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        gender_layout = view.findViewById(R.id.gender_layout);
        sdv_gender = view.findViewById(R.id.sdv_gender);
        tv_age = view.findViewById(R.id.tv_age);
        tv_age.setTypeface(Typeface.createFromAsset(tv_age.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        level = view.findViewById(R.id.level);
        view.findViewById(R.id.changeAnother).setOnClickListener(this);
        mLoading = view.findViewById(R.id.vs_one_to_one_loading);
        mClRecyclerView = view.findViewById(R.id.cl_recyclerView);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mClRecyclerView.getLayoutParams();
        // Sizes the favourites panel to the screen height minus dpToPx(110) and the status bar
        // height. Example: a 2000 px screen, dpToPx(110) returning 330 and a 75 px status bar give
        // 1595 px.
        layoutParams.height = OtherUtils.getScreenHeight(getContext()) - OtherUtils.dpToPx(110) - OtherUtils.getStatusBarHeight(getContext());
        mClRecyclerView.setLayoutParams(layoutParams);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // Pull-to-refresh restarts from page 1, and getFavListData clears datas when that response
        // arrives.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getFavListData();
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FavListAdapter();
        recyclerView.setAdapter(adapter);
        // Load-more asks for the next page; getFavListData steps pageIndex back if that request
        // fails, so the page is not skipped.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getFavListData();
        });
        bottom_layout = view.findViewById(R.id.bottom_layout);
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // A single request asks for every field this screen needs, joined by '|', with
        // created_in_action and created_in appended as extra query parameters.
        String API_URL = ApiUtils.getApiUserInfo("today_is_limit|today_pay_total|today_pay_limit|last_pay_list|coins|pay_type_list|pay_config|pay_to_user_info&created_in_action=page&created_in=" + created_in);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API_URL,
                null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(mActivity);
                        user = JSON.parseObject(response.toString(), User.class);
                        otherUser = JSON.parseObject(response.optString("pay_to_user_info"), FavListModel.FavListBean.class);
                        setData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                , error -> {
            PopLoading.getInstance().hide(mActivity);
            MySingleton.showVolleyError(mActivity, error);
        });
        // Volley policy: a 5000 ms timeout and up to 3 retries, and a backoff multiplier of 1.0
        // keeps every retry at 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData() {
        // Shows the coin balance in the ticker after formatting it with format3Num.
        OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(user.getCoins()));

        // 充值类型
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            //设置上次选中的充值方式
            String lastPayType = PreferenceManager.getInstance().getLastPayType();
            // TypeAdapter starts on the saved last pay type when its code is in the list, and on
            // position 0 otherwise.
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list(), lastPayType);
            gridView_type.setAdapter(typeAdapter);
            // A type click moves the radio mark and swaps the amount grid to that type's own
            // config.
            gridView_type.setOnItemClickListener((parent, view, position, id) -> {
                typeAdapter.setType(position);
                typeAdapter.notifyDataSetChanged();
                refreshCoinsByPayTypeChange(user.getPay_type_list().get(position).getPay_config());
            });
            typeAdapter.notifyDataSetChanged();
            // The amount grid is built from the preselected pay type's config. Later type clicks
            // replace it through refreshCoinsByPayTypeChange.
            user.setPay_config(user.getPay_type_list().get(typeAdapter.getType()).getPay_config());
        }

        // 充值金额
        if (user.getPay_config() != null) {
            // An agree value of "1" pre-ticks the agreement box; any other value, or none, leaves
            // it unticked.
            String cb = user.getPay_config().getAgree();
            cb_agreement.setChecked(TextUtils.equals("1", cb));
            // A new PayAdapter is built on each load, restoring the stored amount index or the
            // config's default (see its constructor).
            payAdapter = new PayAdapter(mActivity, user.getPay_config());
            gridView_recharge.setAdapter(payAdapter);
            payAdapter.notifyDataSetChanged();
        }
        // The scroll view is revealed only after the data has been bound.
        mScrollView.setVisibility(View.VISIBLE);

        // Redraws the target card for the current tab with the freshly parsed otherUser.
        setPayToUser();
        // Starts the notice rotation at once; handleMessage removes queued copies first, so
        // repeated resumes still keep a single loop.
        handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
    }

    /**
     * Called on a type click. It stores the new config so doPay reads that config's list and id,
     * then lets PayAdapter keep or reset the position.
     */
    private void refreshCoinsByPayTypeChange(PayConfig payConfig) {
        user.setPay_config(payConfig);
        // payAdapter is null until setData has built it from a non-null config; without it, only
        // the stored config changes.
        if (payAdapter != null) {
            payAdapter.refresh(user.getPay_config());
        }
    }

    /**
     * Shows the target card only on the other-user tab with a known target; on the self tab, or
     * with no target, the card is hidden.
     */
    private void setPayToUser() {
        if (rechargeToMe) {
            to_user_layout.setVisibility(View.GONE);
        } else {
            if (otherUser == null) {
                to_user_layout.setVisibility(View.GONE);
            } else {
                to_user_layout.setVisibility(View.VISIBLE);
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(otherUser.avatar));
                tv_nickname.setText(otherUser.nickname);
                tv_age.setText(String.valueOf(otherUser.age));
                // Gender 2 selects the female background and icon; every other value gets the male
                // ones.
                gender_layout.setBackgroundResource(otherUser.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                sdv_gender.setImageResource(otherUser.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
                level.setWealthLevel(otherUser.wealth_level);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_pay_agreement:
                cb_agreement.performClick();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            case R.id.btn_pay:
                // Pay goes through the agreement and daily-limit checks before any helper is
                // started.
                checkAgreement();
                break;
            case R.id.tv_recharge_me:
                // Self tab: highlights it, closes the favourites list to bring the payment area
                // back, and hides the target card.
                rechargeToMe = true;
                tv_recharge_me.setTextColor(getResources().getColor(R.color.pink_1));
                tv_recharge_me.getPaint().setFakeBoldText(true);
                indicator_me.setVisibility(View.VISIBLE);
                tv_recharge_ta.setTextColor(getResources().getColor(R.color.black6));
                tv_recharge_ta.getPaint().setFakeBoldText(false);
                indicator_ta.setVisibility(View.GONE);

                hideFavList();
                to_user_layout.setVisibility(View.GONE);
                break;
            case R.id.tv_recharge_ta:
                // Other-user tab: highlights it, then either opens the list from page 1 when no
                // target exists yet, or shows the stored target.
                rechargeToMe = false;
                tv_recharge_me.setTextColor(getResources().getColor(R.color.black6));
                tv_recharge_me.getPaint().setFakeBoldText(false);
                indicator_me.setVisibility(View.GONE);
                tv_recharge_ta.setTextColor(getResources().getColor(R.color.pink_1));
                tv_recharge_ta.getPaint().setFakeBoldText(true);
                indicator_ta.setVisibility(View.VISIBLE);

                if (otherUser == null) {
                    showFavList();
                    pageIndex = 1;
                    getFavListData();
                } else {
                    setPayToUser();
                }
                break;
            case R.id.changeAnother:
                // Lets the user pick a different target by reopening the list and reloading it
                // from the first page.
                showFavList();
                pageIndex = 1;
                getFavListData();
                break;
            default:
                break;
        }
    }

    /**
     * While the list is open it takes the place of the bottom layout and the type grid, which are
     * both hidden.
     */
    private void showFavList() {
        mClRecyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.GONE);
        gridView_type.setVisibility(View.GONE);
    }

    /**
     * Reverses showFavList, bringing back the bottom layout and the type grid.
     */
    private void hideFavList() {
        mClRecyclerView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);
        gridView_type.setVisibility(View.VISIBLE);
    }

    private void getFavListData() {
        // The full-panel loading view appears only when nothing is listed yet; refreshes and later
        // pages rely on the swipe and load-more indicators.
        if (adapter != null && adapter.getItemCount() == 0) {
            mLoading.setVisibility(View.VISIBLE);
        }
        String url = "fav_list&page=" + pageIndex;
        String API_URL = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API_URL,
                null,
                response -> {
                    // The success path runs only when showErrorCode returns false for the
                    // response; otherwise the page number is rolled back.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        FavListModel favListModel = JSONUtil.fromJSON(response, FavListModel.class);
                        // Page 1 replaces the list, which covers the first open, change-target and
                        // pull-to-refresh.
                        if (pageIndex == 1) {
                            datas.clear();
                        }
                        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        if (favListModel.fav_list != null) {
                            for (FavListModel.FavListBean favListBean : favListModel.fav_list) {
                                // contains relies on FavListBean.equals, which compares uid, so a
                                // user repeated across pages is listed once.
                                if (!datas.contains(favListBean)) {
                                    datas.add(favListBean);
                                }
                            }
                            // A page with at least 10 entries keeps load-more enabled, and fewer
                            // marks the end. Example: 10 entries give STATUS_NORMAL, 7 give
                            // STATUS_NO_MORE_DATA, and a missing list also gives
                            // STATUS_NO_MORE_DATA.
                            if (favListModel.fav_list.size() >= 10) {
                                status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                            }
                        }
                        recyclerView.setStatus(status);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed later page is stepped back so the next load-more asks for the
                        // same page again; page 1 stays at 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                    // Every outcome clears the loading view, the refresh spinner and the load-more
                    // state, so another load can start.
                    mLoading.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }
                , error -> {
            // Network errors get the same page rollback and indicator cleanup as server error
            // codes.
            if (pageIndex > 1) {
                pageIndex--;
            }
            mLoading.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Registers the picked user as the recharge target with the server. Only after a successful
     * response does it store the user locally, close the list and draw the card.
     */
    private void setPayToUid(FavListModel.FavListBean favListBean) {
        // The uid goes in as a query parameter appended to the set-pay-to-uid endpoint.
        String url = "&uid=" + favListBean.uid;
        String API_URL = ApiUtils.getApiUserSetPayToUid(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(API_URL,
                null,
                response -> {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        otherUser = favListBean;
                        hideFavList();
                        setPayToUser();
                    }
                }
                , error -> MySingleton.showVolleyError(getContext(), error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Opens the pay agreement page in the in-app web view, titled with the pay_agreement_line
     * string.
     */
    private void openAgreement() {
        MyWebView.getInstance()
                .setTitle(mActivity.getString(R.string.pay_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementPay())
                .show(mActivity);
    }

    /**
     * Handles the pay button in three steps: the agreement must be ticked, then the daily limit is
     * checked, then doPay runs. A today_is_limit of 1 skips the limit prompt entirely.
     */
    private void checkAgreement() {
        if (cb_agreement.isChecked()) {
            if (user.getToday_is_limit() == 1) {
                doPay();
            } else {
                // Only self-recharges are checked: once today's total has reached today_pay_limit,
                // doPay waits for the confirm button. Example: total 600 with limit 500 shows the
                // prompt, while total 400 pays at once.
                if (rechargeToMe && user.getToday_pay_total() >= user.getToday_pay_limit()) {
                    PopConfirmView.getInstance()
                            .setTitle("提示")
                            .setLayoutId(R.layout.customview_popconfirmview_no_cancel)
                            .setText(String.format("您今日充值已超<font color='#FF5353'>%s</font>元，请适度娱乐，理性消费，点击确认将继续充值", user.getToday_pay_limit()), true)
                            .setShowRightTopIcon(true)
                            .setNoText("")
                            .setYesText("确定")
                            .setYesClickListener(view -> doPay())
                            .show(getContext());
                } else {
                    doPay();
                }
            }
        } else {
            // Unticked box: the dialog can reopen the agreement, or tick the box and call
            // checkAgreement again, which then takes the ticked branch and still applies the limit
            // check.
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText("请确认已阅读并同意\n《用户充值协议》")
                    .setNoText("重新阅读")
                    .setYesText("已阅读并同意")
                    .setOnNoClickListener(view -> openAgreement())
                    .setYesClickListener(view -> {
                        cb_agreement.setChecked(true);
                        checkAgreement();
                    })
                    .show(mActivity);
        }
    }

    private void doPay() {
        // The selected index must lie inside the current config's list; otherwise doPay returns
        // without doing anything.
        if (user != null
                && user.getPay_config() != null
                && user.getPay_config().getList() != null
                && user.getPay_config().getList().size() > payAdapter.getSelected())
        {
            //记录一下选中金额,供下次打开自动选中
            PreferenceManager.getInstance().setRechargePreSelected(payAdapter.getSelected());

            // The rmb value of the selected package is passed as the money argument to every
            // helper.
            int money = user.getPay_config().getList().get(payAdapter.getSelected()).getRmb();
            // Without pay types there is no helper to choose, so doPay stops here.
            if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
                return;
            }

            try {
                // Stays null on the self tab, or when no target is set, and is passed to the
                // helper as it is.
                String payToUid = null;
                if (!rechargeToMe && otherUser != null) {
                    // 给其它人充值
                    payToUid = otherUser.uid;
                }
                // The type checked in the type grid picks the helper. Its code is saved before
                // dispatch, so the next visit preselects it even when a check below stops the
                // payment.
                PayTypeListBean bean = user.getPay_type_list().get(typeAdapter.getType());
                PreferenceManager.getInstance().setLastPayType(bean.getCode());
                // Codes are matched case-insensitively, and every helper receives the same
                // arguments: activity, money, config id, the constant 1, the type bean and the
                // target uid. A code with no branch does nothing.
                if (bean.getCode().equalsIgnoreCase("qf_wx_qr")) {
                    new QfWxPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                    // Amounts of 5000 or more are refused for this type with a toast, and no
                    // helper is started.
                    if (money >= 5000) {
                        ToastUtils.getInstance().showToast(mActivity, "当前数额太大,请选择其他支付方式");
                        return;
                    }
                    new ShengWxPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("alipay")) {
                    new AliPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("alipay1")) {
                    new AliPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("alipay2")) {
                    new AliPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("alipay3")) {
                    new AliPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("alipay4")) {
                    new AliPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("alipay5")) {
                    new AliPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("qpay")) {
                    new QWalletPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei")) {
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei_wx")) {
                    // isWXAppInstalled returns true when the app is missing or its API is
                    // unsupported, after showing a toast, so this branch stops there.
                    if (isWXAppInstalled()) return;
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei_ali")) {
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei_tenpay")) {
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei_bank")) {
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei_jd")) {
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("aibei_qpay")) {
                    new AibeiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("pullmi_wx")) {
                    if (isWXAppInstalled()) return;
                    new PullMiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("pullmi_ali")) {
                    new PullMiPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("tongle_wx")) {
                    new TongLePayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                    if (isWXAppInstalled()) return;
                    new Xqt2PayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("wx")) {
                    if (isWXAppInstalled()) return;
                    new WeChatPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("wx1")) {
                    if (isWXAppInstalled()) return;
                    new WeChatPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("wx2")) {
                    if (isWXAppInstalled()) return;
                    new WeChatPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("wx3")) {
                    if (isWXAppInstalled()) return;
                    new WeChatPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("wx4")) {
                    if (isWXAppInstalled()) return;
                    new WeChatPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("wx5")) {
                    if (isWXAppInstalled()) return;
                    new WeChatPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                } else if (bean.getCode().equalsIgnoreCase("xz_wx")) {
                    if (isWXAppInstalled()) return;
                    new XzPayHelper().startPay(mActivity, money, user.getPay_config().getId(), 1, bean, payToUid);
                }
            } catch (Exception e) {
                // Any exception from a helper is printed, and the screen stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when payment must not go ahead, and false only when the WeChat app is installed
     * and supports the API. Each failing case shows its own toast before returning.
     */
    private boolean isWXAppInstalled() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, Constants._WE_CHAT_APP_ID_, true);
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mActivity, "请先安装微信", 0).show();
            return true;
        }
        if (!wxapi.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(mActivity, "请先更新微信", 0).show();
            return true;
        }
        return false;
    }

    /**
     * Amount grid adapter. Cells come from payConfig's list; highlighting reads the fragment's
     * mSelectePricePosition, while the selected field is what doPay charges.
     */
    class PayAdapter extends BaseAdapter {
        private Context context;
        private PayConfig payConfig;
        private int selected;

        PayAdapter(Context context, PayConfig payConfig) {
            this.context = context;
            this.payConfig = payConfig;
            // Starts from the config's checked_id and lets a stored index override it when that
            // index is not -1 and is below the list size. Example: with a list of 6, stored 4
            // gives 4, while stored 8 keeps checked_id.
            selected = payConfig.getChecked_id();
            int po = PreferenceManager.getInstance().getRechargePreSelect();
            if (-1 != po && po < payConfig.getList().size()) {
                selected = po;
            }

            // Publishes the start position to the fragment so getView highlights the same package
            // that doPay would charge.
            mSelectePricePosition = selected;
        }

        /**
         * Keeps the current position across a type change when it still fits the new list, and
         * falls back to checked_id otherwise. Example: position 5 with a new list of 4 gives
         * checked_id, while position 2 stays 2.
         */
        public void refresh(PayConfig payConfig) {
            this.payConfig = payConfig;
            selected = mSelectePricePosition;
            if (mSelectePricePosition >= payConfig.getList().size()) {
                selected = payConfig.getChecked_id();
            }
            mSelectePricePosition = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A missing config or list gives an empty grid.
            return payConfig == null || payConfig.getList() == null ? 0 : payConfig.getList().size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; callers read packages through payConfig instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A cell is inflated only when no recycled view is offered, and its child views are
            // cached in a holder kept as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_recharge_grid_item, null);
                holder = new ViewHolder();
                holder.textView_rmb = convertView.findViewById(R.id.textView_rmb);
                holder.textView_rmb.setTypeface(typeface);
                holder.rmbHintView = convertView.findViewById(R.id.rmbHint);
                holder.textView_coin = convertView.findViewById(R.id.textView_coin);
                holder.textView_coin.setTypeface(typeface);
                holder.coinHintView = convertView.findViewById(R.id.coinHint);
                holder.textView_coin_encourage = convertView.findViewById(R.id.textView_coin_encourage);
                holder.linear_root = convertView.findViewById(R.id.linear_root);
                holder.encourageLayout = convertView.findViewById(R.id.encourageLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.textView_rmb.setText(String.valueOf(payConfig.getList().get(position).getRmb()));
                holder.textView_coin.setText(OtherUtils.format3Num(payConfig.getList().get(position).getCoin()));
                // An empty or missing intro hides the bonus label, so the cell shows only price
                // and coins.
                if (payConfig.getList().get(position).getIntro() == null || "".equals(payConfig.getList().get(position).getIntro())) {
                    holder.encourageLayout.setVisibility(View.GONE);
                } else {
                    holder.encourageLayout.setVisibility(View.VISIBLE);
                    holder.textView_coin_encourage.setText(payConfig.getList().get(position).getIntro());
                }

                // The highlight follows mSelectePricePosition rather than selected, so it reflects
                // both the grid click and the adapter's start position.
                if (position == mSelectePricePosition) {
                    holder.linear_root.setBackgroundResource(R.drawable.cz_je_selected_bg);
                    holder.textView_coin.setTextColor(0xFF333333);
                    holder.coinHintView.setTextColor(0xFF333333);
                } else {
                    holder.linear_root.setBackgroundResource(R.drawable.cz_je_default_bg);
                    holder.textView_coin.setTextColor(0x66000000);
                    holder.coinHintView.setTextColor(0x66000000);
                }
            } catch (Exception e) {
                // Errors while binding are printed, and the cell is still returned.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Only the grid click calls this; the constructor and refresh assign the field directly.
         */
        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return selected;
        }

        class ViewHolder {
            TextView textView_rmb;
            TextView rmbHintView;
            TextView textView_coin;
            TextView coinHintView;
            TextView textView_coin_encourage;
            View linear_root;
            View encourageLayout;
        }
    }

    /**
     * Pay-type grid adapter. type is the checked position, read by doPay and by the type click's
     * config lookup.
     */
    class TypeAdapter extends BaseAdapter {
        private int type;
        private Context context;
        private List<PayTypeListBean> typeList;

        TypeAdapter(Context context, List<PayTypeListBean> typeList, String lastPayType) {
            // Defaults to the first type; a saved code, matched case-insensitively, moves it to
            // that entry. Example: saved "wx2" with the list [alipay, WX2] gives 1.
            this.type = 0;
            this.typeList = typeList;
            this.context = context;

            if (!TextUtils.isEmpty(lastPayType) && null != typeList && typeList.size() > 0) {
                for (int i = 0; i < typeList.size(); ++i) {
                    if (lastPayType.equalsIgnoreCase(typeList.get(i).getCode())) {
                        this.type = i;
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (typeList.get(position) != null) {
                final ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                    holder = new ViewHolder();
                    holder.radioButton = convertView.findViewById(R.id.btn_type);
                    holder.imageView_type = convertView.findViewById(R.id.imageView_type);
                    holder.textView_type = convertView.findViewById(R.id.textView_type);
                    holder.tv_desc = convertView.findViewById(R.id.tv_desc);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Each code chooses a label string and an icon; several codes share the same pair.
                if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay1")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay2")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay3")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay4")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay5")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx1")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx2")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx3")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx4")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx5")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                    holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                }

                String desc = typeList.get(position).getDesc();
                // An empty description is hidden but keeps its space (INVISIBLE), so cells stay
                // the same height; otherwise it is rendered as HTML.
                if (TextUtils.isEmpty(desc)) {
                    holder.tv_desc.setText("");
                    holder.tv_desc.setVisibility(View.INVISIBLE);
                } else {
                    holder.tv_desc.setText(Html.fromHtml(desc));
                    holder.tv_desc.setVisibility(View.VISIBLE);
                }
                // The radio image is filled only for the checked position.
                holder.radioButton.setImageDrawable(context.getResources().getDrawable(type == position ? R.drawable.cz_zf_selected : R.drawable.cz_zf_default));
                return convertView;
            }
            return null;
        }

        public int getType() {
            return type;
        }

        /**
         * Set by the type click before the grid redraws.
         */
        public void setType(int type) {
            this.type = type;
        }

        class ViewHolder {
            ImageView imageView_type;
            TextView textView_type;
            TextView tv_desc;
            ImageView radioButton;
        }
    }

    /**
     * Shape of the fav_list response and of pay_to_user_info; the public fields take their values
     * from the JSON keys of the same names.
     */
    public static class FavListModel {
        public List<FavListBean> fav_list;

        public static class FavListBean {
            public String uid;
            public int gender;
            public String avatar;
            public String nickname;
            public String sign;
            public int age;
            public String live_level;
            public int wealth_level;

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof FavListBean) {
                    return uid.equals(((FavListBean) obj).uid);
                }
                return false;
            }
        }
    }

    /**
     * Binds rows from datas; each row carries its bean as the tag of both the row and its select
     * button, for the shared click listener.
     */
    private class FavListAdapter extends RecyclerView.Adapter<FavListViewHolder> {
        /**
         * Uses the fragment's context, taken when initView builds the adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public FavListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FavListViewHolder(inflater.inflate(R.layout.recharge_to_another_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FavListViewHolder holder, int position) {
            FavListModel.FavListBean favListBean = datas.get(position);
            holder.avatarView.setImageURI(OtherUtils.getFileUrl(favListBean.avatar));
            holder.nicknameView.setText(favListBean.nickname);
            holder.tv_age.setText(String.valueOf(favListBean.age));
            holder.gender_layout.setBackgroundResource(favListBean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
            holder.sdv_gender.setImageResource(favListBean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
            holder.levelView.setWealthLevel(favListBean.wealth_level);
            // The tag is what onClickListener casts back to FavListBean.
            holder.itemView.setTag(favListBean);
            holder.selectView.setTag(favListBean);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class FavListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView, tv_age;
        private View gender_layout;
        private SimpleDraweeView sdv_gender;
        private LevelView levelView;
        private TextView selectView;

        /**
         * Both the whole row and the select label trigger setPayToUid for the bound user.
         */
        FavListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            // The digit font is loaded from assets again for each new holder.
            tv_age.setTypeface(Typeface.createFromAsset(tv_age.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
            levelView = itemView.findViewById(R.id.level);
            selectView = itemView.findViewById(R.id.select);
            selectView.setVisibility(View.VISIBLE);
            selectView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Main-thread handler that rotates the notice line every 3000 ms while messages keep being
     * posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_SHOW_RECHARGE_INFO) {
                try {
                    // Removing queued copies first keeps a single loop, even when setData posts
                    // again on a later resume.
                    handler.removeMessages(MESSAGE_WHAT_SHOW_RECHARGE_INFO);
                    // Advances the vertical scroll animation before the new text is set.
                    tv_noti.next();
                    if ((user.getLast_pay_list() != null) && (user.getLast_pay_list().size() != 0)) {
                        // The counter modulo the list size cycles through the notices. Example:
                        // with 3 notices, number 0, 1, 2, 3 shows entries 0, 1, 2, 0.
                        tv_noti.setText(Html.fromHtml(user.getLast_pay_list().get((int) (number % user.getLast_pay_list().size()))));
                    }
                    number++;

                    // Re-posts itself. The loop runs until the message is removed (onDestroy).
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_RECHARGE_INFO, 3000);
                } catch (Exception e) {
                    // An exception here skips the re-post below it, so the rotation stops until
                    // setData posts again.
                    e.printStackTrace();
                }
            }
        }
    };
}
