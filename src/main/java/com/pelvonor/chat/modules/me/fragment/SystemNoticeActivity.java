/*
 * Lists announcements from the anns API in a paged list with pull-to-refresh and pull-up loading.
 * onCreate builds the title bar and list once; onResume and onRefresh reset page to 1 and call
 * initData, while onLoadMore advances page and sets isPullUpRefresh so the reply is treated as an
 * append. A reply for page 1 replaces the adapter contents. An empty pull-up, a parse failure or a
 * network error rolls page back by one, never below 1. A PopLoading dialog covers only the first
 * request.
 */
package com.pelvonor.chat.modules.me.fragment;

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
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.me.adapter.SystemNoticeAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * Announcement list loaded by page. Every resume, including the first, reloads from the first
 * page.
 */
public class SystemNoticeActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private LRecyclerView systemNoticeRecyclerView;

    private SystemNoticeAdapter mSystemNoticeAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Rebuilt from each reply, so it holds only the announcements of the last page fetched.
     */
    private Announcement anns;
    private TitleBarLayout mTitleBarLayout;
    private int page = 1;
    /**
     * Loading row inside the footer, shown only while a page after the first is loading.
     */
    private LinearLayout mFooterView;
    private boolean isPullUpRefresh;
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initTitle();
    }

    private void initTitle() {
        mTitleBarLayout = (TitleBarLayout) findViewById(R.id.titlebarlayout);
        mTitleBarLayout.setBarTitle("系统公告");
        mTitleBarLayout.setOnBarClickListener(this);
        systemNoticeRecyclerView = (LRecyclerView) findViewById(R.id.lrv_system_notice);
        systemNoticeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSystemNoticeAdapter = new SystemNoticeAdapter(this);

        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) systemNoticeRecyclerView.getItemAnimator();
        // getItemAnimator can return null, so change animations are turned off only when an
        // animator is set.
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSystemNoticeAdapter);
        systemNoticeRecyclerView.setAdapter(mLRecyclerViewAdapter);
        systemNoticeRecyclerView.setHasFixedSize(true);

        // Inflated against the content view without attaching it, so the footer root gets layout
        // params from that parent before the adapter adds it below the list.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView = (LinearLayout) view.findViewById(R.id.ll_loading_view);

        mLRecyclerViewAdapter.addFooterView(view);

        systemNoticeRecyclerView.setOnRefreshListener(this);
        systemNoticeRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        initData();
    }

    private void initData() {
        // isFirstLoad is cleared right after this, so only the first call shows the dialog.
        if (isFirstLoad)
            PopLoading.getInstance().setText("加载中").show(this);
        isFirstLoad = false;

        if (page != 1)
            mFooterView.setVisibility(View.VISIBLE);

        // For example, page 2 requests "anns&page=2".
        String url = ApiUtils.getApiUserInfo("anns&page=" + page);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(SystemNoticeActivity.this);
                    anns = new Announcement();
                    // Reads the "anns" array from the reply; a missing key makes get throw, which
                    // lands in the catch below.
                    anns.setAnns(JSON.parseArray(response.get("anns").toString(), Announcement.AnnsBean.class));
                    // Clearing before the emptiness check means a refresh with no announcements
                    // leaves the list empty.
                    if (page == 1) {
                        mSystemNoticeAdapter.clear();
                    }
                    if (anns != null && anns.getAnns() != null && anns.getAnns().size() != 0) {
                        mSystemNoticeAdapter.addAll(anns.getAnns());

                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                    }

                    if (isPullUpRefresh) {
                        // Notifies only the appended range. E.g. 30 items after a page of 10 gives
                        // start 21 and count 10.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(mSystemNoticeAdapter.getItemCount() - anns.getAnns().size() + 1, anns.getAnns().size());
                        // An empty pull-up rolls the page back so the next pull-up retries it.
                        if (anns == null || anns.getAnns() == null || anns.getAnns().size() == 0) {
                            page--;
                        }
                    } else {
                        // Refreshes and page 1 loads redraw the whole list.
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    systemNoticeRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    // A parse failure ends the refresh, hides the footer loading row and rolls
                    // back any page after the first, as the error path does.
                    e.printStackTrace();
                    systemNoticeRecyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh = false;
                    if (page != 1)
                        page--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(SystemNoticeActivity.this);
                if (isFirstLoad) {
                    isFirstLoad = false;
                    //TODO 无网络处理
                }
                isPullUpRefresh = false;
                systemNoticeRecyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                if (page != 1)
                    page--;
            }
        });

        // 5000 ms initial timeout, with up to 3 retries after the first attempt.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Marks the request as an append, so the reply notifies only the newly added range.
        isPullUpRefresh = true;
        page++;
        initData();
    }
}
