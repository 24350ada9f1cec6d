/*
 * Lists the users the current user invited, fetching one page at a time from the server and
 * appending it to a RecyclerView. initView builds the list and loads page 1; lazyLoad resets to
 * page 1 and reloads; onLoadMore advances the page counter before loading. Every path goes through
 * initData, which keeps page and the adapter in step: a failed or empty later page steps page
 * back, so the next scroll asks for that page again.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.model.ApprenticeRepsonse;
import com.pelvonor.chat.modules.apprentice.VipApprenticeAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * "My apprentices" tab of the invite details: the users I invited, page by page.
 */
public class InviteUserFragment extends BaseLazyFragment implements com.github.jdsjlzx.interfaces.OnLoadMoreListener {
    /**
     * Page to fetch next. It starts at 1 and changes only in onLoadMore, lazyLoad and the
     * rollbacks in initData.
     */
    private int page = 1;
    private VipApprenticeAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        page = 1;
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new VipApprenticeAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Only scrolling to the end loads more, so lazyLoad is the one way to start over from page
        // 1.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);
        setEmptyHasBg("还没有徒弟", "", null, 0, null);
        initData();
    }

    private void initData() {
        // lazyLoad can run before initView has made the adapter; the request is skipped then, and
        // initView's own call loads the page.
        if (mAdapter == null) {
            return;
        }
        // Example: with page 3 the url ends in &page=3&is_son=0.
        String url = ApiUtils.getApiUserInfo("inviter_user&created_in_action=page") + "&page=" + page + "&is_son=0";
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            hideLoadingView();
            List<Apprentice> list = JSON.parseObject(response.toString(), ApprenticeRepsonse.class).getInviter_user();
            if (list != null && list.size() > 0) {
                // Passes whether this is page 1, so refresh can tell a first load from a further
                // page.
                mAdapter.refresh(page == 1, list);
            } else if (page == 1) {
                // An empty first page still clears the list, so no old rows remain and the empty
                // state can show.
                mAdapter.refresh(true, new java.util.ArrayList<>());
            } else {
                // An empty later page ends the list: page steps back, e.g. from 4 to 3, so the
                // next load-more asks for 4 again.
                page--;
            }
            showHasNetWorkView(mAdapter.getItemCount() > 0);
            mLRecyclerViewAdapter.notifyDataSetChanged();
            mLRecyclerView.refreshComplete();
        }, error -> {
            if (page != 1) {
                // A failed later page is rolled back the same way; page 1 is never decremented, so
                // page can't drop to 0.
                page--;
            }
            mLRecyclerView.refreshComplete();
            // The retry action re-runs initData with the current page.
            showNoNetWorkView(mAdapter.getItemCount() > 0, v -> initData());
        });
        // 5000 ms timeout with 3 retries; a backoff multiplier of 1 keeps every retry at the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }
}
