/*
 * Loads pages of VIP apprentices from the server with Volley and feeds them to
 * VipApprenticeAdapter, with pull-to-refresh and load-more. mCurrentPage is the shared state:
 * refresh resets it to 1, load-more raises it before the request, and a failed load lowers it
 * again. buildData replaces the list for page 1 and appends for later pages, then sets the
 * load-more status. The is_history argument chooses the filter_vip value sent to the server. A row
 * tap opens a user-info dialog, and the get-apprentice button opens ApprenticeActivity.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.model.ApprenticeRepsonse;
import com.pelvonor.chat.modules.apprentice.dialog.ApprenticeUserInfoDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class VipApprenticeListFragment extends BaseFragment implements VipApprenticeAdapter.ApprenticeItemClickListener,View.OnClickListener {

    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private VipApprenticeAdapter mAdapter;
    /**
     * One-based page index; it is changed by refresh, load-more and errorWhileLoadPage, and read
     * by buildData to choose between replacing and appending.
     */
    private int mCurrentPage = 1;
    private boolean mIsHistory;
    private String mLevelDesc;

    private ProgressBar mProgressBar;
    private TextView mTvNoDataTip;


    private View mViewEmpty;
    private View mContentView;

    public static VipApprenticeListFragment newInstance(boolean isHistory,String levelDesc){
        VipApprenticeListFragment fragment = new VipApprenticeListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_history", isHistory);
        bundle.putString("level_text",levelDesc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsHistory = getArguments().getBoolean("is_history", false);
            mLevelDesc = getArguments().getString("level_text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is cached, so initView and the first load run once per fragment instance.
        // On later calls, the cached view is detached from its old parent, because a view can have
        // only one parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_vip_apprentice_list, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null)
                parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void loadDataFromServer() {
        // The swipe spinner is stopped as soon as a load starts; mProgressBar is hidden only in
        // the response callbacks.
        mRefreshLayout.setRefreshing(false);
        //判断是否为历史记录
        String isThisMonth = "1";
        // History mode sends filter_vip=-1, otherwise 1. For example, page 3 in history mode ends
        // the URL with "&page=3&filter_vip=-1".
        if (mIsHistory) {
            isThisMonth = "-1";
        }

        String url = ApiUtils.getApiUserInfo("nickname|gender|inviter_user|inviter_money|inviter_num|inviter_son_num|inviter_log&created_in_action=page");
        url += "&page=" + mCurrentPage;

        url += "&filter_vip="+isThisMonth;

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                mProgressBar.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);

                // When showErrorCode reports an error, the page counter is rolled back; the list is
                // hidden and the empty view shown only if no rows are loaded yet.
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    buildData(response);
                } else {
                    if (mAdapter.getItemCount() == 0) {
                        mRefreshLayout.setVisibility(View.GONE);
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }
                    errorWhileLoadPage();
                }
                // Called on both the success path and the error-code path, so the load-more footer
                // is released either way.
                mRecyclerView.loadingComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mProgressBar.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);

                mRecyclerView.loadingComplete();
                // Unlike the error-code path, a network failure leaves the current visibility of
                // the list and the empty view unchanged.
                errorWhileLoadPage();
            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so every attempt uses the
        // same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void buildData(JSONObject response) {
        // fastjson parses the whole response into ApprenticeRepsonse, and only its inviter_user
        // list is used.
        List<Apprentice> data = JSON.parseObject(response.toString(), ApprenticeRepsonse.class).getInviter_user();

        // An empty or null page 1 swaps the list for the empty view. A null later page is ignored,
        // and an empty later page appends nothing.
        if (mCurrentPage == 1) {
            if (data == null || data.size() == 0) {
                mRefreshLayout.setVisibility(View.GONE);
                mViewEmpty.setVisibility(View.VISIBLE);
            } else {
                mRefreshLayout.setVisibility(View.VISIBLE);
                mViewEmpty.setVisibility(View.GONE);
                mAdapter.refresh(true, data);
            }
        } else if (data != null) {
            mAdapter.refresh(false, data);
        }

        LoadMoreRecyclerView.Status status;
        // No rows gives STATUS_NONE. Otherwise, a page that brought rows keeps load-more open, and
        // an empty or null page closes it.
        if (mAdapter.getItemCount() == 0) {
            status = LoadMoreRecyclerView.Status.STATUS_NONE;
        } else {
            status = data != null && data.size() > 0 ? LoadMoreRecyclerView.Status.STATUS_NORMAL : LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        }

        // Any total below 8 rows forces STATUS_NO_MORE_DATA, even overriding STATUS_NONE for zero
        // rows. For example, a first page of 6 rows shows no more data.
        if (mAdapter.getItemCount() < 8) {
            status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        }
        mRecyclerView.setStatus(status);
    }

    private void errorWhileLoadPage() {
        // Undoes the load-more increment so the same page is asked for again next time. For
        // example, going from page 2 to 3 fails, the counter returns to 2, and the next load-more
        // asks for 3 again. Page 1 is never lowered.
        if (mCurrentPage != 1)
            mCurrentPage--;
        // Sets the status back to normal so load-more can fire again while rows exist.
        if (mAdapter != null && mAdapter.getItemCount() > 0)
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
    }

    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.refreshlayout);
        mRecyclerView = (LoadMoreRecyclerView) mContentView.findViewById(R.id.recyclerview);
        mTvNoDataTip = (TextView) mContentView.findViewById(R.id.tv_no_data_tip);
        mViewEmpty = mContentView.findViewById(R.id.ll_no_apprentice);

        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progress_bar);

        View tvOnGetApprentice = mContentView.findViewById(R.id.tv_get_apprentice);
        tvOnGetApprentice.setOnClickListener(this);

        mRefreshLayout.setColorSchemeColors(0XFFFF4D81, 0XFFFFA940, 0XFF00FFFF, 0XFF0000FF);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes buildData take the replace path.
                mCurrentPage = 1;
                loadDataFromServer();
            }
        });
        mRefreshLayout.setEnabled(true);

        mAdapter = new VipApprenticeAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoaMoreListener(() -> {
            // Raised before the request; errorWhileLoadPage lowers it again if the load fails.
            mCurrentPage++;
            loadDataFromServer();
        });
        mRefreshLayout.setRefreshing(true);

        // Registering the fragment replaces the adapter's default homepage navigation with the
        // info dialog.
        mAdapter.setOnItemClickListener(this);
        loadDataFromServer();
        mTvNoDataTip.setText(String.format(getString(R.string.no_vip_apprentice),mLevelDesc));
    }

    @Override
    public void onItemClickListener(Apprentice apprentice) {
        // The dialog is shown before bindData fills it.
        ApprenticeUserInfoDialog dialog = new ApprenticeUserInfoDialog(getActivity(), R.style.CommonDialogStyle);
        dialog.show();
        dialog.bindData(true,apprentice);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
        }
    }

    private void gotoGetApprentice() {
        Intent intent = new Intent(getContext(), ApprenticeActivity.class);
        startActivity(intent);
    }
}
