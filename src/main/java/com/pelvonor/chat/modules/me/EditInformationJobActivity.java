/*
 * Shows a grid of job options fetched from the server and returns the name of the tapped one to
 * the caller. The fetch waits until the window first gains focus, and needRefresh makes it run
 * only once. The response is parsed into the user field, and setData gives that object's job list
 * to the adapter. Tapping an item puts its name under "job" in a RESULT_OK result and finishes,
 * while the back button finishes with no result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.EditInfomationJobListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class EditInformationJobActivity extends BaseActivity implements View.OnClickListener {

    private GridView listView;
    /**
     * Created with the activity and bound in initView. The grid shows nothing until setData
     * supplies the list.
     */
    private EditInfomationJobListAdapter adapter = new EditInfomationJobListAdapter(this);
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_job_activity);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // needRefresh is cleared after the first load, so later focus gains do not fetch the list
        // again.
        if (needRefresh && hasFocus){
            initData();
            needRefresh = false;
        }

    }

    private void initView() {
        TextView title = findViewById(com.lihang.R.id.title);
        title.setText("职业");
        findViewById(R.id.backBtn).setOnClickListener(this);
        // The top-bar right button is hidden because tapping a job already returns the result.
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        listView = (GridView) findViewById(R.id.job_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EditInformationJobActivity.this, EditInformationActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the adapter directly, so the name comes from the list order
                // that setData supplied.
                bundle.putString("job", adapter.getItem(position).getName());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private void setData() {
        adapter.setData(user.getJob_list());
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        // Requests the job_list field of the user info. The response is parsed as a User.
        final String api = ApiUtils.getApiUserInfo("job_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The popup is hidden before parsing, so it closes even if parsing throws. A
                    // parse failure is only printed, and the grid stays as it was.
                    PopLoading.getInstance().hide(EditInformationJobActivity.this);
                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the popup is closed, and the grid stays without data.
                PopLoading.getInstance().hide(EditInformationJobActivity.this);
            }
        });
        // Volley retry policy: a 5000 ms timeout and up to 3 retries. The backoff multiplier of
        // 1.0 keeps every attempt at 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
