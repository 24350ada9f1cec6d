/*
 * Shows a full-screen information dialog with a title, a message and a single button, kept in one
 * shared instance. The dialog is built on the first show with the context passed then. Later calls
 * reuse it and only refresh its texts and listener. A tap on the button or on the root view
 * dismisses it, and close drops the dialog and the shared instance when called from the Activity
 * that owns it.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class PopInfoView {

    private static PopInfoView _instance;
    private Dialog win;
    private String title, text, yesStr;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * When set, this takes priority over text in show; only setText(String) clears it.
     */
    private SpannableString spannableString;

    public static PopInfoView getInstance() {
        if (_instance == null) {
            _instance = new PopInfoView();
        }
        return _instance;
    }

    public PopInfoView setTitle(String str) {
        title = str;
        return _instance;
    }

    public PopInfoView setText(String str) {
        text = str;
        spannableString = null;
        return _instance;
    }

    public PopInfoView setText(SpannableString str) {
        spannableString = str;
        return _instance;
    }

    public PopInfoView setYesText(String str) {
        yesStr = str;
        return _instance;
    }

    public PopInfoView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * Builds the dialog only when none exists, so later calls reuse the dialog made with the first
     * context and only update its texts.
     */
    public void show(Context context) {
        if (win == null) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_popinfoview, null);
            layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
            // The root view also dismisses on tap, so touching anywhere in the full-screen layout
            // closes the dialog.
            layout.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            // Must come before setContentView, because Android rejects window feature requests
            // once content has been added.
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(layout);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        }
        // A null listener leaves in place any listener that an earlier call set on the reused
        // dialog.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }
        // Defaults are written back into the fields, and getInstance does not reset them, so they
        // stay until they are changed or close runs.
        if (title == null) {
            title = "提示";
        }
        ((TextView) win.findViewById(com.lihang.R.id.title)).setText(title);
        if (text == null) {
            text = "";
        }
        if (spannableString != null) {
            ((TextView) win.findViewById(com.lihang.R.id.content)).setText(spannableString);
        } else {
            ((TextView) win.findViewById(com.lihang.R.id.content)).setText(text);
        }
        if (yesStr == null) {
            yesStr = "确定";
        }
        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);

        // Shown only for a live Activity and only if not already visible; otherwise the texts are
        // updated but nothing is shown.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
            win.show();
        }
    }

    /**
     * Only the Activity that owns the dialog can close it; the state is cleared even when that
     * Activity is finishing.
     */
    public void close(Context context) {
        if (context instanceof Activity) {
            if (win != null && context == OtherUtils.scanForActivity(win.getContext())) {
                if (!((Activity) context).isFinishing()) {
                    win.dismiss();
                }
                title = null;
                text = null;
                yesStr = null;
                onDismissListener = null;
                win = null;
                _instance = null;
            }
        }
    }
}
