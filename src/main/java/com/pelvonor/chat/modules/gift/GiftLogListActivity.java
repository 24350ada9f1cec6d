/*
 * Shows one user's received-gift log in a vertical list, loaded by a single request from onCreate.
 * Each answer replaces the adapter contents and shows or hides the empty-state view. Errors from
 * the server or the network are reported through MySingleton and leave the list as it was.
 */
package com.pelvonor.chat.modules.gift;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.adapter.GiftLogListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Gifts a user received (user/info gift_log_list). Extras: "uid" (empty for me) and "gender",
 * which the adapter reads to pick whose name each row shows.
 */
public class GiftLogListActivity extends BaseActivity {
    private GiftLogListAdapter mAdapter;
    private View mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_log_list_activity);
        TitleBarLayout titleBar = findViewById(R.id.titlebarlayout);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle(getString(R.string.gift_log_title));
        mTvEmpty = findViewById(R.id.tv_gift_log_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_gift_log);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GiftLogListAdapter(this);
        recyclerView.setAdapter(mAdapter);
        // Called last because the response callback uses both mAdapter and mTvEmpty.
        loadData();
    }

    private void loadData() {
        String uid = getIntent().getStringExtra("uid");
        // A null or empty uid adds no parameter; uid "42" gives "gift_log_list&uid=42".
        String url = ApiUtils.getApiUserInfo("gift_log_list" + (uid == null || uid.isEmpty() ? "" : "&uid=" + uid));
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (MySingleton.showErrorCode(this, response)) return;
            // A missing key falls back to "[]", which parses to an empty list; the null check
            // below still covers a null parse.
            List<GiftLogList.GiftLogListBean> list = JSON.parseArray(response.optString("gift_log_list", "[]"), GiftLogList.GiftLogListBean.class);
            // Clearing first keeps a repeated load from showing rows twice.
            mAdapter.clear();
            if (list != null) mAdapter.addAll(list);
            mTvEmpty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> MySingleton.showVolleyError(this, error));
        // 5000 ms timeout, one retry, backoff multiplier 1 so the timeout does not grow.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
