/*
 * Shows the user's current chat price and a list of HTML description lines, and lets the user pick
 * a new price in a bottom sheet. initView builds the list with an empty adapter and calls request.
 * request loads three user-info fields into the user field and fills the views through setupData.
 * Tapping the current-price row opens the sheet with the server's price list, or with four local
 * options when that list is null or empty. The sheet reports back through onUpdatePriceSuccess,
 * which stores the returned list and shows the chosen price.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VideoPrice;
import com.pelvonor.chat.modules.me.dialog.PriceSelecteBottomSheetFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频价格管理
 */
public class VideoPriceSettingActivity extends BaseActivity implements View.OnClickListener, PriceSelecteBottomSheetFragment.OnPriceDialogListener {
    private TitleBarLayout mTitleBar;
    private RecyclerView mRecyclerView;
    private VideoPriceSettingInfoAdapter mAdapter;
    private TextView mTvCurrentPrice;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_price_setting);
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("详情");
        mTitleBar.setOnBarClickListener(this);
        mRecyclerView = findViewById(R.id.recyclerview);
        // Starts with a mutable empty list because refresh clears and refills this same list
        // instead of replacing it.
        mAdapter = new VideoPriceSettingInfoAdapter(this, new ArrayList<String>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.ll_current_price).setOnClickListener(this);
        mTvCurrentPrice = findViewById(R.id.tv_current_price);
        mProgressBar = findViewById(R.id.progress_bar);
        // Called last, after mProgressBar has been assigned, because request shows it straight
        // away.
        request();
    }

    private void setupData() {
        // Runs only after the response parsed into user, so the three fields come from that
        // response.
        mTvCurrentPrice.setText(user.getCurrent_price());
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.refresh(user.getChat_price_desc());
    }

    private void request() {
        // The pipe-separated names select which user fields the server returns.
        String url = ApiUtils.getApiUserInfo("chat_price_list|chat_price_desc|current_price");
        mProgressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (JSONObject response) -> {
            mProgressBar.setVisibility(View.GONE);
            try {
                // The whole response replaces user. A parse or setupData exception is printed, and
                // the views keep their previous content. The progress bar is hidden first on both
                // paths.
                user = JSON.parseObject(response.toString(), User.class);
                setupData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (VolleyError error) -> {
            mProgressBar.setVisibility(View.GONE);
            error.printStackTrace();
        });
        // 5 s timeout, up to 3 retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_current_price:
                showPriceSeletedDialog();
                break;
            default:
                break;
        }
    }

    private void showPriceSeletedDialog() {
        PriceSelecteBottomSheetFragment priceSelecteBottomSheetFragment = new PriceSelecteBottomSheetFragment();
        // Falls back to getTemp's four local options when the server list is null or empty.
        if (user.getChat_price_list() == null || user.getChat_price_list().size() == 0) {
            priceSelecteBottomSheetFragment.setData("聊价", true, getTemp());
        }else {
            priceSelecteBottomSheetFragment.setData("聊价", true, user.getChat_price_list());
        }
        priceSelecteBottomSheetFragment.setOnPriceDialogListener(this);
        priceSelecteBottomSheetFragment.show(getSupportFragmentManager(), "video_price");
    }

    /**
     * Builds four options; only the first has is_select 1.
     */
    private List<VideoPrice> getTemp() {
        List<VideoPrice> chat_price_list = new ArrayList<>();
        VideoPrice v = new VideoPrice();
        v.setIs_select(1);
        v.setPrice_detail("1200金币/分钟");
        chat_price_list.add(v);
        VideoPrice v2 = new VideoPrice();
        v2.setIs_select(0);
        v2.setPrice_detail("2400金币/分钟");
        chat_price_list.add(v2);
        VideoPrice v3 = new VideoPrice();
        v3.setIs_select(0);
        v3.setPrice_detail("3600金币/分钟");
        chat_price_list.add(v3);
        VideoPrice v4 = new VideoPrice();
        v4.setIs_select(0);
        v4.setPrice_detail("7200金币/分钟");
        chat_price_list.add(v4);
        return chat_price_list;
    }

    @Override
    public void onUpdatePriceSuccess(VideoPrice videoPriceList, List<VideoPrice> chatPriceList) {
        user.setChat_price_list(chatPriceList);
        mTvCurrentPrice.setText(videoPriceList.getPrice_detail());
    }


    class VideoPriceSettingInfoAdapter extends RecyclerView.Adapter<VideoPriceSettingInfoAdapter.InfoHolder> {

        private List<String> mData;
        private LayoutInflater mInflater;

        public VideoPriceSettingInfoAdapter(Context context, List<String> data) {
            this.mData = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_video_price_setting_info, parent, false);
            return new InfoHolder(view);
        }

        @Override
        public void onBindViewHolder(InfoHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            // Each string is parsed as HTML, so tags in the descriptions render as styled text.
            // The inflated item root is used directly as the TextView.
            tv.setText(Html.fromHtml(mData.get(position)));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class InfoHolder extends RecyclerView.ViewHolder {

            public InfoHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Clears, then copies in the new strings; null leaves the list empty. notifyDataSetChanged
         * redraws every row.
         */
        public void refresh(List<String> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

    }
}
