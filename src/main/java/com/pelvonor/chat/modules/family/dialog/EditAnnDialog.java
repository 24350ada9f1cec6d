/*
 * Shows an announcement input dialog that spans the window width, wraps its content height and
 * ignores outside touches. A tap on tv_cancle dismisses it.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavovia.huadeng.R;

public class EditAnnDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned in onCreate, so it stays null until the dialog has been created or shown.
     */
    private EditText mEtAnn;

    public void bindData(){

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eidit_family_ann_dialog);
        mEtAnn = findViewById(R.id.et_family_ann);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        // With this set to false, the dialog can be closed only by a button or by the back key.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

    }


    public EditAnnDialog(@NonNull Context context) {
        super(context);
    }

    public EditAnnDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EditAnnDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        // Taps from both registered buttons arrive here. The tv_cancle case dismisses the dialog.
        switch (v.getId()){
            case R.id.tv_cancle:
                dismiss();
                break;
        }
    }
}
