/*
 * Shows the cities of one province in a list and returns the city the user taps to the screen that
 * started it. The province code arrives as an int extra and becomes the key into the "city_list"
 * object of the server response. The list is fetched once, on the first window focus gain, through
 * the shared Volley queue. The parsed cities go into the adapter. A row tap sends back the
 * incoming "province" extra plus that row's name as an OK result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.City;
import com.pelvonor.chat.modules.me.adapter.EditInfomationCityListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInformationCityActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Gates initData so the fetch runs on the first focus gain only; it is cleared right after, so
     * later focus changes do not refetch.
     */
    private boolean needRefresh = true;

    private EditInfomationCityListAdapter adapter = new EditInfomationCityListAdapter(this);
    /**
     * Key used in initData to pick this province's array out of the "city_list" object.
     */
    String province_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_location_activity);
        // The int extra is turned into its decimal text, e.g. 44 becomes "44"; a missing extra
        // gives "0".
        province_code = getIntent().getIntExtra("province_code", 0) + "";
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    private void initView() {
        TextView title = findViewById(com.lihang.R.id.title);
        title.setText("选择城市");
        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.location_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The cast relies on the RecyclerView's item animator being a SimpleItemAnimator; turning
        // change animations off redraws changed rows without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener( new OnItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh , int position) {
                // The result carries the "province" value this screen was started with, unchanged,
                // and the tapped city's name, both as strings.
                Intent intent = new Intent(EditInformationCityActivity.this, EditInformationProvinceActivity.class);
                Bundle bundle = new Bundle();
                String province = getIntent().getStringExtra("province");
                bundle.putString("province" , province );
                bundle.putString("city" , adapter.getItem(position).getName() );
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLongItemClick(RecyclerView.ViewHolder vh , int position) {
            }
        } );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only refreshes the list; the adapter must already hold the new data from adapter.setData.
     */
    private void setData() {
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        // The loading popup is hidden in both the success and the error listener.
        PopLoading.getInstance().setText("加载中").show(this);
        String url = ApiUtils.getApiUserInfo("city_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(EditInformationCityActivity.this);
                    JSONObject jsonObject = response.getJSONObject("city_list");
                    // getJSONArray throws JSONException when the province key is absent; the catch
                    // below then leaves the list empty, with the popup already hidden.
                    JSONArray jsonArray = jsonObject.getJSONArray(province_code);
                    String json = jsonArray.toString();
                    List<City> list = JSON.parseArray(json,City.class);
                    adapter.setData(list);
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditInformationCityActivity.this);
            }
        });
        // Volley waits 5000 ms per attempt and retries up to 3 times; with a multiplier of 1.0
        // each retry adds the current timeout, so the waits are 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
