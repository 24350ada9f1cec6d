/*
 * Starts a WeChat in-app payment in two steps. First it asks the backend for a prepay order over
 * Volley, then it signs a payment request and sends it to the WeChat app through the open SDK. A
 * pay call builds the order URL from the pay type's base URL, the shared pay parameters and the
 * amount. It also chooses the app id and partner id, and creates and registers the SDK handle in
 * wxapi. The server reply carries prepay_id into toWXPay, which fills the request, signs it with
 * an MD5 over its fields and sends it on that same handle. Nothing happens unless the pay type's
 * code is "wx".
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class WeChatPayHelper extends BasePay {

    /**
     * SDK handle created and registered in doPay and read later by toWXPay inside the response
     * callback. A newer doPay made before an older reply arrives replaces the handle that reply
     * sends on.
     */
    private IWXAPI wxapi;

    public void startPay(final Activity activity, int coinCount, int payType, int source, PayTypeListBean payTypeListBean) {
        // Passes coinCount as the amount and payType as the vip value, with no recipient.
        this.startPay(activity, coinCount, payType, source, payTypeListBean, null);
    }

    public void startPay(final Activity activity, int rmb, int vip, int source, PayTypeListBean payTypeListBean, String to_uid) {
        this.activity = activity;
        long userId = PreferenceManager.getInstance().getUserId();
        // Order number is the current time in milliseconds joined to the user id. For example,
        // time 1234 and user 42 give "1234_42". It goes only to doPayStart, not into the pay URL.
        String orderNo = System.currentTimeMillis() + "_" + userId;

        // Records the start through doPayStart before any request is sent, passing vip, the pay
        // code, the amount and source with the order number.
        doPayStart(orderNo, vip, payTypeListBean.getCode(), rmb, source);
        doPay(activity, rmb, payTypeListBean, to_uid);
    }

    public void doPay(final Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        final String url;
        // Example: rmb 30 and to_uid "7" append "&rmb=30&to_uid=7" after the shared pay
        // parameters, and the pay type's own URL is put in front of everything.
        String coUrl = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid))
            coUrl = coUrl + "&to_uid=" + to_uid;

        url = payTypeListBean.getUrl() + coUrl;

        //调用微信
        if (payTypeListBean.getCode().equalsIgnoreCase("wx")) {
            String app_id = payTypeListBean.getApp_id();
            String channel_id = payTypeListBean.getChannel_id();
            // An empty app id falls back to the ids stored in Constants, while a non-empty one
            // overwrites them there. A later pay type without ids therefore reuses the last pair
            // the server sent.
            if (TextUtils.isEmpty(app_id)) {
                app_id = Constants._WE_CHAT_PAY_APP_ID_;
                channel_id = Constants._WE_CHAT_PAY_PARTNER_ID_;
            } else {
                Constants._WE_CHAT_PAY_APP_ID_ = app_id;
                Constants._WE_CHAT_PAY_PARTNER_ID_ = channel_id;
            }
            // The handle must exist and be registered before the reply arrives, because toWXPay
            // sends on it.
            wxapi = WXAPIFactory.createWXAPI(activity, app_id, false);
            final String finalApp_id = app_id;
            final String finalChannel_id = channel_id;
            wxapi.registerApp(app_id);
            payToWxApp(activity, url, finalApp_id, finalChannel_id);
        }
    }

    /**
     * Works like the four-argument doPay, but also adds goods and category parameters when they
     * are non-empty, with goods first.
     */
    public void doPay(Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid, String type_id, String id) {
        final String url;
        String coUrl = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid))
            coUrl = coUrl + "&to_uid=" + to_uid;
        if (!TextUtils.isEmpty(id))
            coUrl = coUrl + "&goods=" + id;
        if (!TextUtils.isEmpty(type_id))
            coUrl = coUrl + "&category=" + type_id;

        url = payTypeListBean.getUrl() + coUrl;

        //调用微信
        if (payTypeListBean.getCode().equalsIgnoreCase("wx")) {
            String app_id = payTypeListBean.getApp_id();
            String channel_id = payTypeListBean.getChannel_id();
            if (TextUtils.isEmpty(app_id)) {
                app_id = Constants._WE_CHAT_PAY_APP_ID_;
                channel_id = Constants._WE_CHAT_PAY_PARTNER_ID_;
            } else {
                Constants._WE_CHAT_PAY_APP_ID_ = app_id;
                Constants._WE_CHAT_PAY_PARTNER_ID_ = channel_id;
            }
            wxapi = WXAPIFactory.createWXAPI(activity, app_id, false);
            final String finalApp_id = app_id;
            final String finalChannel_id = channel_id;
            wxapi.registerApp(app_id);
            payToWxApp(activity, url, finalApp_id, finalChannel_id);
        }
    }


    private void payToWxApp(final Activity activity, final String url, final String finalApp_id, final String finalChannel_id) {
        // The reply is treated as a success only when showErrorCode returns false, and only then
        // is prepay_id read from "data". A reply without "data" does nothing. A missing prepay_id
        // throws a JSON exception that is only printed.
        JsonObjectRequest request = new JsonObjectRequest(url, null, object -> {
            try {
                if (!MySingleton.showErrorCode(activity, object)) {
                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        toWXPay(data.getString("prepay_id"), finalApp_id, finalChannel_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(activity, error);
        });
        // 5000 ms timeout, up to 3 retries, Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void toWXPay(String prepay_id, String finalApp_id, String finalChannel_id) {
        PayReq payReq = new PayReq();
        payReq.appId = finalApp_id;
        payReq.partnerId = finalChannel_id;
        payReq.prepayId = prepay_id;
        // Fixed package value; it is also one of the signed fields below, so both must match.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = genNonceStr();
        // Timestamp is in whole seconds; for example, 1234567 ms gives "1234".
        payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // LinkedHashMap keeps insertion order, and the keys are inserted in ascending name order,
        // so the signed string lists the fields sorted by name.
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("appid", payReq.appId);
        param.put("noncestr", payReq.nonceStr);
        param.put("package", payReq.packageValue);
        param.put("partnerid", payReq.partnerId);
        param.put("prepayid", payReq.prepayId);
        param.put("timestamp", payReq.timeStamp);
        payReq.sign = genPackageSign(param, "YOUR_WECHAT_PAY_API_KEY");
        wxapi.sendReq(payReq);
    }

    /**
     * Joins each entry as key=value& in map order and ends with key=<key>, then uppercases the MD5
     * of those bytes. For example, {appid=a, noncestr=n} with key k gives
     * "appid=a&noncestr=n&key=k".
     */
    private String genPackageSign(LinkedHashMap<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> paramEntry : params.entrySet()) {
            //拼接键值对
            sb.append(paramEntry.getKey()).append('=');
            sb.append(paramEntry.getValue()).append('&');
        }
        sb.append("key=").append(key);

        String sign = MD5.getMD5(sb.toString().getBytes()).toUpperCase();
        return sign;
    }

    /**
     * Nonce is the MD5 of a random number from 0 to 9999 written in decimal.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
    }

    @Override
    public void vipPay(Activity mActivity, int rmb, String category_id, PayTypeListBean payTypeListBean) {
        // category_id is not passed on; only the amount goes into the URL.
        doPay(mActivity, rmb, payTypeListBean, null);
    }

    @Override
    public void buyPay(Activity mActivity, int rmb, String category_id, String goods, PayTypeListBean payTypeListBean) {
        // category_id becomes type_id and goods becomes id, so the URL gets "&goods=" and then
        // "&category=".
        doPay(mActivity, rmb, payTypeListBean, null, category_id, goods);
    }
}
