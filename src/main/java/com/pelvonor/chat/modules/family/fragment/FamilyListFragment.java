/*
 * Shows a family list in a vertical load-more list, using the refresh layout, loading view and
 * empty page from BaseLoadingStatusFragment. Refresh, load-more, the empty page button and
 * loadData all call requestData. requestData posts handleData on a Handler after one second.
 * handleData fills the adapter with ten identical strings, replacing the list on page 1 and
 * appending on later pages. mHasLoaded links loadData to the lifetime of the view.
 */
package com.pelvonor.chat.modules.family.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelvonor.chat.base.BaseLoadingStatusFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.modules.family.adapter.FamilyListAapter;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族列表Fragment
 */
public class FamilyListFragment extends BaseLoadingStatusFragment {

    private String mType;
    private boolean mIsInitFirst;
    private int mPageIndex = 1;
    private boolean mHasLoaded = false;
    private FamilyListAapter mAdapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; onDestroyView removes its
     * pending callbacks so handleData never runs against destroyed views.
     */
    private final Handler mHandler = new Handler();

    public static FamilyListFragment newInstance(boolean initFirst, String type) {
        FamilyListFragment familyListFragment = new FamilyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("init_first", initFirst);
        familyListFragment.setArguments(bundle);
        return familyListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            mIsInitFirst = getArguments().getBoolean("init_first", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.family_list_fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnLoaMoreListener(this::onLoadMore);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new FamilyListAapter(getContext(), new ArrayList<>());
        mLRecyclerView.setAdapter(mAdapter);
        mLRecyclerView.setHasFixedSize(true);
        setEmptyPage();
        // The loading view stays visible until the first handleData hides it and shows the refresh
        // layout.
        mRl_loading.setVisibility(View.VISIBLE);
        // 是否初始化时加载数据
        if (mIsInitFirst) requestData();
    }

    @Override
    protected void onRefresh() {
        mPageIndex = 1;
        requestData();
    }

    private void onLoadMore() {
        mPageIndex += 1;
        requestData();
    }

    private void requestData() {
        // The flag is set before the one-second delay, so a loadData call while a load is pending
        // does not start a second one.
        mHasLoaded = true;
        //模拟数据
        mHandler.postDelayed(this::handleData, 1000);
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        // The views are rebuilt, so a later loadData call loads again.
        mHasLoaded = false;
        super.onDestroyView();
    }

    private void handleData() {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRl_loading.setVisibility(View.GONE);
        List<String> strings = new ArrayList<>();//模拟
        for (int i = 0; i < 10; i++) {
            strings.add("item 1");
        }
        // Page 1 replaces the items and later pages append them; the status is always set back to
        // normal, so load-more keeps firing.
        mAdapter.refresh(mPageIndex == 1, strings);
        mLRecyclerView.loadingComplete();
        mLRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
    }

    /**
     * 设置空页面
     */
    private void setEmptyPage() {
        // The empty page button calls requestData without resetting mPageIndex.
        setEmpty("数据为空", "", "刷新一下", v -> requestData());
    }

    /**
     * 懒加载
     */
    public void loadData() {
        // Only the first call loads; once any request has started, later calls do nothing until the view is destroyed.
        if (!mHasLoaded) {
            mPageIndex = 1;
            requestData();
        }
    }
}
