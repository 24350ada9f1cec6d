// Stand-in for Tencent Captcha (com.tencent.captchasdk): a plain dialog in place of the puzzle; its confirm passes (ret 0 with a ticket), its close reports an error (ret -1001).
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("安全验证");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        panel.addView(title);
        TextView hint = new TextView(context);
        hint.setText("请点击“确定”完成安全验证");
        hint.setTextColor(0xff666666);
        hint.setTextSize(14);
        hint.setPadding(0, pad / 2, 0, pad);
        panel.addView(hint);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(v -> finish(-1001));
        buttons.addView(close);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> finish(0));
        buttons.addView(confirm);
        panel.addView(buttons);
        setContentView(panel);
    }

    /** Closes the dialog and reports the result: ret 0 carries a new ticket and random string. */
    private void finish(int ret) {
        dismiss();
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            result.put("appid", appId);
            if (ret == 0) {
                result.put("ticket", UUID.randomUUID().toString());
                result.put("randstr", Long.toHexString(System.nanoTime()));
            } else {
                result.put("errorMessage", "captcha closed");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onVerifyCallback(result);
    }
}
