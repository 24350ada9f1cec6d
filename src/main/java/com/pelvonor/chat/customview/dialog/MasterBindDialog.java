/*
 * Confirmation dialog for binding to another user, showing that user's avatar and nickname with
 * cancel and yes buttons. Views are looked up in onCreate, so bindData only works after the dialog
 * has been shown. Both buttons report to an optional MasterBindDialogClickListener. Cancel
 * dismisses first, while yes leaves closing the dialog to the listener.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class MasterBindDialog extends Dialog implements View.OnClickListener {

    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvMessage;
    private MasterBindDialogClickListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_bind_dialog);
        mSdvAvatar = findViewById(R.id.sdv_avatar_dialog);
        mTvName = findViewById(R.id.tv_name_dialog);
        mTvMessage = findViewById(R.id.tv_content_dialog);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        // The width is stretched to the screen and the height follows the content. This must run
        // after setContentView so the window has its final layout.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setDialogBtnClickListener(MasterBindDialogClickListener listener) {
        mListener = listener;
    }

    /**
     * OtherUtils.getFileUrl turns the stored avatar value into the URI that the Fresco view loads.
     * mSdvAvatar is null until onCreate has run.
     */
    public void bindData(User user) {
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        mTvName.setText(user.getNickname());
    }

    public MasterBindDialog(Context context) {
        super(context);
    }

    public MasterBindDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MasterBindDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // The dialog closes before the callback, so a listener that shows another dialog
                // is not stacked under this one.
                dismiss();
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;

            case R.id.yes:
                // Yes does not dismiss; the listener must close the dialog if needed. With no
                // listener set, the tap does nothing.
                if (mListener != null) {
                    mListener.onYesClick();
                }
                break;
        }
    }

    public interface MasterBindDialogClickListener {
        void onYesClick();

        void onCancelClick();
    }
}
