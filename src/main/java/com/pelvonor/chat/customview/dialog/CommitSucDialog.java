/*
 * Shows a full-width, non-cancelable confirmation with a title and one button. Pressing the button
 * dismisses the dialog and then forwards the click to the listener set by setYesClick.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class CommitSucDialog extends Dialog implements View.OnClickListener {

    private TextView tvYes;
    private TextView tvTitle;

    private View.OnClickListener mYesClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_suc_dialog);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvYes = (TextView) findViewById(R.id.yes);
        tvYes.setOnClickListener(this);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // With cancel disabled the back key does not close the dialog, which leaves the yes button
        // as the way out.
        setCancelable(false);
    }

    /**
     * tvTitle is assigned in onCreate, so call this after the dialog has been shown.
     */
    public void bindData(String title) {
        tvTitle.setText(title);
    }
    public void setYesClick(View.OnClickListener l) {
        mYesClickListener = l;
    }

    public CommitSucDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes) {
            dismiss();
            if (mYesClickListener != null)
                mYesClickListener.onClick(v);
        }
    }
}
