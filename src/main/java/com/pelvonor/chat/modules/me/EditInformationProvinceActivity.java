package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.City;
import com.pelvonor.chat.modules.me.adapter.EditInfomationCityListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;

import org.json.JSONObject;

import java.util.List;

/**
 * 编辑信息-选择省份. The provinces are the entries of user/info city_list under key "0"; a pick
 * opens EditInformationCityActivity with that province's id as "province_code", and its result
 * (province and city) is handed back to the caller.
 */
public class EditInformationProvinceActivity extends BaseActivity implements View.OnClickListener {
    private static final int RC_CITY = 1;
    private final EditInfomationCityListAdapter adapter = new EditInfomationCityListAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_location_activity);
        ((TextView) findViewById(com.lihang.R.id.title)).setText("选择省份");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.location_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                City province = adapter.getItem(position);
                Intent intent = new Intent(EditInformationProvinceActivity.this, EditInformationCityActivity.class);
                intent.putExtra("province_code", province.getId());
                intent.putExtra("province", province.getName());
                startActivityForResult(intent, RC_CITY);
            }

            @Override
            public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
            }
        });
        initData();
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("city_list"), null, response -> {
            PopLoading.getInstance().hide(this);
            JSONObject cityList = response.optJSONObject("city_list");
            if (cityList == null || cityList.optJSONArray("0") == null) return;
            List<City> list = JSON.parseArray(cityList.optJSONArray("0").toString(), City.class);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }, error -> PopLoading.getInstance().hide(this));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CITY && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
