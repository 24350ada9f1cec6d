/*
 * A centred confirm dialog with a title, a message, an optional "do not prompt" check box and two
 * buttons, set up through the nested Builder returned by the static Builder(context) method. Each
 * Builder call forwards to the dialog's setter at once and returns the builder, and build()
 * returns that same dialog. A click on either button dismisses the dialog, then reports which
 * button was pressed and the check box state to the OnSelectedListener.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class SelectDialog extends AppCompatDialog {
    private Context context;
    private TextView titleView, messageView;
    private CheckBox noLongerCheckBox;
    private TextView positiveButton, negativeButton;
    private OnSelectedListener onSelectedListener;

    /**
     * The constructor is private, so instances come only through Builder; the window exists as
     * soon as the dialog is constructed, which lets its attributes be set before the content view.
     */
    private SelectDialog(Context context) {
        super(context, 0);
        this.context = context;
        setWindowAttributes();
        setContentView(R.layout.dialog_select);

        // The title and message ids come from com.lihang.R while the other views use the app's R;
        // all of them are looked up in dialog_select.
        titleView = findViewById(com.lihang.R.id.title);
        messageView = findViewById(com.lihang.R.id.message);
        noLongerCheckBox = findViewById(R.id.noLonger);

        // One listener serves both buttons. It dismisses first, so the callback runs after the
        // dialog closes, and it reads the check box state at click time even when the box is
        // hidden. With no listener set, a click only dismisses.
        View.OnClickListener onClickListener = v -> {
            dismiss();
            if (onSelectedListener != null) {
                switch (v.getId()) {
                    case R.id.positiveButton:
                        onSelectedListener.onSelected(OnSelectedListener.SELECT_ID_POSITIVE, noLongerCheckBox.isChecked());
                        break;
                    case R.id.negativeButton:
                        onSelectedListener.onSelected(OnSelectedListener.SELECT_ID_NEGATIVE, noLongerCheckBox.isChecked());
                        break;
                }
            }
        };

        positiveButton = findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(onClickListener);

        negativeButton = findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(onClickListener);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 40 dp of padding on each side keeps the dialog off the screen edges even though its
        // width is MATCH_PARENT.
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4F);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(context.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty title hides the view so no blank row remains; for example, setTitle("") sets it
        // to GONE.
        titleView.setVisibility(title.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setMessage(int messageId) {
        setMessage(context.getString(messageId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // An empty message likewise hides the message view.
        messageView.setVisibility(message.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setNoLongerCheckBoxStatus(boolean visible, boolean checked) {
        // Uses R.string.do_not_prompt as the default label.
        setNoLongerCheckBoxStatus(visible, checked, R.string.do_not_prompt);
    }

    public void setNoLongerCheckBoxStatus(boolean visible, boolean checked, int textId) {
        setNoLongerCheckBoxStatus(visible, checked, context.getString(textId));
    }

    public void setNoLongerCheckBoxStatus(boolean visible, boolean checked, String text) {
        noLongerCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The checked state is applied even when the box is hidden, and it is still reported to
        // the listener on a click.
        noLongerCheckBox.setChecked(checked);
        noLongerCheckBox.setText(text);
    }

    public void setPositiveButtonText(int textId) {
        setPositiveButtonText(context.getString(textId));
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(int textId) {
        setNegativeButtonText(context.getString(textId));
    }

    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setText(text);
    }

    /**
     * Wraps one dialog created when the builder is made; every setter changes that dialog straight
     * away.
     */
    public static class Builder {
        private SelectDialog dialog;

        private Builder(Context context) {
            dialog = new SelectDialog(context);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int textId) {
            dialog.setTitle(textId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int textId) {
            dialog.setMessage(textId);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            dialog.setMessageGravity(gravity);
            return this;
        }

        public Builder setOnSelectedListener(OnSelectedListener onSelectedListener) {
            dialog.setOnSelectedListener(onSelectedListener);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean visible, boolean checked) {
            dialog.setNoLongerCheckBoxStatus(visible, checked);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean visible, boolean checked, int textId) {
            dialog.setNoLongerCheckBoxStatus(visible, checked, textId);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean visible, boolean checked, String text) {
            dialog.setNoLongerCheckBoxStatus(visible, checked, text);
            return this;
        }

        public Builder setPositiveButtonText(int textId) {
            dialog.setPositiveButtonText(textId);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            dialog.setPositiveButtonText(text);
            return this;
        }

        public Builder setNegativeButtonText(int textId) {
            dialog.setNegativeButtonText(textId);
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            dialog.setNegativeButtonText(text);
            return this;
        }

        /**
         * Returns the same instance on every call, so a builder yields exactly one dialog.
         */
        public SelectDialog build() {
            return dialog;
        }
    }

    /**
     * A static factory that shares the class's name; since the Builder constructor is private,
     * callers write SelectDialog.Builder(context).
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public interface OnSelectedListener {
        /**
         * These values are passed as selectId: 0 for the negative button, 1 for the positive.
         */
        int SELECT_ID_NEGATIVE = 0;
        int SELECT_ID_POSITIVE = 1;

        /**
         * isDoNotPrompt is the check box state at the moment of the click.
         */
        void onSelected(int selectId, boolean isDoNotPrompt);
    }
}
