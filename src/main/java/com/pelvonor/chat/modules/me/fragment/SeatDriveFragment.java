/*
 * Shows a two-column, paged list of SeatDrive items from the limo list API. Pull-to-refresh or a
 * local "buyCar" broadcast reloads it from the first page. Pull-up increments mPage and initData
 * requests that page; the first page replaces the adapter contents and later pages append. A page
 * that comes back empty, is flagged by MySingleton.showErrorCode or fails on the network is rolled
 * back, so the next pull-up asks for it again. Loading starts from initView rather than lazyLoad,
 * and the receiver registered in onCreateView is removed in onDestroyView.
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
import com.pelvonor.chat.model.SeatDrive;
import com.pelvonor.chat.modules.me.adapter.SeatDriveAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class SeatDriveFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private SeatDriveAdapter mSeatDriveAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Page of the current or next request; starts at 1 and is never rolled back below 1.
     */
    private int mPage = 1;
    private LinearLayout ll_loading_view;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so broadcasts only trigger a
     * reload while the view exists.
     */
    BroadcastReceiver buyCarReceiver;

    private View mFooterView;

    /**
     * Left empty because the first request is sent from initView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any local "buyCar" broadcast resets to page 1 and reloads the whole list.
        buyCarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               onRefresh();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(buyCarReceiver, new IntentFilter("buyCar"));
        return createView(R.layout.fragment_seat_drive, inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyCarReceiver);
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mSeatDriveAdapter = new SeatDriveAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSeatDriveAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mLRecyclerView.setLayoutManager(layoutManager);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);


        // Footer row below the list; its loading view is shown only while a page after the first
        // is loading.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        // Makes the loading row span the full width while wrapping its height.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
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
                // The Fresco image pipeline runs only in state 0 and is paused in states 1 and 2,
                // so image requests made during scrolling wait until scrolling stops.
                switch (state) {
                    case 0:
                        Fresco.getImagePipeline().resume();
                        break;
                    case 1:
                        Fresco.getImagePipeline().pause();
                        break;
                    case 2:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // Requests page 1 as soon as the views exist.
        initData();
    }

    private void initData() {
        // The full-screen loading view appears only while nothing is listed yet; later pages rely
        // on the footer instead.
        if (mSeatDriveAdapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (mPage != 1) ll_loading_view.setVisibility(View.VISIBLE);
        String url = ApiUtils.getApiLimoList("&page=" + mPage);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    // When showErrorCode returns true the body is not parsed, and the page is
                    // rolled back as for an empty result.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        SeatDrive mSeatDrive = JSON.parseObject(response.toString(), SeatDrive.class);
                        // Clearing before the emptiness check means a refresh that returns nothing
                        // leaves the list empty.
                        if (mPage < 2) {
                            mSeatDriveAdapter.clear();
                        }

                        if (mSeatDrive == null || mSeatDrive.getData() == null || mSeatDrive.getData().size() == 0) {
                            // Rolls back the pull-up: at mPage 3 an empty reply sets it to 2, so
                            // the next onLoadMore asks for page 3 again.
                            if (mPage != 1) mPage--;
                        } else {
                            mSeatDriveAdapter.addAll(mSeatDrive.getData());
                        }
                    } else {
                        if (mPage != 1) mPage--;
                    }

                    // Passes whether any items are listed, with a retry that re-requests the
                    // current mPage.
                    showNewNoNetWorkView(mSeatDriveAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });

                    mLRecyclerView.refreshComplete();
                    ll_loading_view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (mPage != 1)
                    mPage--;

                showNewNoNetWorkView(mSeatDriveAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms initial timeout, with up to 3 retries after the first attempt.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void onRefresh() {
        // The adapter is cleared only when the page 1 reply arrives, so old items stay visible in
        // the meantime.
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; initData's listeners undo this when the page brings
        // nothing.
        mPage++;
        initData();
    }
}
