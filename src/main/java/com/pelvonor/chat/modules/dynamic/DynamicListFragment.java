/*
 * Shows a paged list of dynamic entries for one user id and fetches each page from the server with
 * Volley. A pull-to-refresh, a lazy load or the first activity callback resets pageIndex to 1, and
 * load-more advances it. Each of these calls getDataFromServer, whose response is parsed into a
 * User and passed to parseData to fill the adapter and set the footer status. pageIndex is shared
 * by every path, so each response is checked against the page it asked for. A lazy load that fires
 * before the view exists is deferred through isLazyLoaded until onActivityCreated. Image loading
 * is paused while the list scrolls.
 */
package com.pelvonor.chat.modules.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.Objects;

import org.json.JSONObject;

public class DynamicListFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so inflating, reading arguments and initView run once per
     * fragment instance and later calls return the same view.
     */
    private View contentView;
    private Activity context;

    /**
     * One-based page number: the request URL, both callbacks and parseData all read it, and page 1
     * means the list is replaced rather than appended to.
     */
    private int pageIndex = 1;
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;

    private View mViewEmpty;

    /**
     * An argument of -1 is replaced by the logged-in user's id in parseArguments.
     */
    private int uid;
    private int mBottomMargin;
    /**
     * Set when innerLazyLoad runs before contentView exists; onActivityCreated consumes it by
     * doing the first load and clearing it.
     */
    private boolean isLazyLoaded;

    public static DynamicListFragment getInstance(int uid) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DynamicListFragment getInstance(int uid, int bottomMargin) {
        DynamicListFragment fragment = new DynamicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("bottom_margin", bottomMargin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dynamic_list, container, false);

            parseArguments(getArguments());
            initView();
        }
        return contentView;
    }

    private void parseArguments(Bundle bundle) {
        if (bundle != null) {
            uid = bundle.getInt("uid", -1);
            mBottomMargin = bundle.getInt("bottom_margin", 0);
        }
        // If the bundle is null, uid keeps its field default of 0, so this fallback applies only
        // to an explicit or missing "uid" key in a non-null bundle.
        if (uid == -1) {
            uid = PreferenceManager.getInstance().getUserId();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A deferred lazy load runs here the same way innerLazyLoad would have; otherwise the base
        // class's lazyLoad is called.
        if (isLazyLoaded) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
            isLazyLoaded = false;
        } else {
            lazyLoad();
        }
    }

    @Override
    protected void innerLazyLoad() {
        // contentView is null until onCreateView has run, so refreshLayout and recyclerView cannot
        // be touched yet.
        if (contentView != null) {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        } else {
            isLazyLoaded = true;
        }
    }

    protected void initView() {
        mViewEmpty = contentView.findViewById(R.id.ll_empty);

        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Refreshing restarts at page 1 and resets the footer status so load-more can fire again
        // after a no-more-data state.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });
        recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setRecycleChildrenOnDetach(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPreloadOffset(1);
        recyclerView.setOnLoaMoreListener(() -> {
            // The page only advances when the adapter holds more than one item. For example, with
            // pageIndex 1 and one item, page 1 is requested again; with ten items, page 2 is
            // requested.
            if (adapter.getItemCount() > 1) {
                pageIndex += 1;
            }
            getDataFromServer();
        });
        if (mBottomMargin > 0)
            recyclerView.setLoadMoreMarginBottom(mBottomMargin);
        adapter = new DynamicListAdapter(this);
        recyclerView.setAdapter(adapter);
        // Fresco is paused on drag and fling and Glide only on fling; both resume when scrolling
        // goes idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(DynamicListFragment.this).resumeRequests();
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        GlideApp.with(DynamicListFragment.this).pauseRequests();
                        break;
                }
            }
        });
    }

    public void getDataFromServer() {
        // For uid 42 on page 2, the endpoint text passed on is
        // "dynamic_list&type=default&uid=42&page=2".
        String url = ApiUtils.getApiUserInfo("dynamic_list&type=default&uid=" + uid + "&page=" + pageIndex);
        // Captured at send time so that a response is dropped if a refresh or another load has
        // changed pageIndex meanwhile.
        final int requestPage = pageIndex;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    // A response for a page that is no longer current is dropped.
                    if (requestPage != pageIndex) {
                        return;
                    }
                    // On a server error code the page is stepped back so the next load-more asks
                    // for the same page again; page 1 never drops below 1.
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                        return;
                    }
                    parseData(response);
                },
                error -> {
                    // The same staleness check as the success path, so a late failure cannot roll
                    // back a newer page number.
                    if (requestPage != pageIndex) {
                        return;
                    }
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }
        );
        // Five-second timeout, up to three retries, and a multiplier of 1.0, so each retry keeps
        // the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void parseData(JSONObject jsonObject) {
        User user = JSON.parseObject(jsonObject.toString(), User.class);
        // Page 1 clears old entries before adding, so a refresh replaces the list instead of
        // appending duplicates.
        if (pageIndex == 1) {
            adapter.clear();
        }
        LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
        // An empty first page swaps the list for the empty view; an empty later page only marks
        // that no more data remains.
        if (user.getDynamic_list() == null || user.getDynamic_list().size() == 0) {
            if (pageIndex == 1) {
                mViewEmpty.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        } else {
            mViewEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            adapter.addAll(user.getDynamic_list());
            if (pageIndex == 1) {
                // A first page with fewer than ten items ends paging. For example, seven items
                // give STATUS_NO_MORE_DATA, while ten keep STATUS_NORMAL.
                if (adapter.getItemCount() < 10) {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
            }
        }
        LoadMoreRecyclerView.Status finalStatus = status;
        // Status, spinner and redraw are posted to the RecyclerView's message queue, so they run
        // after the current main-thread work.
        recyclerView.post(() -> {
            recyclerView.setStatus(finalStatus);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When this request code and result code arrive with a "pos" extra, the entry at that
        // position is removed from the adapter.
        if (requestCode == 1000 && resultCode == 2000 && data.hasExtra("pos")) {
            int pos = data.getIntExtra("pos", 0);
            adapter.removeData(pos);
        }
    }
}
