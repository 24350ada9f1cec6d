/*
 * Collects a single line of text in a full-width dialog and passes it to a registered callback.
 * The save button trims the input and rejects empty text with a toast. Otherwise it clears the
 * field, dismisses the dialog and then delivers the value. The close control clears the field and
 * dismisses without calling back.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class BindWechatDialog extends Dialog implements View.OnClickListener {

    /**
     * Bound in onCreate. It is cleared on both close and a successful save, so a reused instance
     * reopens with an empty field.
     */
    private EditText mEtWebchat;

    private OnSaveWechatClickListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_wechat_dialog);

        mEtWebchat = (EditText) findViewById(R.id.et_wechat);

        findViewById(R.id.fl_close).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // The width is forced to MATCH_PARENT after setContentView, so the dialog spans the screen
        // width while its height follows the layout.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void setOnSaveWechatClickListener(OnSaveWechatClickListener listener) {
        mListener = listener;
    }

    public interface OnSaveWechatClickListener {
        void onSaveWechatClick(String wechat);
    }

    public BindWechatDialog(@NonNull Context context) {
        super(context);
    }

    public BindWechatDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BindWechatDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_close:
                if (mEtWebchat != null) {
                    mEtWebchat.setText("");
                }
                dismiss();
                break;
            case R.id.save:
                onSaveClick();
                break;
        }
    }

    /**
     * Trimming means input made only of spaces counts as empty. For example, "  abc " is delivered
     * as "abc".
     */
    private void onSaveClick() {
        String wechat = mEtWebchat.getText().toString().trim();
        if (TextUtils.isEmpty(wechat)) {
            ToastUtils.getInstance().showToast("请输入微信号");
            return;
        }
        // With no listener set, a non-empty save does nothing: the text stays and the dialog
        // remains open.
        if (mListener != null) {
            mEtWebchat.setText("");
            // Dismiss runs before the callback, so the listener runs with the dialog already
            // closing and the field already cleared.
            dismiss();
            mListener.onSaveWechatClick(wechat);
        }
    }
}
