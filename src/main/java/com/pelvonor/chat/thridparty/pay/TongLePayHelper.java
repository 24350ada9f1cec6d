/*
 * Pays through WeChat by asking the server for a pay_info link and opening it in the in-app web
 * view. startPay first checks that WeChat is installed and supported, then records the order
 * through doPayStart, then calls doPay. The request result is read inside the Volley callback, and
 * the page opens only if data.pay_info is present. vipPay calls doPay directly, with neither the
 * WeChat check nor the order record.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class TongLePayHelper extends BasePay {

    public void startPay(Activity act, int rmb, int pay_config_id, int number, PayTypeListBean payTypeListBean, String to_uid) {
        if (isWXAppInstalled(act))
            return;

        activity = act;
        long uid = PreferenceManager.getInstance().getUserId();
        // Order id: current milliseconds, "_" and the user id, for example 123456_42.
        String orderId = System.currentTimeMillis() + "_" + uid;
        doPayStart(orderId, pay_config_id, payTypeListBean.getCode(), rmb, number);
        doPay(act, rmb, payTypeListBean, to_uid);

    }

    /**
     * A true result means WeChat is missing or cannot support the API; a toast has already been
     * shown and the caller stops.
     */
    private boolean isWXAppInstalled(Activity act) {
        IWXAPI api = WXAPIFactory.createWXAPI(act, Constants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(act, "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        }

        if (!api.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(act, "请先更新微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * @param act
     * @param rmb             人民币
     * @param payTypeListBean 支付类型
     * @param to_uid          指定充值用户
     */
    public void doPay(Activity act, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        // URL is payTypeListBean.getUrl() + common API query + "&rmb=<amount>", with
        // "&to_uid=<id>" added only for a non-empty target user.
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }
        String urlNow = payTypeListBean.getUrl() + url;

        JsonObjectRequest request = new JsonObjectRequest(urlNow,
                null,
                object -> {
                    try {
                        if (!MySingleton.showErrorCode(act, object)) {
                            if (object.has("data")) {

                                JSONObject data = object.getJSONObject("data");
                                // When data has no pay_info, nothing is shown; parse errors are
                                // caught and only printed.
                                if (data.has("pay_info")) {

                                    String payInfo = data.getString("pay_info");
                                    MyWebView.getInstance().setTitle("跳转").setUrl(payInfo).setAdditionalHttpHeaders(payInfo).show(act);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(act, error));

        // Timeouts of 5, 10, 20 and 40 s across up to four attempts, because each retry doubles
        // the timeout with multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void vipPay(Activity act, int rmb, String price, PayTypeListBean payTypeListBean) {
        doPay(act, rmb, payTypeListBean, null);
    }

}
