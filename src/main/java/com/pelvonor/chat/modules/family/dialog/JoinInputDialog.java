/*
 * Collects the reason for a join request in a dialog that spans the window width. Submit passes
 * the trimmed text to the listener, if one is set, and leaves the dialog open. The close icon
 * dismisses it.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavovia.huadeng.R;

public class JoinInputDialog extends Dialog implements View.OnClickListener {

    private EditText mEtInput;
    /**
     * Optional. Without a listener, submit does nothing.
     */
    private JoinDialogClickListener mListener;

    public void setJoinDialogClickListener(JoinDialogClickListener joinDialogClickListener) {
        mListener = joinDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_family_input_dialog);
        mEtInput = findViewById(R.id.et_reason);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

    }


    public JoinInputDialog(@NonNull Context context) {
        super(context);
    }

    public JoinInputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected JoinInputDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_submit:
                if (mListener != null) {
                    // Trimming turns whitespace-only input into an empty string, so the listener
                    // must handle "". The dialog stays open after submit, so closing it is up to
                    // the listener.
                    mListener.onJoin(mEtInput.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Receives the trimmed reason each time submit is tapped, possibly more than once per dialog.
     */
    public interface JoinDialogClickListener {
        public void onJoin(String reason);
    }
}
