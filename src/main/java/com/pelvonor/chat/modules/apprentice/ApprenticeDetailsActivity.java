/*
 * Shows a paged list of apprentices together with a benefit panel, an upgrade button, a rules
 * popup and a detail link, all filled from one user-info request. request() builds the URL from
 * mCurrentPage and the "isApprentice" extra. On success it stores the parsed result in mResponse,
 * then setupInfo() redraws the panel and buildData() feeds the adapter and sets the load-more
 * status. mCurrentPage is the shared state that ties these together: load-more raises it before
 * requesting, sort and filter changes reset it to 1, and errorWhileLoadPage() steps it back after
 * a failure.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.SortArrowView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeDetailResponse;
import com.pelvonor.chat.modules.apprentice.model.VipGain;
import com.pelvonor.chat.modules.apprentice.model.VipWelfareLink;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 徒弟弟子-花灯
 */
public class ApprenticeDetailsActivity extends BaseActivity implements View.OnClickListener, VipApprenticeAdapter.ApprenticeItemClickListener {

    public TextView mTvDetail;//详情
    public TextView mTvAdvantageTitle;//福利优势标题
    public TextView mTvTargetApprentice;//当前等级需要徒弟数
    public TextView mTvUpgrade;//升级按钮
    private LinearLayout llBenefitContainer;
    /**
     * One-based page number appended as "&page="; page 1 replaces the list, and any higher page is
     * handed to the adapter as a further page.
     */
    private int mCurrentPage = 1;
    protected LoadMoreRecyclerView mRecyclerView;
    protected VipApprenticeAdapter mAdapter;
    private LinearLayout.LayoutParams mBenefitLayoutParams;

    /**
     * Read from the "isApprentice" extra, defaulting to true; request() sends it inverted as
     * is_son, so true becomes "0" and false becomes "1".
     */
    protected boolean mIsApprentice;

