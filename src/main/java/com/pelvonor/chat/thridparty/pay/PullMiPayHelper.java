/*
 * Starts a payment through a web page. The Alipay-coded type is opened directly in the in-app web
 * view. Any other type first fetches a redirect URL and a referer header from the server, showing
 * a loading popup while the request runs. startPay generates an order id and reports it through
 * doPayStart before the page opens. vipPay skips that step and goes straight to doPay.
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

public class PullMiPayHelper extends BasePay {

    public void startPay(Activity act, int rmb, int pay_config_id, int number, PayTypeListBean payTypeListBean, String to_uid) {
        activity = act;

        long uid = PreferenceManager.getInstance().getUserId();
        // Order id is the current time in milliseconds, then "_", then the user id, for example
        // 123456_42.
        String oid = System.currentTimeMillis() + "_" + uid;

        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), rmb, number);

        doPay(act, rmb, payTypeListBean, to_uid);
    }

    /**
     * @param act
     * @param rmb
     * @param payTypeListBean
     * @param to_uid          指定充值用户
     */
    public void doPay(Activity act, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        // The final URL is the bean's base URL followed by the common API query and the amount,
        // for example base + common + "&rmb=30&to_uid=88"; to_uid is added only when non-empty.
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }

        String urlNow = payTypeListBean.getUrl() + url;

        // The comparison ignores case and requires the exact code "ali"; every other code,
        // including "alipay", takes the WeChat request path.
        if (payTypeListBean.getCode().equalsIgnoreCase("ali")) {
            payToAli(act, urlNow);
        } else {
            payToWx(act, urlNow);
        }
    }

    private void payToAli(Activity act, String urlNow) {
        MyWebView.getInstance().setTitle("充值").setUrl(urlNow).show(act);
    }

    //微信需要显示加载
    private void payToWx(Activity act, String urlNow) {
        PopLoading.getInstance().setText(act.getString(R.string.pop_loading)).show(act);
        JsonObjectRequest request = new JsonObjectRequest(urlNow,
                null,
                object -> {
                    try {
                        if (!MySingleton.showErrorCode(act, object)) {
                            // The web view opens only when data holds both url and referer; any
                            // other reply silently does nothing apart from hiding the popup.
                            if (object.has("data")) {

                                JSONObject data = object.getJSONObject("data");
                                if (data.has("url") && data.has("referer")) {
                                    String url = data.getString("url");
                                    String referer = data.getString("referer");
                                    MyWebView.getInstance().setTitle("跳转").setUrl(url).setAdditionalHttpHeaders(referer).show(act);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Running in finally hides the loading popup after a parsing error as well
                        // as after success; the error listener hides it separately.
                        PopLoading.getInstance().hide(act);
                    }

                },
                error -> {
                    PopLoading.getInstance().hide(act);
                    MySingleton.showVolleyError(act, error);
                });

        // With an initial timeout of 5000 ms, 3 retries and a multiplier of 1, attempts wait 5,
        // 10, 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void vipPay(Activity act, int rmb, String price, PayTypeListBean payTypeListBean) {
        doPay(act, rmb, payTypeListBean, null);
    }

}
