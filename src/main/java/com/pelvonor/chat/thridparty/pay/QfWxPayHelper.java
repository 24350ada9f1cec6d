/*
 * Opens a scan-to-pay web page for a WeChat-coded payment without checking for any installed app.
 * startPay builds an order id from the time and user id, reports it through doPayStart, and then
 * shows the page. vipPay shows the page directly with no target user.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;

public class QfWxPayHelper extends BasePay {

    public void startPay(Activity act, int rmb, int pay_config_id, int number, PayTypeListBean payTypeListBean, String to_uid) {
        long uid = PreferenceManager.getInstance().getUserId();
        // Order id is milliseconds, then "_", then the user id, for example 123456_42.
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
    private void doPay(Activity act, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        // The page URL is the bean's base URL, the common API query and "&rmb=<amount>", plus
        // "&to_uid=<id>" only when a target user is given.
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }
        String urlNow = payTypeListBean.getUrl() + url;

        MyWebView.getInstance().setTitle("扫码支付").setUrl(urlNow).show(act);
    }

    @Override
    public void vipPay(Activity act, int rmb, String price, PayTypeListBean payTypeListBean) {
        doPay(act, rmb, payTypeListBean, null);
    }

}
