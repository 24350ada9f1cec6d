/*
 * Shows one support ticket's message thread, paged the same way as the ticket list, and lets the
 * user reply through a panel fragment placed in fl_reply_container. The ticket id comes from the
 * intent's id extra and is sent with every request together with mPageIndex. The reply panel opens
 * from the reply button after a permission check and receives forwarded activity results while
 * attached. It is removed on back, or when replySucceed is called, which also reloads page 1.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.ContactUsDetailAdapter;
import com.pelvonor.chat.modules.me.fragment.ContactUsReplayFragment;
import com.pelvonor.chat.modules.me.model.ContactUsQuestionDetail;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ContactUsDetailActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout mTitleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private ContactUsDetailAdapter mAdapter;
    private ProgressBar mProgressBar;
    private int mPageIndex = 1;
    /**
     * Ticket id from the intent; if the extra is absent it is null, and string concatenation puts
     * the text null in the title and the URL.
     */
    private String mId;
    /**
     * The reply panel most recently added; showReplyView, onActivityResult and onBackPressed check
     * isAdded before using it.
     */
    private ContactUsReplayFragment mReplayFragment;
    private String[] permissionMustNeedManifest = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_detail);
        mId = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarTitle("工单"+mId);
        mRefreshLayout = findViewById(R.id.refreshview);
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactUsDetailAdapter(this, new ArrayList<ContactUsQuestionDetail>());
        mRecyclerView.setAdapter(mAdapter);
        mProgressBar = findViewById(R.id.progressbar);
        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            requestData();
        });
        mRecyclerView.setOnLoaMoreListener(() -> {
            mPageIndex++;
            requestData();
        });

        findViewById(R.id.tv_reply).setOnClickListener(this);
        requestData();
    }

    private void requestData() {
        // Both the id and the page go in the query, so id 42 on page 2 gives &id=42&page=2.
        String url = ApiUtils.getApiTicketDetail("&id=" + mId + "&page=" + mPageIndex);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
            LoadMoreRecyclerView.Status nowStatus;
            if (!MySingleton.showErrorCode(ContactUsDetailActivity.this, response)) {
                List<ContactUsQuestionDetail> mList = JSON.parseArray(response.optString("list"), ContactUsQuestionDetail.class);
                //列表数据
                if ((mList == null) || (mList.size() == 0)) {
                    nowStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                } else {
                    mAdapter.refresh(mPageIndex == 1, mList);
                    if (mPageIndex == 1) {
                        // Thread pages use a threshold of 8: a first page of 5 messages gives
                        // STATUS_NO_MORE_DATA, and one of 8 keeps load-more on.
                        if (mList.size() < 8) {
                            nowStatus = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                        } else {
                            nowStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                        }
                    } else {
                        nowStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                    }
                }
            } else {
                // A server error code keeps load-more enabled and rolls the page back; unlike the
                // ticket list, no tip is shown.
                nowStatus = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                resetPageIndexWhileError();
            }

            mRecyclerView.setStatus(nowStatus);
            mRecyclerView.loadingComplete();
        }, error -> {
            // A network error clears the indicators and keeps load-more on, so a later scroll
            // retries the rolled-back page.
            error.printStackTrace();
            MySingleton.showVolleyError(this, error);
            mRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            resetPageIndexWhileError();
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            mRecyclerView.loadingComplete();
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Never goes below 1, so a failed first page is simply reloaded as page 1.
     */
    private void resetPageIndexWhileError() {
        if (mPageIndex > 1) {
            mPageIndex--;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reply:
                // The panel opens here when permissionCheck returns true; the callback passed with
                // request code 8 also opens it.
                if (permissionCheck(permissionMustNeedManifest, 8, () -> {
                    showReplyView();
                })) {
                    showReplyView();
                }
                break;
        }
    }

    /**
     * Returns early while the panel is attached, so repeated taps never add a second copy.
     */
    private void showReplyView() {
        if (mReplayFragment != null && mReplayFragment.isAdded()) {
            return;
        }
        mReplayFragment = ContactUsReplayFragment.newInstance(mId);
        // A new instance is added only while no panel is attached, and mReplayFragment points to
        // it. commitNowAllowingStateLoss commits at once, even after the state is saved, and the
        // change may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_reply_container, mReplayFragment).commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the reply panel while it is attached; a code 100 result with RESULT_OK
        // also shows a toast here.
        if (mReplayFragment != null && mReplayFragment.isAdded()) {
            mReplayFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ToastUtils.getInstance().showToast("回复成功返回");
        }
    }

    /**
     * Reloads the thread from page 1 with the spinner shown and removes the reply panel;
     * commitAllowingStateLoss lets the removal run even after state is saved.
     */
    public void replySucceed() {
        mPageIndex = 1;
        mRefreshLayout.setRefreshing(true);
        requestData();
        getSupportFragmentManager().beginTransaction().remove(mReplayFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back closes an attached reply panel first, and leaves the screen only when none is
        // attached.
        if (mReplayFragment != null && mReplayFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mReplayFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }
}
