/*
 * Opens a recharge page for the pay types this helper handles. It requests an order from the
 * backend over Volley and shows the returned page URL in an in-app web view. startPay records the
 * order start through doPayStart and then calls doPay, which builds the URL and, unless the pay
 * code is "ali", calls payToWx. A loading popup is shown while the request runs and is hidden on
 * success, failure or a parse error.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class Xqt2PayHelper extends BasePay {

    public void startPay(final Activity activity, int coinCount, int payType, int source, PayTypeListBean payTypeListBean, String to_uid) {
        this.activity = activity;
        long userId = PreferenceManager.getInstance().getUserId();
        // Order number joins the current milliseconds and the user id with "_"; it goes only to
        // doPayStart.
        String orderNo = System.currentTimeMillis() + "_" + userId;

        // payType is the second doPayStart argument here, and coinCount is both the recorded
        // amount and the rmb value in the URL.
        doPayStart(orderNo, payType, payTypeListBean.getCode(), coinCount, source);
        doPay(activity, coinCount, payTypeListBean, to_uid);
    }

    public void doPay(final Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        final String url;
        String coUrl = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid))
            coUrl = coUrl + "&to_uid=" + to_uid;

        url = payTypeListBean.getUrl() + coUrl;

        //调用微信
        if (!payTypeListBean.getCode().equalsIgnoreCase("ali")) {
            payToWx(activity, url);
        }
    }

    private void payToWx(final Activity activity, final String url) {
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, object -> {
            try {
                // Only a non-error reply that has data.url opens the web view; other reply shapes
                // just close the popup.
                if (!MySingleton.showErrorCode(activity, object)) {
                    if (object.has("data")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (jsonObject.has("url")) {
                            String pay_url = jsonObject.getString("url");
                            MyWebView.getInstance().setTitle("充值").setUrl(pay_url).show(activity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block hides the popup even when parsing throws. The error handler
                // hides it separately, because this block does not run on a network error.
                PopLoading.getInstance().hide(activity);
            }
        }, error -> {
            PopLoading.getInstance().hide(activity);
            MySingleton.showVolleyError(activity, error);
        });
        // 5000 ms timeout, up to 3 retries, default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(Activity mActivity, int price, String vipId, PayTypeListBean payTypeListBean) {
        // vipId is not used; price becomes rmb, with no recipient.
        doPay(mActivity, price, payTypeListBean, null);
    }

}
