/*
 * Opens a web payment page in MyWebView titled "充值" and does not call a native payment SDK.
 * startPay records the order through doPayStart and then builds and shows the page URL without
 * waiting for that request's response.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * 支付
 */

public class AibeiPayHelper extends BasePay {
    public AibeiPayHelper() {
    }

    public void startPay(Activity activity, int price, int pay_config_id, int number, PayTypeListBean payTypeListBean) {
        startPay(activity, price, pay_config_id, number, payTypeListBean, null);
    }

    public void startPay(Activity activity, int price, int pay_config_id, int number, PayTypeListBean payTypeListBean, String to_uid) {
        this.activity = activity;
        long UserId = PreferenceManager.getInstance().getUserId();
        // The order id is the current millisecond time, an underscore and the user id: clock 5000
        // and user 42 give "5000_42".
        String oid = System.currentTimeMillis() + "_" + UserId;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        doPay(activity, price, payTypeListBean, to_uid);
    }

    public void doPay(Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }
        // The pay type's URL goes in front: base B, common query C and rmb 50 give B + C +
        // "&rmb=50", and "&to_uid=..." is added only when to_uid is non-empty.
        url = payTypeListBean.getUrl() + url;
        MyWebView.getInstance()
                .setTitle("充值")
                .setUrl(url)
                .show(activity);
    }

    @Override
    public void vipPay(Activity activity, int price, String oid, PayTypeListBean payTypeListBean) {
        // No order is recorded here; startVipPay has already sent its pay-start request before it
        // calls this.
        doPay(activity, price, payTypeListBean, null);
    }

    public void doPay(Activity activity, int rmb, PayTypeListBean payTypeListBean, String to_uid, String goods) {
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }
        if (!TextUtils.isEmpty(goods)) {
            url += "&goods=" + goods;
        }
        url = payTypeListBean.getUrl() + url;
        MyWebView.getInstance()
                .setTitle("充值")
                .setUrl(url)
                .show(activity);
    }

}