    protected TextView mTvSortTime;
    protected TextView mTvSortApprenticeNumber;
    protected SortArrowView mSortViewTime;
    protected SortArrowView mSortViewApprenticeNumber;
    protected View mViewContainer;
    protected View mViewEmpty;
    /**
     * Holds "0" to "3", matching the four radio buttons in filter(); it starts at "0", which
     * checks the "all" button.
     */
    protected String mFilter = "0";
    private String mOrderKey = "join_time";
    private int mOrderVal = 1;
    private ProgressBar mProgressBar;
    private TitleBarLayout mBarLayout;
    /**
     * Latest parsed response, null until the first successful load; the detail tap and the rules
     * click both return early while it is null.
     */
    private ApprenticeDetailResponse mResponse;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprentice_details);

        initView();
    }

    private void initView() {
        mBarLayout = findViewById(R.id.title_bar);
        mBarLayout.setOnBarClickListener(this);
        mBarLayout.setBarTitle("徒弟详情");
        mBarLayout.setBarRightText(getString(R.string.rules));

        mTvAdvantageTitle = findViewById(R.id.tv_advantage_title);
        mTvTargetApprentice = findViewById(R.id.tv_target_apprentice);
        mTvUpgrade = findViewById(R.id.tv_upgrade);
        mTvUpgrade.setOnClickListener(this);
        mTvDetail = findViewById(R.id.tv_detail);
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until a response has arrived, and also does nothing when
                // the link object is missing or its URL is empty.
                if (mResponse == null)
                    return;
                VipWelfareLink vip_welfare_link = mResponse.getVip_welfare_link();
                if (vip_welfare_link == null || TextUtils.isEmpty(vip_welfare_link.getLink()))
                    return;
                AppChromeActivity.showWebView(v.getContext(), "花灯等级详解", vip_welfare_link.getLink());
            }
        });

        mInflater = LayoutInflater.from(this);
        //徒弟特权列表子item布局参数
        mBenefitLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One shared params object gives every inflated benefit line full width and an 8dp top
        // gap.
        mBenefitLayoutParams.topMargin = OtherUtils.dpToPx(8);
        llBenefitContainer = findViewById(R.id.ll_benefit_container);

        // This must be read before the adapter is created, because the adapter and request() both
        // depend on it.
        mIsApprentice = getIntent().getBooleanExtra("isApprentice", true);

        mTvSortTime = findViewById(R.id.tv_sorttime);
        mTvSortApprenticeNumber = findViewById(R.id.tv_apprenticenumber);
        mSortViewTime = findViewById(R.id.sv_time);
        mSortViewApprenticeNumber = findViewById(R.id.sv_apprenticenumber);
        mViewContainer = findViewById(R.id.ll_content_container);
        mViewEmpty = findViewById(R.id.ll_no_apprentice);
        mProgressBar = findViewById(R.id.progress_bar);
        // The "get apprentice" button is wired only when the layout actually contains it.
        if (findViewById(R.id.tv_get_apprentice) != null)
            findViewById(R.id.tv_get_apprentice).setOnClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VipApprenticeAdapter(this);
        mAdapter.setIsApprentice(mIsApprentice);
        mRecyclerView.setAdapter(mAdapter);

        // The first page is requested before the load-more listener is attached; page 1 comes from
        // the field's initial value.
        request();//请求网络

        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request is sent; if the load fails,
                // errorWhileLoadPage() lowers it again so the same page is retried.
                mCurrentPage++;
                request();
            }
        });
    }

    @Override
    public void onBarRightTextClick() {
        if (mResponse == null)
            return;
        String vip_welfare_rule = mResponse.getVip_welfare_rule();
        PopConfirmView.getInstance()
                .setTitle(getString(R.string.rules))
                .setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(vip_welfare_rule, true)
                .setNoText("")
                .setYesText("知道了")
                .show(this);
    }

    public void request() {
        // is_son is the inverse of mIsApprentice: viewing one's own apprentices sends "0".
        String isSon = mIsApprentice ? "0" : "1";
        // The requested fields are joined by "|" into a single parameter, and the page and is_son
        // are appended after it.
        String url = ApiUtils.getApiUserInfo("inviter_user|vip_gain_list|vip_current_status|vip_welfare_link|vip_welfare_rule&created_in_action=page")
                + "&page=" + mCurrentPage;
        url += "&is_son=" + isSon;
        JsonObjectRequest jsonObject = new JsonObjectRequest(url, null, response -> {
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(this);
            // When showErrorCode reports an error, only a page-1 failure hides the content; a
            // failed later page keeps the rows already shown.
            if (MySingleton.showErrorCode(this, response)) {
                if (mCurrentPage <= 1)
                    mViewContainer.setVisibility(View.GONE);
                errorWhileLoadPage();
            } else {
                mViewContainer.setVisibility(View.VISIBLE);
                // Each successful page replaces mResponse completely, so setupInfo() redraws the
                // benefit panel on every page, not just the first.
                mResponse = JSON.parseObject(response.toString(), ApprenticeDetailResponse.class);
                setupInfo();
                buildData();
            }
            // This runs on both branches, and on the error path below, so the load-more footer is
            // always released.
            mRecyclerView.loadingComplete();
        }, error -> {
            errorWhileLoadPage();
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(this);
            mRecyclerView.loadingComplete();
        });
        // A 5000 ms timeout with up to 3 retries; with a backoff multiplier of 1.0, Volley doubles
        // the timeout on each retry, giving 5, 10, 20 and 40 seconds.
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObject);
    }

    /**
     * 构建列表
     */
    private void buildData() {
        if (mResponse == null)
            return;
        List<Apprentice> list = mResponse.getInviter_user();
        //1.刷新
        if (mCurrentPage == 1) {
            if (list == null || list.size() == 0) {
                mViewEmpty.setVisibility(View.VISIBLE);
                mAdapter.refresh(true, new ArrayList<>());
            } else {
                mViewEmpty.setVisibility(View.GONE);
                mAdapter.refresh(true, list);
            }
        } else { //2.加载更多
            // Later pages pass false together with the new page's list, which may be null or
            // empty.
            mAdapter.refresh(false, list);
        }
        // Status is derived from the adapter's total count. With no rows the status is NONE. With
        // 5 rows after page 1 it is NO_MORE_DATA, since 5 < 8. With 10 rows and an empty page it
        // is NO_MORE_DATA. With 10 rows and a non-empty page it stays NORMAL.
        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
        if (mAdapter.getItemCount() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NONE;
        } else {
            if (list == null || list.size() == 0) {
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            }
            if (mAdapter.getItemCount() < 8) {
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            }
        }
        mRecyclerView.setStatus(status);
    }

    private void errorWhileLoadPage() {
        // This undoes the increment from load-more so the next attempt asks for the same page;
        // page 1 is never decremented.
        if (mCurrentPage != 1) {
            mCurrentPage--;
        }
        // The footer is reset to NORMAL only when rows exist, so that load-more can fire again
        // after a failure.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
        }
    }

    @Override
    public void onItemClickListener(Apprentice apprentice) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
            case R.id.tv_upgrade://升级
                upLegion();
                break;
        }
    }

    private void upLegion() {
        // Sends the upgrade call; on success the server's "msg" text is shown as a toast and
        // request() reloads the current page.
        String url = ApiUtils.upLegion();
        JsonObjectRequest jsonObject = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                try {
                    ToastUtils.getInstance().showToast(this, response.optString("msg"));
                    request();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
        });
        jsonObject.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObject);
    }

    private void gotoGetApprentice() {
        Intent intent = new Intent(this, ApprenticeActivity.class);
        startActivity(intent);
    }

    private void changeTimeSort() {
        // The tapped arrow toggles, the other arrow is cleared, and both labels are recolored to
        // match their arrows.
        mSortViewTime.changeSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());
        mSortViewApprenticeNumber.setNoSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());
        mOrderKey = "join_time";
        mOrderVal = mSortViewTime.getSortType();

        // The loading popup shown here is hidden by either callback of request(), and the page is
        // reset to 1 so the list is replaced.
        PopLoading.getInstance().setText("加载中").show(this);
        mCurrentPage = 1;
        request();
    }

    private void changeApprenticeNumberSort() {
        mSortViewApprenticeNumber.changeSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());
        mSortViewTime.setNoSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());
        mOrderKey = "inviter_num";
        mOrderVal = mSortViewApprenticeNumber.getSortType();

        PopLoading.getInstance().setText("加载中").show(this);
        mCurrentPage = 1;
        request();
    }

    private void updateSortTvColor(TextView textView, int type) {
        // A sort type of -1 means the column is unsorted and is drawn black; any other type is
        // drawn pink.
        textView.setTextColor(ContextCompat.getColor(this, type == -1 ? R.color.common_black : R.color.common_pink));
    }

    private void filter() {
        final PopupWindow popupWindow = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.filter_level_layout, null);
        RadioButton rbAll = contentView.findViewById(R.id.rb_all);
        RadioButton rbVip = contentView.findViewById(R.id.rb_vip);
        RadioButton rbArmyChief = contentView.findViewById(R.id.rb_army_chief);
        RadioButton rbKing = contentView.findViewById(R.id.rb_king);
        // mFilter is mapped to a byte and then to a radio button; a value outside "0" to "3"
        // leaves -1, and no button is checked.
        byte filterType = -1;
        switch (mFilter) {
            case "0":
                filterType = 0;
                break;
            case "1":
                filterType = 1;
                break;
            case "2":
                filterType = 2;
                break;
            case "3":
                filterType = 3;
                break;
        }
        switch (filterType) {
            case 0:
                rbAll.setChecked(true);
                break;
            case 1:
                rbVip.setChecked(true);
                break;
            case 2:
                rbArmyChief.setChecked(true);
                break;
            case 3:
                rbKing.setChecked(true);
                break;
        }
        RadioGroup radioGroup = contentView.findViewById(R.id.rb_group);
        // Every selection resets to page 1, shows the loading popup, reloads the list and closes
        // the popup.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_all:
                        mFilter = "0";
                        break;
                    case R.id.rb_vip:
                        mFilter = "1";
                        break;
                    case R.id.rb_army_chief:
                        mFilter = "2";
                        break;
                    case R.id.rb_king:
                        mFilter = "3";
                        break;
                }
                PopLoading.getInstance().setText("加载中").show(ApprenticeDetailsActivity.this);
                mCurrentPage = 1;
                request();
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background combined with the focusable and outside-touchable settings lets
        // a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));
    }

    /**
     * 设置界面数据
     */
    private void setupInfo() {
        if (mResponse == null)
            return;
        // A null vip_gain_list makes the getList() call below throw. The catch then swallows it,
        // leaving the container empty and the titles unchanged.
        VipGain vip_gain_list = mResponse.getVip_gain_list();
        try {
            //移除所有徒弟特权
            llBenefitContainer.removeAllViews();
            //刷新徒弟特权列表
            if (vip_gain_list.getList() != null && vip_gain_list.getList().size() > 0) {
                TextView tvBenefit;
                for (int i = 0; i < vip_gain_list.getList().size(); i++) {
                    tvBenefit = (TextView) mInflater.inflate(R.layout.apprentice_benefit_tv_layout, null);
                    // Each list entry is HTML markup rendered through Html.fromHtml into its own
                    // inflated TextView.
                    tvBenefit.setText(Html.fromHtml(vip_gain_list.getList().get(i)));
                    llBenefitContainer.addView(tvBenefit, mBenefitLayoutParams);
                }
            }

            mTvAdvantageTitle.setText(vip_gain_list.getTitle());
            mTvTargetApprentice.setText(Html.fromHtml(mResponse.getVip_current_status()));

            //福利优势链接
            VipWelfareLink vipWelfareLink = mResponse.getVip_welfare_link();
            // The detail link is hidden when the link or its title is missing; the title is
            // rendered as HTML.
            if (vipWelfareLink == null || TextUtils.isEmpty(vipWelfareLink.getTitle())) {
                mTvDetail.setVisibility(View.GONE);
            } else {
                mTvDetail.setVisibility(View.VISIBLE);
                mTvDetail.setText(Html.fromHtml(vipWelfareLink.getTitle()));
            }
        } catch (Exception e) {

        }
    }
}
