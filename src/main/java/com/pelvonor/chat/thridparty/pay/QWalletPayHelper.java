/*
 * Pays through the QQ wallet. Before doing anything, it checks that mobile QQ is installed and
 * supports the "pay" API, and shows a toast and stops if not. startPay records the order through
 * doPayStart and then calls doPay. doPay requests the pay URL from the server and opens the
 * returned code_url in the in-app web view. vipPay runs the same QQ checks but skips the order
 * record.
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
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.json.JSONObject;

public class QWalletPayHelper extends BasePay {

    /**
     * QQ app id from Constants, used by OpenApiFactory in both entry points.
     */
    final String APP_ID = Constants._TENCENT_APP_ID_;

    public void startPay(Activity act, int rmb, int pay_config_id, int number, PayTypeListBean payTypeListBean) {
        // Convenience overload with no target user; doPay then leaves to_uid out of the URL.
        startPay(act, rmb, pay_config_id, number, payTypeListBean, null);
    }

    public void startPay(Activity act, int rmb, int pay_config_id, int number, PayTypeListBean payTypeListBean, String to_uid) {
        IOpenApi api = OpenApiFactory.getInstance(act, APP_ID);
        if (!api.isMobileQQInstalled()) {
            ToastUtils.getInstance().showToast(act, "请先安装手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stops here when the installed QQ does not support the "pay" API; no order is reported in
        // that case.
        if (!api.isMobileQQSupportApi("pay")) {
            ToastUtils.getInstance().showToast(act, "请先更新手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }

        activity = act;

        long uid = PreferenceManager.getInstance().getUserId();
        // Order id: current milliseconds, "_" and the user id, such as 123456_42.
        String oid = System.currentTimeMillis() + "_" + uid;

        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), rmb, number);
        doPay(act, rmb, payTypeListBean, to_uid);
    }

    public void doPay(Activity act, int rmb, PayTypeListBean payTypeListBean, String to_uid) {

        // URL is payTypeListBean.getUrl() + common API query + "&rmb=" + amount, with "&to_uid="
        // appended only for a non-empty target user.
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
                                // Only a data.code_url value opens the web view; a reply without
                                // it ends quietly, and no loading popup is used in this helper.
                                if (data.has("code_url")) {

                                    String codeUrl = data.getString("code_url");
                                    MyWebView.getInstance().setTitle("跳转").setUrl(codeUrl).show(act);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(act, error));
        // Up to four attempts in total, with timeouts of 5, 10, 20 and 40 s because the backoff
        // multiplier is 1.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void vipPay(Activity act, int rmb, String price, PayTypeListBean payTypeListBean) {
        IOpenApi api = OpenApiFactory.getInstance(act, APP_ID);
        if (!api.isMobileQQInstalled()) {
            ToastUtils.getInstance().showToast(act, "请先安装手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!api.isMobileQQSupportApi("pay")) {
            ToastUtils.getInstance().showToast(act, "请先更新手机QQ", Toast.LENGTH_SHORT).show();
            return;
        }

        doPay(act, rmb, payTypeListBean, null);
    }
}
