/*
 * Loads the offered backgrounds once into a three-column grid and shows the empty-state view when
 * none come back. The activity only loads and displays them. Choosing, saving and setting the
 * result all happen in HomepageConverAdapter, and HomepageActivity reloads only if the result is
 * RESULT_OK.
 */
package com.pelvonor.chat.modules.homepage;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.homepage.adapter.HomepageConverAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Picks my profile cover from the backgrounds the server offers (user/info background_list). A
 * pick is saved by the adapter, which then returns it under "bg".
 */
public class HomepageConverActivity extends BaseActivity {
    private HomepageConverAdapter mAdapter;
    private View mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_conver_activity);
        TitleBarLayout titleBar = findViewById(R.id.titlebarlayout);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle(getString(R.string.homepage_conver_title));
        mTvEmpty = findViewById(R.id.tv_conver_empty);
        RecyclerView recyclerView = findViewById(R.id.rv_conver);
        // Three covers per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new HomepageConverAdapter(this);
        recyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        // No uid is sent with this request, unlike the profile request.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("background_list"), null, response -> {
            if (MySingleton.showErrorCode(this, response)) return;
            // A missing key falls back to "[]", giving an empty list and the empty view; the null
            // check covers a null parse.
            List<Image> list = JSON.parseArray(response.optString("background_list", "[]"), Image.class);
            // Clearing before adding keeps a repeated load from doubling the grid.
            mAdapter.clear();
            if (list != null) mAdapter.addAll(list);
            mTvEmpty.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> MySingleton.showVolleyError(this, error));
        // 5000 ms timeout, one retry, and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
