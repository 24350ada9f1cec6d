/*
 * Builds a bottom-anchored dialog in code: a weighted EditText beside a send TextView in a white
 * padded row. The constructor lays out the views and sets the window up so it can take focus and
 * resize with the keyboard. show() then asks for the keyboard after a short delay. Tapping send
 * captures the text, hides the keyboard and dismisses the dialog, and only then calls the listener
 * with the dialog and the text.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * Comment box at the bottom of the screen: a text field and a send button. The keyboard opens
 * with it; sending hands the text to the listener and closes the box.
 */
public class CustomInputTextDialog extends Dialog {

    public interface OnSendListener {
        void onSend(CustomInputTextDialog dialog, CharSequence content);
    }

    private final EditText editText;
    private OnSendListener onSendListener;

    public CustomInputTextDialog(Context context) {
        super(context, R.style.input_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = OtherUtils.dpToPx(10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        editText = new EditText(context);
        editText.setTextSize(14);
        // The field grows to at most four lines of height.
        editText.setMaxLines(4);
        // Width 0 with weight 1 lets the field take all the space left beside the send button.
        root.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView send = new TextView(context);
        send.setText("发送");
        send.setTextSize(15);
        send.setTextColor(0xffff4d81);
        send.setPadding(padding, padding, padding, padding);
        send.setOnClickListener(v -> {
            // The text is copied to a String before dismissing, so the listener gets the content
            // as it was when send was tapped.
            CharSequence content = editText.getText().toString();
            OtherUtils.hideSoftInputFromWindow(editText);
            dismiss();
            // The listener runs last, after the dialog is already dismissed; with no listener, the
            // text is dropped.
            if (onSendListener != null) {
                onSendListener.onSend(this, content);
            }
        });
        root.addView(send);
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, and only as tall as the row.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clearing these flags keeps the window focusable and able to receive the input
            // method, which the EditText needs for typing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Asks for the keyboard when the window is shown and resizes the window above it, so
            // the row stays visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setOnSendListener(OnSendListener listener) {
        this.onSendListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Lets the window take focus before the keyboard is asked for.
        new Handler().postDelayed(() -> OtherUtils.showSoftInputFromWindow(editText), 100);
    }
}
