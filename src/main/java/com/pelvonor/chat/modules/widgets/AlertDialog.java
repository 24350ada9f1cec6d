/*
 * Builds the whole dialog in code, with no layout resource. Builder setters record values, and
 * build() reads them into a white, rounded, vertical LinearLayout. That layout holds an optional
 * title, an optional message and a button that is always present. Each build() call makes a new
 * dialog from the builder's current values. The window is made transparent and set to 290 dp wide,
 * so only the rounded panel shows.
 */
package com.pelvonor.chat.modules.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * Notice dialog: title, message and one button. Built with
 * AlertDialog.Builder(context).setTitle(..).setMessage(..).setButtonText(..).build().show().
 */
public class AlertDialog extends Dialog {

    /** Told when the button closes the dialog (selected is true then). */
    public interface OnSelectedListener {
        void onSelected(boolean selected);
    }

    /**
     * Private, so a dialog can only be made through Builder.build().
     */
    private AlertDialog(Context context) {
        super(context);
    }

    /**
     * A static factory with the nested class's name, so callers write AlertDialog.Builder(context)
     * without new.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence buttonText;
        /**
         * Defaults: the message is centred and the dialog is cancelable; the button text stays
         * null until it is set.
         */
        private int messageGravity = Gravity.CENTER;
        private boolean cancelable = true;
        private OnSelectedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            // The resource id is turned into text at once, through the builder's context.
            return setTitle(context.getString(titleRes));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setButtonText(CharSequence buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setButtonText(int buttonTextRes) {
            return setButtonText(context.getString(buttonTextRes));
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog(context);
            // Has to come before setContentView, which happens near the end of build.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            // Sets 20 dp of padding on the top and sides and 8 dp at the bottom, below the button
            // row.
            int padding = OtherUtils.dpToPx(20);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, OtherUtils.dpToPx(8));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(OtherUtils.dpToPx(12));
            // A GradientDrawable gives the panel a white fill with 12 dp rounded corners.
            root.setBackground(background);

            // With a null title no view is added, so the message or the button becomes the top
            // row.
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(17);
                titleView.setTextColor(0xff333333);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextSize(14);
                messageView.setTextColor(0xff666666);
                messageView.setGravity(messageGravity);
                // Uses half the padding, 10 dp, above and below the message.
                messageView.setPadding(0, padding / 2, 0, padding / 2);
                root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView button = new TextView(context);
            // Falls back to the platform's OK string when no button text was set.
            button.setText(buttonText != null ? buttonText : context.getString(android.R.string.ok));
            button.setTextSize(16);
            button.setTextColor(0xffff4d81);
            button.setGravity(Gravity.CENTER);
            // Closes the dialog and then reports true. Cancelling with the back key skips this
            // listener entirely.
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(true);
                }
            });
            // The button row is full width and a fixed 48 dp tall.
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(48)));
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the rounded corners show instead of the
                // default dialog frame.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // A fixed width of 290 dp, with the height following the content.
                window.setLayout(OtherUtils.dpToPx(290), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
