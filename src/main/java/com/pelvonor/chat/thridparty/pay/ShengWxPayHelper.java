/*
 * Opens a WeChat top-up page in the in-app web view, but only after WeChat is confirmed to be
 * installed and to support the API. startPay records the order through doPayStart before showing
 * the page. vipPay runs the same WeChat check and then opens the page without recording an order.
 * No server request is made here; the URL is built locally and loaded as it is.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShengWxPayHelper extends BasePay {

    public void startPay(Activity act, int rmb, int pay_config_id, int number, PayTypeListBean payTypeListBean, String to_uid) {
        // isWXAppInstalled returns true when the check fails, so this returns before any order id
        // is made.
        if (isWXAppInstalled(act))
            return;

        activity = act;

        long uid = PreferenceManager.getInstance().getUserId();
        // Order id is the current millisecond time joined to the user id with "_", such as
        // 123456_42.
        String orderId = System.currentTimeMillis() + "_" + uid;

        doPayStart(orderId, pay_config_id, payTypeListBean.getCode(), rmb, number);
        doPay(act, rmb, payTypeListBean, to_uid);
    }

    /**
     * @param act
     * @param rmb
     * @param payTypeListBean
     * @param to_uid          指定充值用户
     */
    private void doPay(Activity act, int rmb, PayTypeListBean payTypeListBean, String to_uid) {
        // Amount and optional target user are added as query parameters after the common API
        // query; null or empty to_uid is left out.
        String url = ApiUtils.getApiPayCommon() + "&rmb=" + rmb;
        if (!TextUtils.isEmpty(to_uid)) {
            url += "&to_uid=" + to_uid;
        }

        String urlNow = payTypeListBean.getUrl() + url;

        MyWebView.getInstance().setTitle("充值").setUrl(urlNow).show(act);
    }

    /**
     * Returns true, after a toast, when WeChat is missing or does not support the API; returns
     * false only when both checks pass.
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

    @Override
    public void vipPay(Activity act, int rmb, String price, PayTypeListBean payTypeListBean) {
        if (isWXAppInstalled(act))
            return;

        doPay(act, rmb, payTypeListBean, null);
    }

}
