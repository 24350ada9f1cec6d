/*
 * Shows a bottom-sheet payment picker, lets the user choose a payment type and accept the payment
 * agreement, and then hands the order to a WeChat or Alipay helper. The Builder fills the dialog's
 * fields before any view exists. If the type list or pay config was not supplied, onStart loads
 * both from the server and refreshes the grid adapter. When the pay button is pressed, the
 * adapter's selected position picks the PayTypeListBean. That choice, together with the price,
 * config id and goods fields, goes to the helper that matches the bean's code.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adpater.PayTypeAdapter;
import com.pelvonor.chat.modules.me.fragment.ScrollGrideView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Null until supplied by the Builder or loaded by requestPayInfo; doPay reads it by the
     * adapter's selected position, so it must stay in step with the list the adapter shows.
     */
    private List<PayTypeListBean> mPayTypeList;
    private String mCategory;
    /**
     * Null or empty means a top-up, which uses startPay with a count of 1; any other value makes
     * doPay call buy with category, goods id and mNumber.
     */
    private String mGoodsId;
    private PayConfig mPayConfig;
    private int mPrice;
    private int mNumber;

    /**
     * Set to true in the constructor and flipped by changeUpdate; it mirrors the check icon and
     * decides whether the pay button is enabled.
     */
    private boolean isAgree;

    private TextView tvOkToPay;
    private ImageView ivAgreement;
    private ScrollGrideView gvPayType;
    private PayTypeAdapter payTypeAdapter;
    private Activity mAct;

    /**
     * Every setter is optional: unset ints stay 0 and unset references stay null. build() passes
     * act both as the dialog's Context and as the Activity used for loading popups and payment
     * helpers, so act must be set before build().
     */
    public static final class Builder {
        List<PayTypeListBean> payTypeList;
        String category;
        String goodsId;
        PayConfig payConfig;
        int price;
        int number;
        private Activity act;

        public Builder() {
        }

        public PayDialog build() {
            return new PayDialog(act, this);
        }

        public Builder payTypeList(List<PayTypeListBean> payTypeList) {
            this.payTypeList = payTypeList;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder goodsId(String goodsId) {
            this.goodsId = goodsId;
            return this;
        }

        public Builder payConfig(PayConfig payConfig) {
            this.payConfig = payConfig;
            return this;
        }

        public Builder price(int price) {
            this.price = price;
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public Builder act(Activity act) {
            this.act = act;
            return this;
        }
    }

    /**
     * setupData has to run before the adapter is made, because the adapter is built from
     * mPayTypeList; if that list is null the grid starts with an empty list, which requestPayInfo
     * later refreshes.
     */
    public PayDialog(Context context, PayDialog.Builder builder) {
        super(context);

        setupData(builder);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_type, null);

        setContentView(view);

        isAgree = true;
        tvOkToPay = view.findViewById(R.id.tv_ok_to_pay);
        ivAgreement = view.findViewById(R.id.iv_user_agreement_check_status);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.ll_agreement).setOnClickListener(this);
        tvOkToPay.setOnClickListener(this);

        gvPayType = view.findViewById(R.id.gv_open_vip_type);
        if (mPayTypeList == null) {
            payTypeAdapter = new PayTypeAdapter(getContext(), new ArrayList<>());
        } else {
            payTypeAdapter = new PayTypeAdapter(getContext(), mPayTypeList);
        }
        gvPayType.setAdapter(payTypeAdapter);
        // Tapping a cell only records its position in the adapter and redraws; nothing is paid
        // until tv_ok_to_pay is pressed.
        gvPayType.setOnItemClickListener((parent, view1, position, id) -> {
            payTypeAdapter.setType(position);
            payTypeAdapter.notifyDataSetChanged();
        });
        payTypeAdapter.notifyDataSetChanged();

        // Makes the sheet container transparent so only the inflated layout's own background is
        // visible.
        getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
    }

    private void setupData(Builder builder) {
        mPayTypeList = builder.payTypeList;
        mCategory = builder.category;
        mGoodsId = builder.goodsId;
        mPayConfig = builder.payConfig;
        mPrice = builder.price;
        mNumber = builder.number;

        mAct = builder.act;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 支付类型列表或支付配置缺失时，请求接口获取
        if (mPayTypeList == null || mPayConfig == null) {
            requestPayInfo();
        }
    }

    private void requestPayInfo() {
        // Asks for both fields in one call, joined by '|'; the response is parsed as a User, and
        // only its pay_type_list and pay_config are used.
        String url = ApiUtils.getApiUserInfo("pay_type_list|pay_config");
        PopLoading.getInstance().show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());

                    // When showErrorCode returns true, the response is treated as an error and the
                    // dialog closes; otherwise the body is parsed.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {

                        User user = JSON.parseObject(response.toString(), User.class);
                        if (user != null) {
                            mPayTypeList = user.getPay_type_list();
                            mPayConfig = user.getPay_config();

                            // Both fields are replaced even if they were passed in through the
                            // Builder, because onStart calls this method when just one of them is
                            // missing.
                            payTypeAdapter.refresh(mPayTypeList);
                        } else {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
                dismiss();
            }
        });
        // Volley's policy: the first timeout is 5000 ms and there are up to 3 retries; with a
        // multiplier of 1 each timeout doubles, so 5 s, 10 s, 20 s, 40 s over four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok_to_pay:
                doPay();
                break;
            case R.id.ll_agreement:
                changeUpdate();
                break;

            case R.id.tv_user_agreement:
                openAgreement();
                break;
        }
    }

    private void doPay() {
        // The sheet closes first, so it is gone on every path below, including the early returns
        // and a caught exception.
        dismiss();

        if (mPayConfig == null) {
            return;
        }

        if (mPayTypeList == null || mPayTypeList.size() == 0) {
            return;
        }

        try {
            // Uses the adapter's selected position; an out-of-range index throws, is caught below,
            // and nothing is paid.
            PayTypeListBean payTypeListBean = mPayTypeList.get(payTypeAdapter.getType());
            // The code is stored before the WeChat check runs, so it is kept even when that check
            // stops the payment.
            PreferenceManager.getInstance().setLastPayType(payTypeListBean.getCode());

            // The code is lowercased before matching, so "WX3" and "wx3" both go to WeChat; a code
            // not listed here reaches default and nothing happens.
            switch (payTypeListBean.getCode().toLowerCase()) {
                case "wx":
                case "wx1":
                case "wx2":
                case "wx3":
                case "wx4":
                case "wx5":
                    // isWXAppInstalled returns true, after showing a toast, when WeChat is missing
                    // or too old to support the API; in that case the payment stops.
                    if (isWXAppInstalled()) {
                        return;
                    }

                    if (TextUtils.isEmpty(mGoodsId)) {
                        new WeChatPayHelper().startPay(getActivity(), mPrice, mPayConfig.getId(), 1, payTypeListBean); //充值
                    } else {
                        new WeChatPayHelper().buy(getActivity(), mPrice, mCategory, mGoodsId, mNumber, mPayConfig.getId(), payTypeListBean);
                    }
                    break;
                case "alipay":
                case "alipay1":
                case "alipay2":
                case "alipay3":
                case "alipay4":
                case "alipay5":
                    if (TextUtils.isEmpty(mGoodsId)) {
                        new AliPayHelper().startPay(getActivity(), mPrice, mPayConfig.getId(), 1, payTypeListBean); //充值
                    } else {
                        new AliPayHelper().buy(getActivity(), mPrice, mCategory, mGoodsId, mNumber, mPayConfig.getId(), payTypeListBean);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Activity getActivity() {
        return mAct;
    }

    private void changeUpdate() {
        // The pay button is disabled while the box is unchecked, so doPay cannot run until the
        // user checks it again.
        isAgree = !isAgree;
        ivAgreement.setImageResource(isAgree ? R.drawable.ic_item_status_checked : R.drawable.ic_item_status_normal);
        tvOkToPay.setEnabled(isAgree);
    }

    private void openAgreement() {
        AppChromeActivity.showWebView(getContext(), getContext().getString(R.string.pay_agreement_line), ApiUtils.getApiUserAgreementPay());
    }

    /**
     * Returns true after a toast when WeChat is not installed or not supported, and returns false
     * only when both checks pass.
     */
    private boolean isWXAppInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), Constants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (!api.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(getContext(), "请先更新微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
