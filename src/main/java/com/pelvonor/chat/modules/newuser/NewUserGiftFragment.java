/*
 * Shows the new-user first-payment gift pack and opens payment when a pack is chosen. One Volley
 * request fetches user info with the first_pay_gift, pay_type_list and pay_config parts, and the
 * whole response is kept as mUser. The gift part becomes a header row, item rows and a rule row
 * for NewUserGiftBagAdapter, and its background image fills the pink backdrop. EventBus is
 * registered only between onResume and onPause; while it is, a FirstPayEvent builds a PayDialog
 * from the pay types and config of the last response.
 */
package com.pelvonor.chat.modules.newuser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.FirstPayEvent;
import com.pelvonor.chat.modules.newuser.adapter.NewUserGiftBagAdapter;
import com.pelvonor.chat.modules.newuser.model.GiftBagModel;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 新用户首冲礼包界面
 */
public class NewUserGiftFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private RecyclerView mRecylerView;
    private NewUserGiftBagAdapter mAdapter;
    private ImageView mViewPinkBackground;


    /**
     * Stays true until the first success callback runs, so the onResume that follows creation does
     * not repeat the request setupView already sent. A network error leaves it true.
     */
    private boolean mIsFirstShow = true;

    private User mUser;

    private int mTotalScrolled;

    public static NewUserGiftFragment newInstance() {
        return new NewUserGiftFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, and a reused view is detached from
        // its old parent first because a view can have only one parent. setupView and the first
        // request run only on first inflation.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_newuser_gift, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null)
                parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupView() {
        mViewPinkBackground = mContentView.findViewById(R.id.iv_bg);
        mRecylerView = mContentView.findViewById(R.id.recyclerview);
        // Vertical scrolling is turned off, so the list does not scroll on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecylerView.setLayoutManager(layoutManager);
        mAdapter = new NewUserGiftBagAdapter(getContext(), new ArrayList<>());
        mRecylerView.setAdapter(mAdapter);




        requestData();


    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Moves the backdrop up by the scrolled distance, e.g. 120 px scrolled gives translationY
     * -120.
     */
    private void translateBackground(int totalScrolled) {
        if (mViewPinkBackground == null) {
            return;
        }
        mViewPinkBackground.setTranslationY(-totalScrolled);
    }

    private void requestData() {
        String url = ApiUtils.getApiUserInfo("first_pay_gift|pay_type_list|pay_config");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    mUser = JSON.parseObject(response.toString(), User.class);
                    JSONObject firstGiftOb = response.optJSONObject("first_pay_gift");
                    setData(firstGiftOb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsFirstShow = false;
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Builds the rows in a fixed order: a type 1 header with the background, a type 3 row for each
     * item, then one type 2 rule row if any rules exist. ob must be non-null and hold "item" and
     * "rule" arrays.
     */
    private void setData(JSONObject ob) {
        List<GiftBagModel> data = new ArrayList<>();

        GiftBagModel header = new GiftBagModel(1);
        header.setBackground(ob.optString("background"));
        data.add(header);

        // Only a completed load changes anything, by putting the bitmap into the backdrop; a
        // failed load leaves the backdrop as it was.
        OtherUtils.loadImage(getContext(), OtherUtils.getFileUrl(ob.optString("background")), null, new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mViewPinkBackground.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        List<GiftBagModel> bags = JSON.parseArray(ob.optJSONArray("item").toString(), GiftBagModel.class);
        if (data.size() > 0) {
            for (GiftBagModel bag : bags) {
                bag.setType(3);
            }
            data.addAll(bags);
        }

        // Rules are joined with HTML breaks between them, e.g. ["a", "b"] becomes "a<br /><br
        // />b", with nothing after the last rule.
        List<String> rules = JSON.parseArray(ob.optJSONArray("rule").toString(), String.class);
        if (rules != null && rules.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rules.size(); i++) {
                sb.append(rules.get(i));
                if (i != rules.size() - 1) {
                    sb.append("<br /><br />");
                }
            }

            GiftBagModel rule = new GiftBagModel(2);
            rule.setRule(sb.toString());
            data.add(rule);
        }

        mAdapter.refresh(data);
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (!mIsFirstShow) {
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs mUser from an earlier response for the pay types and config. The event price must be
     * an integer string, and the quantity is fixed at 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstBuyClickEvent(FirstPayEvent firstPayEvent) {
        //显示支付方式
        new PayDialog.Builder()
                .payTypeList(mUser.getPay_type_list())
                .act(getActivity())
                .number(1)
                .price(Integer.parseInt(firstPayEvent.price))
                .category(firstPayEvent.category)
                .goodsId(firstPayEvent.id)
                .payConfig(mUser.getPay_config())
                .build()
                .show();
    }

}
