/*
 * Shows an authentication-failure dialog with retry, contact-support and close actions. A touch
 * outside the dialog does not dismiss it. onCreate inflates the layout, wires the three views and
 * sizes the window to full width. Retry and close both dismiss the dialog and then invoke the
 * listener set through setReAuthClick, while contact-support opens ContactUsActivity itself and
 * then dismisses.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.modules.me.ContactUsActivity;
import com.quavovia.huadeng.R;

public class AuthFailDialog extends Dialog implements View.OnClickListener {

    private TextView mTvTitle;
    private View.OnClickListener mKeFuClickListener;
    private View.OnClickListener mReAuthClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_fail_dialog);
        findViewById(R.id.tv_redo).setOnClickListener(this);
        findViewById(R.id.tv_connect_kefu).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    /**
     * mTvTitle is assigned in onCreate, so this can only be called after the dialog has been
     * created, for example after show().
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setKeFuClick(View.OnClickListener listener) {
        mKeFuClickListener = listener;
    }

    public void setReAuthClick(View.OnClickListener listener) {
        mReAuthClickListener = listener;
    }


    public AuthFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_connect_kefu:
                // The support screen is started from the dialog's own context before the dialog
                // closes.
                getContext().startActivity(new Intent(getContext(), ContactUsActivity.class));
                dismiss();
                break;
            case R.id.tv_redo:
            // Close shares the retry path, so the re-auth listener fires for both. The view passed
            // to it lets the listener tell them apart by id.
            case R.id.iv_close:
                dismiss();
                if (mReAuthClickListener != null) {
                    mReAuthClickListener.onClick(v);
                }
                break;
            default:
                dismiss();
                break;
        }
    }
}
