/*
 * Shows a paged list of invite log entries loaded from the user info endpoint with the inviter_log
 * action. lazyLoad resets the page to 1 and replaces the list. onLoadMore increments the page and
 * appends the results. A failed or empty load of a later page rolls the counter back, so the next
 * load-more asks for that page again. isPrepare blocks every request until initView has built the
 * list and its footer, because initData needs those views.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviteLogList;
import com.pelvonor.chat.modules.invite.adapter.InviteTodayDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class InviteTodayDetailFragment extends BaseLazyFragment implements OnLoadMoreListener {

    /**
     * Set only at the end of initView, so a lazyLoad that runs before the views exist sends no
     * request.
     */
    private boolean isPrepare;
    private InviteTodayDetailAdapter mInviteTodayDetailAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based number of the page last requested. Page 1 clears the list, and later pages append to
     * it.
     */
    private int page = 1;
    private LinearLayout ll_loading_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Resetting to 1 makes the next response replace the list instead of appending to it.
        page = 1;
        initData();
    }


    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteTodayDetailAdapter = new InviteTodayDetailAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteTodayDetailAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);

        // The footer spinner appears only while a page after the first is loading. initData shows
        // it and both response paths hide it.
        View footer = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footer.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footer);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        setEmptyHasBg("没有数据", "", null, 0, null);

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // The flag is set only after all views exist, so the initData call that follows and any
        // later ones can use them.
        isPrepare = true;
        initData();
    }

    private void initData() {
        if (!isPrepare) {
            return;
        }
        // The full-screen loading view is shown only when nothing is listed yet. Later pages use
        // the footer spinner instead.
        if (mInviteTodayDetailAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        String apiUserInfo = ApiUtils.getApiUserInfo("inviter_log&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(apiUserInfo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();

                    // Only a first-page response clears the adapter. Later pages are appended to
                    // the rows already loaded.
                    if (page == 1) {
                        mInviteTodayDetailAdapter.clear();
                    }
                    InviteLogList inviteLogList = JSON.parseObject(response.toString(), InviteLogList.class);
                    if (inviteLogList != null && inviteLogList.getInviter_log() != null && inviteLogList.getInviter_log().size() > 0) {
                        mInviteTodayDetailAdapter.addAll(inviteLogList.getInviter_log());
                    } else {
                        // A page with no entries rolls the counter back. For example, if page 3
                        // comes back empty, page returns to 2, and the next onLoadMore asks for
                        // page 3 again.
                        if (page != 1) {
                            page--;
                        }
                    }
                    // Shows the list when it has rows, and otherwise the empty view set up in
                    // initView.
                    showHasNetWorkView(mInviteTodayDetailAdapter.getItemCount() > 0);
                    mLRecyclerViewAdapter.notifyDataSetChanged();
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
                // A failed later page is rolled back as on an empty response. The retry view is
                // shown in its full or compact form depending on whether rows are already listed.
                if (page != 1) {
                    page--;
                }

                showNoNetWorkView(mInviteTodayDetailAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Same policy as the rank list: a 5000 ms timeout and 3 retries, with the timeout doubling
        // on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onLoadMore() {
        // Advances the page before loading. initData reads the new value to build its URL, and the
        // response handlers decrement it again when the load fails or returns nothing.
        page++;
        initData();
    }

}
