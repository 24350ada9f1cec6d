/*
 * Dialog that asks the user about the adolescent (youth) mode. Its window is stretched to full
 * width and it cannot be dismissed by tapping outside. The confirm button reports the isNewUser
 * flag back to the hosting Context. The other button opens AdolescentNotOpenActivity. Either
 * button then closes the dialog. setNewUser must be called before the user can press confirm,
 * otherwise false is reported.
 */
package com.pelvonor.chat.modules.adolescent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvonor.chat.modules.adolescent.activity.AdolescentNotOpenActivity;
import com.quavovia.huadeng.R;

/*
创建青少年模式
 */
public class AdolescentModelDialog extends Dialog implements View.OnClickListener {
    /**
     * Only passed through to the listener on confirm; it defaults to false.
     */
    private boolean isNewUser;
    /**
     * Taken from the constructing Context, so the Context must implement NoticeDialogListener or
     * construction throws ClassCastException.
     */
    private NoticeDialogListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_adolescent_model_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        // Runs after setContentView so the window attributes apply to the inflated layout.
        adaptiveWindow();
    }

    private void initView() {
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_go_adolescent).setOnClickListener(this);
    }

    /*
     * 设置窗口宽度自适应
     * */
    private void adaptiveWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Passes the stored isNewUser flag so the host can decide what to do after the
                // user accepts.
                listener.onAdolescentDialogClick(isNewUser);
                dismiss();
                break;
            case R.id.tv_go_adolescent:
                getContext().startActivity(new Intent(getContext(), AdolescentNotOpenActivity.class));
                dismiss();
                break;
        }
    }

    public AdolescentModelDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public AdolescentModelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        listener = (NoticeDialogListener) context;
    }

    protected AdolescentModelDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        listener = (NoticeDialogListener) context;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public interface NoticeDialogListener {
        void onAdolescentDialogClick(boolean isNewUser);
    }

}
