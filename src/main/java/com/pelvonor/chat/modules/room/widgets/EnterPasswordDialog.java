/*
 * Builds a password prompt in code and shows it as soon as it is constructed, unless the activity
 * is gone or finishing. The OK path passes a trimmed, non-empty password to the callback after
 * dismissing. The cancel path, reached by the cancel button or any other cancel of the dialog, can
 * finish the calling activity.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * Asks for a locked room's password; it shows itself when made. OK hands the typed password to
 * the callback. With finishOnCancel, cancelling also closes the room screen that asked.
 */
public class EnterPasswordDialog extends AppCompatDialog {

    /**
     * Called once per accepted entry, after the dialog has been dismissed.
     */
    public interface IEnterPasswordCallBack {
        void onPassword(String password);
    }

    private final Activity activity;
    private final boolean finishOnCancel;
    private final IEnterPasswordCallBack callBack;

    /**
     * Uses the text password keyboard; the other constructor can switch to digits only.
     */
    public EnterPasswordDialog(Activity activity, String message, boolean finishOnCancel, IEnterPasswordCallBack callBack) {
        this(activity, message, finishOnCancel, false, callBack);
    }

    public EnterPasswordDialog(Activity activity, String message, boolean finishOnCancel, boolean numberOnly, IEnterPasswordCallBack callBack) {
        super(activity);
        this.activity = activity;
        this.finishOnCancel = finishOnCancel;
        this.callBack = callBack;
        initView(message, numberOnly);
        // Showing a dialog for a finishing or null activity is skipped, so the dialog stays built
        // but hidden.
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }

    private void initView(String message, boolean numberOnly) {
        int pad = OtherUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        // An empty or null message falls back to a fixed default title.
        title.setText(TextUtils.isEmpty(message) ? "需要密码" : message);
        title.setTextSize(16);
        root.addView(title);

        final EditText input = new EditText(getContext());
        input.setHint("请输入房间密码");
        // Both variants mask what is typed; numberOnly only changes which keyboard appears.
        input.setInputType(numberOnly ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(input);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        cancel.setPadding(pad, pad, pad, pad);
        TextView ok = new TextView(getContext());
        ok.setText("确定");
        ok.setPadding(pad, pad, pad, pad);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);

        // cancel() rather than dismiss(), so the cancel button takes the same path as a back press
        // and reaches the listener below.
        cancel.setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> {
            // Only a cancel finishes the activity; the OK path uses dismiss(), which does not fire
            // this listener.
            if (finishOnCancel && activity != null) {
                activity.finish();
            }
        });
        ok.setOnClickListener(v -> {
            // Surrounding spaces are dropped, so "  12 " becomes "12"; input that is blank after
            // trimming leaves the dialog open and sends nothing.
            String password = input.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                return;
            }
            // Dismissed before the callback runs, so the callback may open another dialog without
            // this one still on screen.
            dismiss();
            if (callBack != null) {
                callBack.onPassword(password);
            }
        });
    }
}
