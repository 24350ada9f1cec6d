/*
 * Shows a read-only announcement text in a dialog that spans the window width and wraps its
 * content height. Unlike the other dialogs here, it does not call setCanceledOnTouchOutside.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavovia.huadeng.R;

public class FamilyAnnDialgo extends Dialog {


    private TextView mTvAnn;

    /**
     * mTvAnn is found in onCreate, so bindData must be called after the dialog has been created or
     * shown.
     */
    public void bindData(String content){
        mTvAnn.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_ann_dialog);
        mTvAnn = findViewById(R.id.tv_family_ann);

        // Overrides the window size set by the theme: full width, and only as tall as the
        // announcement content.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

    }

    public FamilyAnnDialgo(@NonNull Context context) {
        super(context);
    }

    public FamilyAnnDialgo(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FamilyAnnDialgo(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
