/*
 * Tells the user they lack funds and offers a recharge. The Activity passed to setActivity is used
 * to open OnekeyRechargeView. Every button click dismisses the dialog, and the dismiss listener
 * clears that Activity reference.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.quavovia.huadeng.R;

public class NoMoneyDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Activity mAct;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_money_dialog_layout);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // The dialog registers itself as its own dismiss listener, so any close, including back
        // press or outside tap, clears mAct.
        setOnDismissListener(this);
    }


    public NoMoneyDialog(Context context) {
        super(context);
    }

    public NoMoneyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NoMoneyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Must be called before each show, since onDismiss sets mAct back to null. A recharge tap
     * without it passes null to OnekeyRechargeView.
     */
    public void setActivity(Activity act) {
        mAct = act;
    }

    @Override
    public void onClick(View v) {
        // Only the recharge button opens the recharge view. Cancel falls through to the dismiss
        // below, as recharge does too.
        if (v.getId() == R.id.tv_recharge) {
            OnekeyRechargeView.getInstance().show(mAct, "fudai");
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the reference keeps the dialog from holding on to the Activity after it closes.
        mAct = null;
    }
}
