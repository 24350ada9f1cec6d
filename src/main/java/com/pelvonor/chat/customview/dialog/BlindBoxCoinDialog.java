/*
 * Asks the user to confirm buying a shortfall of lucky coins and records a checkbox choice on the
 * server. The owner shows the dialog, then sets the needed amount and a confirm listener. Confirm
 * calls the listener and then dismisses; close only dismisses. Because dismiss is overridden,
 * every way of closing the dialog, including cancel, sends the checkbox state as the auto-buy
 * setting through Volley.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class BlindBoxCoinDialog extends Dialog implements View.OnClickListener {

    private OnConfirmClickListener mListener;
    /**
     * Read on each dismiss: checked becomes set=1 and unchecked becomes set=0.
     */
    public CheckBox mCbIsHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blind_box_coin_dialog_layout);
        setWindowAttributes();
        setCancelable(true);
        initView();
    }

    private void initView() {
        mCbIsHint = findViewById(R.id.cb_is_hint);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // A transparent window background with a 0.4 dim lets the layout's own background show
        // over a darkened screen.
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    public BlindBoxCoinDialog(@NonNull Context context) {
        super(context);
    }

    public BlindBoxCoinDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BlindBoxCoinDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                // The listener runs before dismiss, so any request it queues is added ahead of the
                // auto-buy request sent from dismiss.
                if (mListener != null) {
                    mListener.onConfirmClickListener();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first. The setting request follows on every dismiss, including
        // cancel, which also goes through dismiss.
        super.dismiss();
        setAutoBuy();
    }

    // Sends the state of the checkbox to the server as the auto-buy setting
    private void setAutoBuy() {
        String url = ApiUtils.setAutoBuy("&set=" + (mCbIsHint.isChecked() ? 1 : 0));
        // The success response is ignored; only failures are surfaced, through showVolleyError.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
            response -> {

            },
            error -> {
                MySingleton.showVolleyError(getContext(), error);
            });
        // Volley retry policy: 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1.0,
        // so each attempt keeps the same 5000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Call this only after show(). The content view is set in onCreate, which show triggers;
     * before that, tv_content is not found and setText fails. The num string is placed into the
     * HTML markup as-is, inside a colored font tag.
     */
    public void setNeedLuckyBeanNum(String num) {
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(Html.fromHtml(String.format("立即购买<font color='#FF4343'>%s</font>幸运币", num)));
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        mListener = listener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClickListener();
    }
}
