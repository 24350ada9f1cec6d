/*
 * Shows the user's blacklist as a paged list that loads on pull-down refresh and on scrolling to
 * the end, switching between a loading animation, the list and a shared empty/error panel.
 * onCreate builds the views through initView, which ends by calling lazyLoad. Every load then runs
 * through initData, which requests the current page and hands the result to showOnNetworkView, or
 * to showNotNetworkView on a network failure. The fields page and isPullUpRefresh carry state
 * between the listeners that set them and the response callbacks that read and reset them.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Black_list;
import com.pelvonor.chat.modules.me.adapter.BlackListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class BlackListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    /**
     * Set to true only at the end of initView, once every view that lazyLoad and initData touch
     * exists.
     */
    private boolean isPrepared;
    /**
     * Cleared by the first response of any kind, so lazyLoad starts initData at most once.
     */
    private boolean isFirstLoad = true;
    /**
     * True only for a request started by onLoadMore, and reset after every response so a later
     * refresh or retry is not treated as paging.
     */
    private boolean isPullUpRefresh;
    /**
     * 1-based page number sent to the server; a later page that fails or comes back empty is
     * rolled back, so the next scroll asks for it again.
     */
    private int page = 1;
    private LinearLayout ll_loading_view;
    private LRecyclerView mLRecyclerView;
    private BlackListAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RelativeLayout mRl_loading;
    public LottieAnimationView mLottieView;
    /**
     * Stub for the empty/error panel; it is inflated once into mEmptyLayout, which stays null
     * until the first empty or error state.
     */
    private ViewStub mVs_empty;
    private View mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blacklist);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText("黑名单");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        mLRecyclerView = findViewById(R.id.lrv_one_to_one_list);
        mRl_loading = findViewById(R.id.vs_one_to_one_loading);
        mVs_empty = findViewById(R.id.vs_one_to_one_empty);

        mLottieView = mRl_loading.findViewById(R.id.iv_loading);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mLRecyclerView.setLayoutManager(manager);

        adapter = new BlackListAdapter(this);
        // Turning off change animations stops the cross-fade that RecyclerView plays for items
        // reported as changed by the notify calls in initData.
        SimpleItemAnimator animator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Inflating with the content view as parent but not attached gives the footer proper
        // layout params before the adapter adds it.
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        ll_loading_view = footView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footView);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Called only while the adapter is empty, so rows already shown stay on screen during refresh
     * or paging.
     */
    private void showLoadingView() {
        mLRecyclerView.setVisibility(View.GONE);
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
        mRl_loading.setVisibility(View.VISIBLE);
        mLottieView.resumeAnimation();
    }

    /**
     * Shown after a Volley error; the panel's button is routed to onClick, which retries initData
     * with the page already rolled back.
     */
    private void showNotNetworkView() {
        mLottieView.cancelAnimation();
        mRl_loading.setVisibility(View.GONE);
        mLRecyclerView.setVisibility(View.VISIBLE);
        // A ViewStub can be inflated only once, so later calls reuse the stored layout and just
        // make it visible again.
        if (mEmptyLayout == null) {
            mEmptyLayout = mVs_empty.inflate();
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        ((TextView) (mEmptyLayout.findViewById(R.id.err_title))).setText(R.string.no_network_tips_title);
        ((TextView) (mEmptyLayout.findViewById(R.id.err_desc))).setText(R.string.no_network_tips_desc);
        ((TextView) (mEmptyLayout.findViewById(R.id.err_btn))).setText(R.string.no_network_tips_btn);
        mEmptyLayout.findViewById(R.id.err_desc).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(R.id.err_btn).setOnClickListener(this);
    }

    private void showOnNetworkView() {
        mRl_loading.setVisibility(View.GONE);
        mLottieView.cancelAnimation();
        // Decides from the adapter count after the response: any rows show the list, and none show
        // the panel with the empty-blacklist text and no description or button.
        if (adapter.getItemCount() != 0) {
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            mLRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mLRecyclerView.setVisibility(View.GONE);
            if (mEmptyLayout == null) {
                mEmptyLayout = mVs_empty.inflate();
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            ((TextView) (mEmptyLayout.findViewById(R.id.err_title))).setText(R.string.text_no_black_list);
            mEmptyLayout.findViewById(R.id.err_desc).setVisibility(View.GONE);
            mEmptyLayout.findViewById(R.id.err_btn).setVisibility(View.GONE);
        }
    }

    protected void initData() {
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            // For page 2 and later the footer spinner marks the load at the end of the list.
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // The page goes in the query string, so page 3 adds black_list&page=3 to what ApiUtils
        // builds.
        String url = ApiUtils.getApiUserInfo("black_list&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(BlackListActivity.this, response)) {
                    Black_list bean = JSON.parseObject(response.toString(), Black_list.class);
                    // A first-page result replaces the list; later pages are added after the
                    // existing rows.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (isPullUpRefresh) {
                        // An empty later page means no more data, so page steps back: after page 3
                        // comes back empty, page returns to 2.
                        if (bean == null || bean.getBlack_list() == null || bean.getBlack_list().size() == 0) {
                            page--;
                        } else {
                            adapter.addAll(bean.getBlack_list());
                            // The start is the new count minus the added size plus one: with 20
                            // rows and 20 added, the count is 40 and the range starts at 21 for 20
                            // items.
                            mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - bean.getBlack_list().size() + 1, bean.getBlack_list().size());
                        }
                    } else {
                        if (bean != null && bean.getBlack_list() != null && bean.getBlack_list().size() != 0) {
                            adapter.addAll(bean.getBlack_list());
                        }
                    }
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    showOnNetworkView();
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } else {
                    // The server reported an error code: flags and indicators are reset as on
                    // success, and a later page is rolled back so it can be asked for again.
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                    if (page != 1) {
                        page--;
                    }
                    showOnNetworkView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            isFirstLoad = false;
            isPullUpRefresh = false;
            mLRecyclerView.refreshComplete();
            ll_loading_view.setVisibility(View.GONE);
            // Page 1 is never decremented, so page stays at 1 or more.
            if (page != 1) {
                page--;
            }
            showNotNetworkView();
        });
        // Each try waits 5000 ms, with up to 3 retries; the backoff multiplier of 1.0 keeps the
        // timeout fixed.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.err_btn:
                //无网络页面按钮点击
                initData();
                break;
        }
    }


    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        // Incremented before the request; the callbacks in initData undo it if the page fails or
        // comes back empty.
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, which makes the callback clear the adapter before
        // adding rows.
        page = 1;
        initData();
    }

    protected void lazyLoad() {
        // Returns unless initView has finished, the activity is not finishing and no response has
        // yet arrived.
        if (!isPrepared || isFinishing() || !isFirstLoad)
            return;
        initData();
    }
}
