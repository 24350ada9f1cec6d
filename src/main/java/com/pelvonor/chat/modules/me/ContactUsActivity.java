/*
 * Lists the user's support tickets page by page, with pull-down refresh, load-more at the end of
 * the list, a service-hours line from the server and a button to ask a new question. Refresh and
 * load-more both set mPageIndex and call requestData. Its callbacks fill the list, set the
 * load-more status and the tip and empty views, and roll the page back on failure. Asking a
 * question checks the listed permissions and opens AddQuestionActivity with request code 100, and
 * a successful return reloads page 1.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.ContactUpListAdapter;
import com.pelvonor.chat.modules.me.model.ContactUsQuestion;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private ContactUpListAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mTvTip;
    private ImageView mIvEmptyHolder;
    /**
     * 1-based page sent with each request; resetPageIndexWhileError keeps it at 1 or more.
     */
    private int mPageIndex = 1;
    private View mViewServiceTimeContainer;
    private TextView mTvServiceTime;
    /**
     * Permissions checked in onClick before the question screen is opened.
     */
    private String[] permissionMustNeedManifest = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_activity);
        initView();
    }

    private void initView() {
        mViewServiceTimeContainer = findViewById(R.id.ll_service_time_container);
        mTvServiceTime = (TextView) findViewById(R.id.tv_service_time);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle(R.string.work_order);
        mRefreshLayout = findViewById(R.id.refreshview);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactUpListAdapter(this, new ArrayList<ContactUsQuestion>());
        mRecyclerView.setAdapter(mAdapter);
        mProgressBar = findViewById(R.id.progressbar);
        mTvTip = findViewById(R.id.tv_tip);
        mIvEmptyHolder = findViewById(R.id.iv_empty_holder);
        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            // The status is reset before a refresh so the footer starts from no state while page 1
            // loads.
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            requestData();
        });
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            requestData();
        });

        findViewById(R.id.tv_ask).setOnClickListener(this);
        requestData();
    }

    private void requestData() {
        // Old tips and the empty image are hidden before each request; the callbacks show them
        // again only when needed.
        mTvTip.setVisibility(View.GONE);
        mIvEmptyHolder.setVisibility(View.GONE);
        String url = ApiUtils.getApiTicketList("&page=" + mPageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            // Both callbacks hide the progress bar, the popup loader and the refresh spinner, so
            // no indicator outlives the request.
            PopLoading.getInstance().hide(this);
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
            LoadMoreRecyclerView.Status nowStatus;
            if (!MySingleton.showErrorCode(ContactUsActivity.this, response)) {
                // The list and the service time come from the list and time keys; optString gives
                // an empty string when a key is absent.
                List<ContactUsQuestion> mList = JSON.parseArray(response.optString("list"), ContactUsQuestion.class);
                String serverTime = response.optString("time");
                //服务时间
                if (TextUtils.isEmpty(serverTime)) {
                    mViewServiceTimeContainer.setVisibility(View.GONE);
                } else {
                    mViewServiceTimeContainer.setVisibility(View.VISIBLE);
                    mTvServiceTime.setText(serverTime);
                }
                //列表数据
                if ((mList == null) || (mList.size() == 0)) {
                    nowStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    if (mPageIndex == 1) {
                        mRefreshLayout.setVisibility(View.GONE);
                        showEmpty();
                    }
                } else {
                    // The first argument tells the adapter whether this response is page 1.
                    mAdapter.refresh(mPageIndex == 1, mList);
                    if (mPageIndex == 1) {
                        // A first page of fewer than 10 means there is no more to load, so 7
                        // tickets give STATUS_NO_MORE_DATA; later pages with any rows always keep
                        // load-more on.
                        if (mList.size() < 10) {
                            nowStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        } else {
                            nowStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        }
                    } else {
                        nowStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                }
            } else {
                // A server error shows a tip only when no tickets are on screen; otherwise the
                // list stays as it was.
                if (mAdapter.getItemCount() == 0) {
                    mTvTip.setVisibility(View.VISIBLE);
                    mTvTip.setText("哎呀，出错了，请重新进来");
                }
                nowStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                resetPageIndexWhileError();
            }

            mRecyclerView.setStatus(nowStatus);
            mRecyclerView.loadingComplete();
        }, error -> {
            // On a network error the page is rolled back first, so a retry asks for the same page.
            resetPageIndexWhileError();
            mRefreshLayout.setRefreshing(false);
            if (mAdapter.getItemCount() == 0) {
                mTvTip.setText("无法连接网络，或则服务器出错了");
                mTvTip.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
            }
            MySingleton.showVolleyError(this, error);
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(this);
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            mRecyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Steps back only above 1: a failed page 3 returns to 2, and a failed page 1 stays 1.
     */
    private void resetPageIndexWhileError() {
        if (mPageIndex > 1) {
            mPageIndex--;
        }
    }

    private void showEmpty() {
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText("有问题可以提问寻求帮助哦~");
        mIvEmptyHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ask:
                // permissionCheck gets the permissions, request code 8 and a callback that opens
                // the question screen; when it returns true, the screen is opened here at once.
                if (permissionCheck(permissionMustNeedManifest, 8, () -> startActivityForResult(new Intent(this, AddQuestionActivity.class), 100))) {
                    startActivityForResult(new Intent(this, AddQuestionActivity.class), 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the question screen (code 100) reloads; the spinner is
        // turned on here because this reload does not start from a pull.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            mPageIndex = 1;
            mRefreshLayout.setRefreshing(true);
            requestData();
        }
    }
}
