/*
 * Lazily loaded fragment that shows one dynamic and its paged comments in an LRecyclerView. It
 * fetches them with Volley from the dynamic-view API, using the activity's "id" extra.
 * Pull-to-refresh resets the page to 1 and load-more advances it. Each successful response clears
 * the list on page 1, sets the dynamic header on the first load or on a load that is not
 * load-more, and appends the comments. Failed requests, and load-more requests that return no
 * comments, step the page back so the same page is requested again. isPrepared, isFirstLoad and
 * isPullUpRefresh gate these paths, and the static needRresh flag makes the next onResume reload.
 */
package com.pelvonor.chat.modules.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class DynamicDetailFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private DynamicListCommentAdapter adapter;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private LinearLayout mLl_recyclerview_anim;

    /**
     * 1-based page of comments to request; it is rolled back after failures so it names the last
     * page that loaded.
     */
    private int page = 1;

    private boolean isPrepared;

    /**
     * Cleared once a dynamic is received or a request fails; until then lazyLoad may fetch, and
     * the next response sets the header.
     */
    private boolean isFirstLoad = true;

    /**
     * Marks a load-more request in flight. It chooses between a ranged and a full adapter update
     * and is reset when a response is handled.
     */
    private boolean isPullUpRefresh;

    /**
     * Static, so it can be set without a fragment reference; the next onResume that has a view
     * consumes and clears it.
     */
    public static boolean needRresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created once and kept if the view is recreated, so the list contents are kept.
        if (adapter == null) {
            adapter = new DynamicListCommentAdapter(this);
        }

        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        initLayoutManager();

        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        isPrepared = true;
        lazyLoad();
    }

    private void initLayoutManager() {
        // The guard ensures the layout manager, adapter and footer are set up only once per list
        // view.
        if (mLRecyclerView.getAdapter() == null) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            mLRecyclerView.setLayoutManager(manager);

            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

            // Footer holding the bottom loading animation. It is inflated against the content root
            // for layout params but not attached there.
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dynamic_detail_loadmore, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) footerView.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(footerView);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // Fetches only after initView has run and while isFirstLoad is still set.
        if (!isPrepared || !isFirstLoad) {
            return;
        }

        initData();
    }

    public void setPage(int page) {
        // Changes the page that the next initData requests; refresh and load-more overwrite it.
        this.page = page;
    }

    public void initData() {
        // The full-screen loader shows only while the list is empty; pages after the first use the
        // footer animation instead.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // For example, id 12 and page 2 give the query &id=12&page=2; a missing extra sends id 0.
        String api_url = ApiUtils.getApiDynamicView("&id=" + getActivity().getIntent().getIntExtra("id", 0) + "&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // A true result from showErrorCode sends the response to the error
                            // branch below.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {

                                Dynamic dynamic = JSON.parseObject(response.toString(), Dynamic.class);

                                if (page == 1) {
                                    adapter.clear();
                                }

                                if (dynamic != null) {
                                    // Load-more responses only append comments; the dynamic header
                                    // is set on the first load or on any refresh.
                                    if (isFirstLoad || !isPullUpRefresh) {
                                        adapter.setDynamicData(dynamic);
                                        isFirstLoad = false;
                                    }
                                    if (dynamic.getComment_list() != null && dynamic.getComment_list().size() != 0) {
                                        adapter.addAll(dynamic.getComment_list());
                                    }
                                }

                                showHasNetWorkView(dynamic != null);

                                if (isPullUpRefresh) {
                                    if (dynamic != null && dynamic.getComment_list() != null) {
                                        // Notifies only the appended range. For example, 25 items
                                        // after adding 10 gives a range starting at 16 that covers
                                        // 10 positions.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - dynamic.getComment_list().size() + 1, dynamic.getComment_list().size());
                                    }

                                    // An empty load-more page steps back, so page 3 with no
                                    // comments returns to 2 and the next load-more asks for 3
                                    // again.
                                    if (dynamic == null || dynamic.getComment_list() == null || dynamic.getComment_list().size() == 0) {
                                        page--;
                                    }
                                } else {
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                }

                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                isPullUpRefresh = false;
                            } else {
                                // Server-reported error: stops both loading indicators and undoes
                                // any page advance, keeping the existing items.
                                mDrawable.stop();
                                mRl_loading.setVisibility(View.GONE);
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                if (page != 1) {
                                    page--;
                                }
                                isPullUpRefresh = false;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failure: the page advance is undone here as well, and the retry action
                // reissues initData for the same page.
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                if (page != 1) {
                    page--;
                }
                //没有网络
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });

        // Volley retry policy: 5000 ms initial timeout, up to 3 retries, and a backoff multiplier
        // of 1 so the timeout does not grow.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rootView guard keeps a reload from running before the view exists; the flag is
        // cleared first so the reload runs once.
        if (needRresh && rootView != null) {
            needRresh = false;
            initData();
        }
    }


    //评论
    public void comment() {
        // Ignored until the view is built and the adapter holds the loaded dynamic.
        if (isPrepared && adapter != null && adapter.getDynamic() != null) {
            adapter.comment();
        }
    }
}
