/*
 * Shows a ranking list fetched from the server, with an optional HTML intro above it. onCreate
 * builds the title bar, list and swipe refresh, then loads at once with the spinner showing. Each
 * pull calls initData again, which replaces the list on success and shows the empty view when
 * there are no rows.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.modules.me.adapter.DiamondRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

/**
 * The diamond ranking (rank/diamond); the top five claim their prize from their row.
 */
public class DiamondRankActivity extends BaseActivity {
    private DiamondRankAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mTvIntro;
    private View mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_rank);
        TitleBarLayout titleBar = findViewById(R.id.titlebar);
        titleBar.setBarTitle(R.string.diamond_rank_title);
        // The activity itself handles the title bar's clicks.
        titleBar.setOnBarClickListener(this);
        mTvIntro = findViewById(R.id.tv_intro);
        mEmpty = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DiamondRankAdapter(this);
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.refreshview);
        // Each pull re-fetches the whole list; there is no paging.
        mRefreshLayout.setOnRefreshListener(this::initData);
        // The first load doesn't come from a pull, so the spinner is switched on by hand.
        mRefreshLayout.setRefreshing(true);
        initData();
    }

    public void initData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRankDiamond(), null, response -> {
            // The spinner is stopped in both callbacks, so a failed request doesn't leave it
            // turning.
            mRefreshLayout.setRefreshing(false);
            // When showErrorCode reports true, the current rows and intro stay as they were.
            if (!MySingleton.showErrorCode(this, response)) {
                DiamondRankList data = JSON.parseObject(response.toString(), DiamondRankList.class);
                // clear runs before the null checks, so a response without a list empties the
                // screen instead of keeping old rows.
                mAdapter.clear();
                if (data != null && data.getList() != null) {
                    mAdapter.addAll(data.getList());
                }
                mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // The intro is hidden when it is null or empty, and it is also hidden when the
                // whole response failed to parse.
                boolean hasIntro = data != null && !TextUtils.isEmpty(data.getIntro());
                mTvIntro.setVisibility(hasIntro ? View.VISIBLE : View.GONE);
                if (hasIntro) {
                    mTvIntro.setText(Html.fromHtml(data.getIntro()));
                }
            }
        }, error -> {
            mRefreshLayout.setRefreshing(false);
            MySingleton.showVolleyError(this, error);
        });
        // 5000 ms timeout with 3 retries, each at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
