/*
 * Receives WeChat Pay results and sends them on to the rest of the app. Each incoming intent goes
 * to an IWXAPI built with the pay app ID, which calls back onResp. For a pay response, the code
 * tells the web page in the top activity whether payment succeeded, posts a WebPayEvent and shows
 * a toast. The activity then finishes.
 */
package com.quavovia.huadeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.model.event.WebPayEvent;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private static String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_PAY_APP_ID_);
        api.handleIntent(getIntent(), this);

        Log.i(TAG, "onCreate----------------------------->");
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        setIntent(data);
        // The API is rebuilt here instead of reusing the one from onCreate, so each new intent is
        // handled with a fresh instance.
        api = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_PAY_APP_ID_);
        api.handleIntent(data, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as success; cancel and every other nonzero code take the
            // failure path.
            if (resp.errCode != 0) {
                // The page's payCallBack is called only when the top activity is an
                // AppChromeActivity; it gets 0 for failure and 1 for success.
                if (MyApplication.getInstance().getTopAct() instanceof AppChromeActivity) {
                    ((AppChromeActivity) MyApplication.getInstance().getTopAct()).getWebView().loadUrl("javascript:payCallBack(0)");
                }

                // The same empty event is posted in both branches, so subscribers learn only that
                // a payment ended, not its outcome.
                EventBus.getDefault().post(new WebPayEvent());

                ToastUtils.getInstance().showToast(this, "支付失败!", Toast.LENGTH_SHORT).show();
            } else {
                if (MyApplication.getInstance().getTopAct() instanceof AppChromeActivity) {
                    ((AppChromeActivity) MyApplication.getInstance().getTopAct()).getWebView().loadUrl("javascript:payCallBack(1)");
                }

                EventBus.getDefault().post(new WebPayEvent());

                ToastUtils.getInstance().showToast(this, "支付成功!", Toast.LENGTH_SHORT).show();
            }
        }
        // Finishing happens for every response type, including non-pay ones.
        finish();
    }
}
