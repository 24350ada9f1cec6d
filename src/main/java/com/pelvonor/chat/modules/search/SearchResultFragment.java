/*
 * Shows paged user search results for one key passed in through the fragment arguments.
 * newInstance stores the key and onCreate reads it back. initView builds the list, wraps the
 * adapter with a loading footer and sends the first request through the shared Volley queue.
 * onLoadMore raises the page and requests again, while an error, failed or empty response steps
 * the page back so the next load-more asks for the same page. Page 1 replaces the listed rows and
 * later pages append to them.
 */
package com.pelvonor.chat.modules.search;

import android.net.Uri;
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
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchResultAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class SearchResultFragment extends BaseLazyFragment implements OnLoadMoreListener {

    private static final String SEARCH_KEY = "search_key";
    private SearchResultAdapter adapter;
    /**
     * One-based page of results last requested; onLoadMore raises it, and a page that yields
     * nothing lowers it again, but never below 1.
     */
    private int page = 1;
    /**
     * Starts empty so the URL can still be built when the fragment has no arguments; onCreate
     * replaces it from the bundle.
     */
    private String key = "";
    private LinearLayout recyclerview_footer_anim;

    public static SearchResultFragment newInstance(String search_key) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_KEY, search_key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString(SEARCH_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = createView(R.layout.fragment_nearby, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, rows are not cross-faded each time notifyDataSetChanged
        // rebinds them after a page arrives.
        if (mItemAnimator != null)
            mItemAnimator.setSupportsChangeAnimations(false);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        // Pull-to-refresh is off, so scrolling to the end and triggering load-more is the only way
        // to fetch further pages.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);
        initData();
    }

    private void initLayoutManager() {
        // Runs only while no adapter is set, so the wrapper adapter and the footer are added just
        // once.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(getAdapter());
            mLRecyclerView.setAdapter(lRecyclerViewAdapter);
            // The activity's content view is passed only so the footer gets layout params;
            // attachToRoot is false, and the footer is attached through the wrapper adapter
            // instead.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            recyclerview_footer_anim = (LinearLayout) view.findViewById(R.id.ll_loading_view);
            lRecyclerViewAdapter.addFooterView(view);
        }
    }

    /**
     * Created lazily so that initLayoutManager and the response handlers all work on one shared
     * instance.
     */
    private SearchResultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(getContext());
        }
        return adapter;
    }


    private void initData() {
        // The full-screen loading view appears only while nothing is listed; later pages show the
        // footer spinner instead.
        if (getAdapter().getItemCount() == 0) {
            showLoadingView();
        }

        if (page != 1) {
            recyclerview_footer_anim.setVisibility(View.VISIBLE);
        }
        // '%' is swapped for the full-width '％' before URL encoding, so a key like 50% is sent as
        // the encoded form of 50％, followed by the page number.
        String url = ApiUtils.getApiUserInfo("near&search=" + Uri.encode(key.replace('%', '％')) + "&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An err_code of "404" means no matches: loading stops, the page is rolled
                    // back, the empty message shows if nothing is listed, and the method returns
                    // before any parsing.
                    if ("404".equals(response.optString("err_code"))) {
                        if (mDrawable != null) {
                            mDrawable.stop();
                        }
                        mRl_loading.setVisibility(View.GONE);
                        if (page > 1)
                            page--;
                        showNewHasNetWorkView(true);
                        if (getAdapter().getItemCount() == 0) {
                            setEmpty("没有找到匹配的数据");
                        }
                        mLRecyclerView.refreshComplete();
                        recyclerview_footer_anim.setVisibility(View.GONE);
                        return;
                    }

                    // When showErrorCode returns true, the response is handled as an error and is
                    // not parsed.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {

                        User user = JSON.parseObject(response.toString(), User.class);
                        // Page 1 starts a new result set, so earlier rows are cleared before the
                        // new ones are added.
                        if (page == 1) {
                            getAdapter().clear();
                        }
                        if (user.getNear() == null || user.getNear().size() == 0) {
                        } else {
                            getAdapter().addAll(user.getNear());
                            getAdapter().notifyDataSetChanged();
                        }
                        // An empty later page rolls the page back: if page 3 returns nothing, page
                        // drops to 2 and the next load-more asks for 3 again.
                        if (user.getNear() == null || user.getNear().size() == 0) {
                            if (page > 1)
                                page--;
                        }
                    } else {
                        if (mDrawable != null) {
                            mDrawable.stop();
                        }
                        mRl_loading.setVisibility(View.GONE);
                        if (page > 1)
                            page--;
                    }
                    showNewHasNetWorkView(true);
                    if (getAdapter().getItemCount() == 0) {
                        setEmpty("没有找到匹配的数据");
                    }
                    mLRecyclerView.refreshComplete();
                    recyclerview_footer_anim.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                recyclerview_footer_anim.setVisibility(View.GONE);
                if (page > 1)
                    page--;
                // Passes whether rows are already shown; the retry click calls initData with the
                // page that has already been rolled back.
                showNewNoNetWorkView(getAdapter().getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                }); // 网络异常，显示刷新动画
            }

        });
        // A 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so every attempt keeps the
        // same 5 s timeout across at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request goes out; a failed or empty result undoes this
        // step.
        page++;
        initData();
    }
}
