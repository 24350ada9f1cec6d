/*
 * Base for the payment helpers. doPayStart and startVipPay send the server's pay-start request
 * through Volley, and subclasses supply vipPay, and optionally buyPay, to carry out the payment.
 * startVipPay waits for its pay-start response before paying, while the callers of doPayStart do
 * not wait.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;

abstract public class BasePay {
    /**
     * Set by subclasses before a payment; doPayStart's callbacks pass it to MySingleton for error
     * display.
     */
    protected Activity activity;

    public BasePay() {

    }

    public void doPayStart(String oid, int pay_config_id, String sys_pay_type, int price, int number) {
        String URL = ApiUtils.getApiPayStart("&sys_pay_type=" + sys_pay_type + "&oid=" + oid + "&price=" + price + "&number=" + number + "&pay_config_id=" + pay_config_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
                response -> {
                    try {
                        // The response is used only to show an error, and no later step waits for
                        // it.
                        MySingleton.showErrorCode(activity, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(activity, error)
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void startVipPay(Activity activity, int price, String type_id, int duration, int pay_config_id, PayTypeListBean payTypeListBean) {
        long UserId = PreferenceManager.getInstance().getUserId();
        String oid = System.currentTimeMillis() + "_" + UserId;
        // The request carries type=vip and sends duration as number.
        String URL = ApiUtils.getApiPayStart("&type=vip&oid=" + oid + "&sys_pay_type=" + payTypeListBean.getCode() + "&type_id=" + type_id + "&price=" + price + "&number=" + duration + "&pay_config_id=" + pay_config_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            // Payment starts only when showErrorCode returns false; the amount is
                            // price times duration, so 30 for 3 gives 90.
                            vipPay(activity, price * duration, oid, payTypeListBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(activity, error)
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void buy(Activity activity, int price, String category, String goods, int number, int pay_config_id, PayTypeListBean payTypeListBean) {
        // The total is price times number, so 25 × 4 gives 100; category and goods pass through
        // unchanged.
        buyPay(activity, price * number, category, goods, payTypeListBean);
    }

    /**
     * The default body does nothing; AliPayHelper overrides it.
     */
    public void buyPay(Activity activity, int price, String category, String goods, PayTypeListBean payTypeListBean) {

    }

    /**
     * startVipPay calls this once its pay-start request succeeds, passing the total amount and the
     * order id.
     */
    public abstract void vipPay(Activity activity, int price, String oid, PayTypeListBean payTypeListBean);

}
