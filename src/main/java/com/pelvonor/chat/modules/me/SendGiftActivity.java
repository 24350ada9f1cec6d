/*
 * Lets the user pick a gift from a server-supplied list and saves it as a user setting, keyed by
 * the channel string passed in the "gift" extra. The grid starts empty; `requireData` loads the
 * gift list for that channel and hands it to the adapter. Tapping an item calls
 * `updateUserSelectGift`, which sends uid, key and gift id to the user-set API. On success it
 * finishes with RESULT_OK, attaching the gift's name and id only when the channel is the phone
 * channel.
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
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftSendList;
import com.pelvonor.chat.modules.me.adapter.EditInformationGiftAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendGiftActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SendGiftActivity.class.getSimpleName();
    /**
     * Channel value compared with the "gift" extra. On a match, the chosen gift is returned in the
     * result data.
     */
    public static final String SEND_GIFT_CHANNEL_PHONE = "phone_gift";
    public static final String SEND_GIFT_CHANNEL_GIFT_ID = "gift_id";
    /**
     * Extra key that carries the channel. It is sent as `created_from` when loading and as `key`
     * when saving.
     */
    public static final String SEND_GIFT_CHANNEL_GIFT = "gift";

    private EditInformationGiftAdapter mGiftAdapter;
    private GridView mGiftGridView;
    /**
     * Starts empty and is replaced by the server list. Item clicks index into whatever list this
     * field holds at that moment.
     */
    private List<GiftSendList.GiftItem> giftAllList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        initView();
        initData();
    }

    private void initView() {
        mGiftGridView = (GridView) findViewById(R.id.edit_information_gift_gridview);
    }

    private void initData() {
        // The title view id comes from `com.lihang.R` rather than the app's own R class.
        TextView title = (TextView) findViewById(com.lihang.R.id.title);
        title.setText(getResources().getString(R.string.edit_information_send_gift));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        mGiftAdapter = new EditInformationGiftAdapter(this, giftAllList);
        mGiftGridView.setAdapter(mGiftAdapter);
        mGiftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateUserSelectGift(giftAllList.get(position));
            }
        });

        requireData();
    }

    private void requireData() {
        // Without the "gift" extra no request is made, and the grid stays empty.
        if (getIntent() == null || getIntent().getStringExtra(SEND_GIFT_CHANNEL_GIFT) == null) {
            return;
        }
        String url = ApiUtils.getApiUserInfo(GiftSendList.REQUEST_GIFT_CODE + "&created_from=" + getIntent().getStringExtra(SEND_GIFT_CHANNEL_GIFT));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GiftSendList giftList = JSON.parseObject(response.toString(), GiftSendList.class);
                    // The old list is cleared before the field is pointed at the parsed list. When
                    // the response has no gifts, the method returns before touching the adapter.
                    giftAllList.clear();
                    giftAllList = giftList.getGift_list();
                    if (giftAllList == null || giftAllList.size() == 0) {
                        return;
                    }
                    // Passes the new list to the adapter and then redraws the grid.
                    mGiftAdapter.updateGiftListData(giftAllList);
                    mGiftAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "---------requireData-----volleyError:" + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private void updateUserSelectGift(GiftSendList.GiftItem gift) {
        if (gift == null) {
            Log.e(TAG, "------updateUserSelectGift-----gift == null");
            return;
        }
        // Saves the setting with the current user id, the channel as key, and the tapped gift's id
        // as value.
        String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + getIntent().getStringExtra(SEND_GIFT_CHANNEL_GIFT) + "&value=" + gift.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Continues only when `MySingleton.showErrorCode` returns false for the
                    // response; otherwise nothing else happens here.
                    if (!MySingleton.showErrorCode(SendGiftActivity.this, result)) {
                        ToastUtils.getInstance().showToast(SendGiftActivity.this, getString(R.string.set_success));
                        Intent intent = null;
                        // For the phone channel, the result carries the gift name under "gift" and
                        // the id under "gift_id". Any other channel finishes with null result
                        // data.
                        if (getIntent().getStringExtra(SEND_GIFT_CHANNEL_GIFT).equals(SEND_GIFT_CHANNEL_PHONE)) {
                            intent = new Intent(SendGiftActivity.this, EditInformationPhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("gift", gift.getName());
                            bundle.putInt("gift_id", gift.getId());
                            intent.putExtras(bundle);
                        }
                        // The caller receives RESULT_OK together with this intent's extras.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "---------requireData-----volleyError:" + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
