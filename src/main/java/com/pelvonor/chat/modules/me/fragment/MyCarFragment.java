/*
 * Shows the user's cars in a two-column paged grid, fetched page by page with Volley, where
 * pull-down reloads page one, load-more appends the next page, and any local "buyCar" broadcast
 * also reloads from page one. The shared counter mPage drives every request: onRefresh and
 * onLoadMore set it before calling initData, and the response handlers step it back when a later
 * page fails or comes back empty. setDefaultSeat sends a selection for one car and, on success,
 * reloads the list the same way. The broadcast receiver is registered when the view is created and
 * unregistered when it is destroyed.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.adapter.MyCarAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class MyCarFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private LinearLayout ll_loading_view;
    /**
     * Page to request next, starting at 1; raised by onLoadMore and lowered again after a failed
     * or empty page above 1, so a later load-more asks for that same page again.
     */
    private int mPage = 1;
    private MyCarAdapter mMyCarAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mFooterView;
    private final int REQUEST_CODE_STORE = 101;
    private BroadcastReceiver buyCarReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any "buyCar" broadcast restarts the list from page one.
        buyCarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefresh();
            }
        };
        // LocalBroadcastManager only delivers broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(buyCarReceiver, new IntentFilter("buyCar"));
        return createView(R.layout.fragment_seat_drive, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyCarReceiver);
    }

    /**
     * Kept empty: the first request is made at the end of initView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        mMyCarAdapter = new MyCarAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mMyCarAdapter);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // This footer holds the loading indicator, shown only while a page after the first is
        // loading.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_loading_view.setLayoutParams(params);
        // Only scroll state is handled; the other callbacks are required by the interface and do
        // nothing.
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Fresco stops loading images while the list is dragged or settling and resumes
                // once it is idle, so images are fetched only for rows the user stops on.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        initData();
    }

    public void initData() {
        // The full-screen loading view is used only when nothing is listed yet.
        if (mMyCarAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // Builds the "limo" query with the page number appended, e.g. page 2 adds "&page=2".
        String url = ApiUtils.getApiUserInfo("limo" + "&page=" + mPage);
        // Captured so the handler checks the page that was actually requested.
        final int page = mPage;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            hideLoadingView();
                            if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                MyCar myCar = JSON.parseObject(jsonObject.toString(), MyCar.class);
                                // Page 1 replaces the list, later pages append: a refresh clears
                                // and then adds the new rows, while page 3 only adds.
                                if (page < 2) {
                                    mMyCarAdapter.clear();
                                }
                                // For example, load-more moved mPage to 3 and page 3 is empty:
                                // mPage goes back to 2 and nothing is added. An empty page 1
                                // leaves the list cleared.
                                if (myCar == null || myCar.getLimo() == null || myCar.getLimo().size() == 0) {
                                    if (page != 1)
                                        mPage--;
                                } else {
                                    mMyCarAdapter.addAll(myCar.getLimo());
                                }
                            } else {
                                // A server error code rolls the page back the same way and leaves
                                // the list untouched, because clear runs only on the success
                                // branch.
                                if (page != 1)
                                    mPage--;
                            }
                            // Runs after every parsed response, passing whether any cars are
                            // listed plus the no-car message; its click handler does nothing.
                            showNewNoNetWorkView(mMyCarAdapter.getItemCount() > 0, getActivity().getResources().getString(R.string.seat_drive_no_car), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            // Ends the pull-to-refresh animation and hides the footer spinner for
                            // both the success and the error-code paths.
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                // Rolls back mPage itself, not the page captured above.
                if (mPage != 1)
                    mPage--;
                // Unlike the no-car view above, tapping here retries the request with the current
                // mPage.
                showNewNoNetWorkView(mMyCarAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });

        // 5-second timeout, up to 3 retries, Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Does nothing when either id is null. On success the list reloads from page one, and a
     * network error only shows a toast.
     */
    public void setDefaultSeat(String id, String car_id) {
        if (id == null || car_id == null) return;
        String url = ApiUtils.getApiLimoSeatDefault("&id=" + id + "&drive=" + car_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                onRefresh();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(getActivity(), getActivity().getResources().getString(R.string.no_network_tips));
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Back to page one; initData then clears the adapter when the response arrives.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; the handlers undo this step if the page fails or is empty.
        mPage++;
        initData();
    }


}
