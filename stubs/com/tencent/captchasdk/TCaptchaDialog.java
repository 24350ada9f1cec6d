// Stand-in for Tencent Captcha (com.tencent.captchasdk): the captcha service can't be reached here, so showing it reports a load error (ret -1001).
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog extends Dialog {
    private final String appId;
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String bizState) {
        super(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.appId = appId;
        this.listener = listener;
    }

    @Override
    public void show() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", -1001);
            result.put("appid", appId);
            result.put("errorMessage", "captcha service is not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onVerifyCallback(result);
    }
}
