/*
 * Receives WeChat SDK callbacks for this app. onCreate and onNewIntent pass the incoming intent to
 * an IWXAPI, which calls back onReq or onResp on this activity. onResp splits by response type: a
 * successful share notifies the static share listener held by ShareHelper. A login response
 * becomes a local broadcast that carries the error code and, on success, the authorization code.
 * The activity closes itself after handling a response or a new intent.
 */
package com.quavovia.huadeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.model.event.WXLoginEvent;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.common.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信逻辑层
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "WXEntryActivity";
    private IWXAPI api;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate<-----------------------------");
        TextView text = new TextView(this);
        text.setText("no code");
        // The third argument asks the SDK to check the app signature when the API is created.
        api = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_APP_ID_, true);
        api.handleIntent(getIntent(), this);
        Log.i(TAG, "onCreate----------------------------->");
    }

    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // Replacing the stored intent keeps getIntent in step with the latest WeChat call before
        // it is handled.
        setIntent(data);
        api.handleIntent(data, this);
        finish();
    }

    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq<------------------------------");
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    public void onResp(BaseResp resp) {
        // In the SDK's ConstantsAPI, type 2 is a message sent to WeChat (a share) and type 1 is a
        // SendAuth login.
        if (resp.getType() == 2) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The listener is a static field that can be unset, so it is checked first; a
                    // cancelled or failed share reaches no listener.
                    if (ShareHelper.wxShareListener != null) {
                        ShareHelper.wxShareListener.shareWXSuccess();
                    }
                    break;
            }
        } else if (resp.getType() == 1) {
            Intent intent = new Intent();
            intent.setAction(BroadCastAction.ACTION_LOGIN_CODE);
            // The error code is attached for every login outcome, so receivers can tell denial,
            // cancel and success apart.
            intent.putExtra("errCode", resp.errCode);

            WXLoginEvent event = new WXLoginEvent();
            event.errCode = resp.errCode;

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // The cast holds because type 1 responses are SendAuth.Resp; only ERR_OK adds
                    // the code extra.
                    String code = ((SendAuth.Resp) resp).code;
                    intent.putExtra("code", code);
                    event.code = code;
                    break;
                default:
                    break;
            }
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The broadcast goes through the application context, so it reaches local receivers
            // even after this activity finishes.
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).sendBroadcast(intent);
        }
        finish();
    }
}
