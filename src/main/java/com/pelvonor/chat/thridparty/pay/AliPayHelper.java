/*
 * Pays through the Alipay SDK. startPay records the order with doPayStart, doPay asks the server
 * for the order string in the response's "data" field, and doAliPay hands that string to PayTask
 * on a worker thread. The result is reported on the UI thread in three ways: payCallBack(1) or
 * payCallBack(0) in JavaScript when the top Activity is an AppChromeActivity, a WebPayEvent on the
 * default EventBus, and a toast. The activity field must be set before doAliPay runs, and
 * startPay, vipPay and buyPay each set it.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.event.WebPayEvent;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付
 */
public class AliPayHelper extends BasePay {

    public AliPayHelper() {
    }

    public void startPay(Activity activity, int rmb, int payConfigId, int number, PayTypeListBean payTypeListBean) {
        startPay(activity, rmb, payConfigId, number, payTypeListBean, null);
    }

    public void startPay(Activity activity, int rmb, int payConfigId, int number, PayTypeListBean payTypeListBean, String to_uid) {
        this.activity = activity;
        long UserId = PreferenceManager.getInstance().getUserId();
        // For example "5000_42"; doPay starts right away without waiting for the pay-start
        // response.
        String oid = System.currentTimeMillis() + "_" + UserId;
        doPayStart(oid, payConfigId, payTypeListBean.getCode(), rmb, number);
        doPay(activity, rmb, payTypeListBean, to_uid);
    }

    private void doPay(Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }
        // Base B from the pay type, common query C, rmb 50 and to_uid "7" give B + C +
        // "&rmb=50&to_uid=7".
        url = payTypeListBean.getUrl() + url;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The order string is read only when showErrorCode returns false; if
                        // "data" is missing, the exception is caught and no payment screen opens.
                        if (!MySingleton.showErrorCode(activity, response)) {
                            String aliPayParam = response.getString("data");
                            doAliPay(aliPayParam);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(activity, error));
        // The first timeout is 5 seconds, with up to 3 retries; with multiplier 1, Volley adds the
        // current timeout to itself on each retry, so 5 s becomes 10 s, then 20 s, then 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, PayTypeListBean payTypeListBean) {
        // Stored so that doAliPay can build its PayTask and post back on this Activity's UI
        // thread.
        this.activity = activity;
        doPay(activity, price, payTypeListBean, null);
    }

    @Override
    public void buyPay(Activity activity, int price, String category, String goods, PayTypeListBean payTypeListBean) {
        this.activity = activity;
        doPay(activity, price, payTypeListBean, null, category, goods);
    }

    private void doPay(Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid, String category, String goods) {
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }
        if (!TextUtils.isEmpty(goods)) {
            url += "&goods=" + goods;
        }
        // Category and goods are added only when non-empty, after rmb and goods, in that order.
        if (!TextUtils.isEmpty(category)) {
            url += "&category=" + category;
        }
        url = payTypeListBean.getUrl() + url;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            String aliPayParam = response.getString("data");
                            doAliPay(aliPayParam);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(activity, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void doAliPay(String aliParam) {
        Runnable payRunnable = () -> {
            // payV2 blocks until the Alipay flow finishes, so this runs on its own thread and not
            // on the UI thread.
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(aliParam, true);
            Log.i("msp", result.toString());
            PayResult payResult = new PayResult(result);
            String resultInfo = payResult.getResultStatus();
            // Only status "9000" counts as success; any other status, null included, takes the
            // failure branch.
            if (TextUtils.equals(resultInfo, "9000")) {
                // Toasts and WebView calls must run on the main thread, so the result is posted
                // back through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a top Activity of type AppChromeActivity gets the JavaScript
                        // callback; the event and the toast go out in every case.
                        if (MyApplication.getInstance().getTopAct() instanceof AppChromeActivity) {
                            AppChromeActivity appChromeActivity = (AppChromeActivity) MyApplication.getInstance().getTopAct();
                            appChromeActivity.getWebView().loadUrl("javascript:payCallBack(1)");
                        }
                        EventBus.getDefault().post(new WebPayEvent());
                        ToastUtils.getInstance().showToast(activity, "支付成功");
                    }
                });

            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MyApplication.getInstance().getTopAct() instanceof AppChromeActivity) {
                            AppChromeActivity appChromeActivity = (AppChromeActivity) MyApplication.getInstance().getTopAct();
                            appChromeActivity.getWebView().loadUrl("javascript:payCallBack(0)");
                        }
                        EventBus.getDefault().post(new WebPayEvent());
                        ToastUtils.getInstance().showToast(activity, "支付失败");
                    }
                });
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
