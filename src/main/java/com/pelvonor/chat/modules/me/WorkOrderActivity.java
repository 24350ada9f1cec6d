package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.adapter.QueriesAdapter;
import com.pelvonor.chat.modules.me.model.WorkOrderData;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

/**
 * Customer service: common questions (help/list), each opening its page, and my tickets.
 */
public class WorkOrderActivity extends BaseActivity {
    private QueriesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order);
        TitleBarLayout titleBar = findViewById(R.id.titlebar);
        titleBar.setBarTitle(R.string.work_order);
        titleBar.setOnBarClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new QueriesAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.tv_my_tickets).setOnClickListener(v -> startActivity(new Intent(this, ContactUsActivity.class)));
        requestData();
    }

    private void requestData() {
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getWorkOrderIssue(), null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                WorkOrderData data = JSON.parseObject(response.toString(), WorkOrderData.class);
                if (data != null && data.getList() != null) {
                    mAdapter.refresh(data.getList());
                }
            }
        }, error -> MySingleton.showVolleyError(this, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
