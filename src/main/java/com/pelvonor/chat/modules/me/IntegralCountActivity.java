/*
 * Shows a paged list of coin-log entries fetched with flow=in and type=money, grouped by day or by
 * month, in a list that supports pull-to-refresh and load-more. Every request is built in initData
 * from the shared fields sum and page. The radio group sets sum and resets page, refresh resets
 * page, and load-more advances it. The response handler clears the list on page 1, appends rows
 * and notifies the wrapping adapter. It steps page back when a load-more returns nothing or any
 * request fails, and isPullUpRefresh tells it which kind of notification to send.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.DayAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 积分统计
 */
public class IntegralCountActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private RadioGroup rg;
    private DayAdapter dayAdapter;
    private LRecyclerView mRecycle;
    /**
     * Grouping sent as the sum query parameter; only "day" and "month" are ever assigned, by
     * onCheckedChanged.
     */
    private String sum = "day";
    /**
     * One-based page number. It is set to 1 on refresh or a grouping change, raised by load-more,
     * and lowered again when that load returns nothing or a non-first page fails.
     */
    private int page = 1;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private SimpleItemAnimator mItemAnimator;
    /**
     * True only between onLoadMore and the end of its response or error, so the handler inserts a
     * range of rows instead of redrawing the whole list.
     */
    private boolean isPullUpRefresh;
    private LinearLayout mFooterView;
    private View mInflate;
    private boolean isFirstLoad = true;
    /**
     * Read from the "EARNINGS_ITEM" extra; the title is set only when it equals 1.
     */
    private int statisticsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_count);
        initView();
        View mBottomLine = findViewById(R.id.bottom_line);
        mBottomLine.setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        View topBarRightBtn = findViewById(R.id.topBarRightBtn);
        topBarRightBtn.setVisibility(View.GONE);
        mRecycle = (LRecyclerView) findViewById(R.id.lrv_money_detail);
        mRecycle.setLayoutManager(new LinearLayoutManager(this));
        dayAdapter = new DayAdapter(this, 1);
        mItemAnimator = (SimpleItemAnimator) mRecycle.getItemAnimator();
        // Without change animations, rows updated by notify calls are redrawn in place instead of
        // cross-fading.
        mItemAnimator.setSupportsChangeAnimations(false);
        // The list adapter is the LRecyclerViewAdapter wrapper, so item notifications below go to
        // the wrapper and use its positions, not DayAdapter's.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(dayAdapter);
        mRecycle.setAdapter(mLRecyclerViewAdapter);
        mRecycle.setHasFixedSize(true);
        //添加一个加载更多的脚布局
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView = mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mRecycle.setOnRefreshListener(this);
        mRecycle.setOnLoadMoreListener(this);
        rg = (RadioGroup) findViewById(R.id.countRg);
        rg.setOnCheckedChangeListener(this);
        // The first request uses the default grouping "day" and page 1.
        initData();
    }

    private void initView() {
        Intent intent = getIntent();
        statisticsItem = intent.getIntExtra("EARNINGS_ITEM", 1);
        if (statisticsItem == 1) {
            TextView title = findViewById(com.lihang.R.id.title);
            title.setText("积分统计");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case resets page to 1 so the response clears the old rows, and switches
        // DayAdapter's type (1 for day, 2 for month) to match the new grouping.
        switch (checkedId) {
            case R.id.day_rb:
                sum = "day";
                page = 1;
                dayAdapter.setType(1);
                initData();
                break;
            case R.id.month_rb:
                sum = "month";
                page = 1;
                dayAdapter.setType(2);
                initData();

                break;
        }
    }

    /**
     * 处理加载更多的事件
     */
    @Override
    public void onLoadMore() {
        // Must be set before initData so the response handler takes the range-insert branch.
        isPullUpRefresh = true;
        // Page is advanced before the result is known; the response or error handler rolls it back
        // when nothing is loaded.
        page++;
        initData();

    }

    /**
     * 处理刷新的事件
     */
    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    private void initData() {
        // For example, month grouping on the second page requests
        // "coin_log_list&flow=in&type=money&sum=month&page=2".
        String api = ApiUtils.getApiUserInfo("coin_log_list&flow=in&type=money&sum=" + sum + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Coin_log_list coin_log_list = JSON.parseObject(response.toString(), Coin_log_list.class);
                    // Page 1 replaces the existing rows, whether it came from startup, refresh or
                    // a grouping change; later pages only append.
                    if (page == 1) {
                        dayAdapter.clear();
                    }
                    if (coin_log_list != null && coin_log_list.getCoin_log_list() != null && coin_log_list.getCoin_log_list().size() != 0) {
                        dayAdapter.addAll(coin_log_list.getCoin_log_list());
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    }

                    //更新数据集
                    if (isPullUpRefresh) {
                        // A missing list counts as zero loaded rows.
                        int loadedCount = (coin_log_list == null || coin_log_list.getCoin_log_list() == null) ? 0 : coin_log_list.getCoin_log_list().size();
                        // Worked example: the adapter held 10 rows and 5 arrive, so getItemCount
                        // is 15 and the range starts at 15 - 5 + 1 = 11 with a count of 5.
                        mLRecyclerViewAdapter.notifyItemRangeInserted(dayAdapter.getItemCount() - loadedCount + 1, loadedCount);
                        // An empty page is stepped back, so the next load-more asks for the same
                        // page again instead of skipping it.
                        if (loadedCount == 0) {
                            page--;
                        }

                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    // Both the refresh header and the loading footer are hidden once a response
                    // has been handled.
                    mRecycle.refreshComplete();
                    mFooterView.setVisibility(View.GONE);

                    //加载完成
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                mRecycle.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                // Failed pages after the first are rolled back so a retry requests the same page;
                // page 1 stays at 1.
                if (page != 1) {
                    page--;
                }
            }
        });
        // Five-second timeout, up to three retries, and a backoff multiplier of 1.0, so every
        // retry keeps the same five-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }
}
