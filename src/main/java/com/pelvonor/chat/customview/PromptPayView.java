/*
 * A dialog built from dialog_prompt_pay with a transparent window, 40dp side padding and full
 * width. The constructor is private, so callers go through the static Builder method, set texts,
 * the check box and listeners with chained Builder calls, and take the dialog from build. Tapping
 * the VIP line, cancel or pay first dismisses the dialog, then calls the matching listener; the
 * choice also reports whether the check box is ticked.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * Pay prompt for paid content: a message, an optional VIP line that opens the VIP page, and the
 * cancel (0) and pay (1) choices reported to an OnSelectedListener. Created through Builder.
 */
public class PromptPayView extends AppCompatDialog {
    private final TextView titleView, messageView, vipView;
    private final CheckBox noLongerCheckBox;
    private SelectDialog.OnSelectedListener onSelectedListener;
    private OnOpenVipListener onOpenVipListener;

    private PromptPayView(Context context) {
        super(context, 0);
        Window window = getWindow();
        // A transparent window background lets only the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(0));
        int padding = OtherUtils.dpToPx(40);
        // Padding on the decor view keeps a 40dp gap on each side while the width is MATCH_PARENT.
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setContentView(R.layout.dialog_prompt_pay);
        titleView = findViewById(R.id.tv_prompt_title);
        messageView = findViewById(R.id.tv_prompt_message);
        vipView = findViewById(R.id.tv_prompt_vip);
        noLongerCheckBox = findViewById(R.id.cb_prompt_no_longer);
        vipView.setOnClickListener(v -> {
            dismiss();
            if (onOpenVipListener != null) onOpenVipListener.onOpenVip();
        });
        // Both buttons share this listener: the pay id maps to SELECT_ID_POSITIVE and any other
        // id, the cancel button, to SELECT_ID_NEGATIVE.
        View.OnClickListener choice = v -> {
            dismiss();
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(v.getId() == R.id.tv_prompt_pay
                        ? SelectDialog.OnSelectedListener.SELECT_ID_POSITIVE
                        : SelectDialog.OnSelectedListener.SELECT_ID_NEGATIVE, noLongerCheckBox.isChecked());
            }
        };
        findViewById(R.id.tv_prompt_cancel).setOnClickListener(choice);
        findViewById(R.id.tv_prompt_pay).setOnClickListener(choice);
    }

    /**
     * Null or empty text hides the view with GONE, so it takes no space.
     */
    private static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public interface OnOpenVipListener {
        void onOpenVip();
    }

    /**
     * A static method named like the class lets callers write PromptPayView.Builder(context)
     * without new.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final PromptPayView dialog;

        /**
         * The dialog is created at once and every setter writes into it, so build returns that
         * same instance each time.
         */
        private Builder(Context context) {
            dialog = new PromptPayView(context);
        }

        public Builder setTitle(CharSequence title) {
            setTextOrHide(dialog.titleView, title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            setTextOrHide(dialog.messageView, message);
            return this;
        }

        public Builder setVipMessage(CharSequence vipMessage) {
            setTextOrHide(dialog.vipView, vipMessage);
            return this;
        }

        public Builder setNoLongerCheckBoxStatus(boolean visible, boolean checked) {
            dialog.noLongerCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The checked state is set even when the box is hidden, and a hidden box's state is
            // still reported with the choice.
            dialog.noLongerCheckBox.setChecked(checked);
            return this;
        }

        public Builder setOnOpenVipListener(OnOpenVipListener listener) {
            dialog.onOpenVipListener = listener;
            return this;
        }

        public Builder setOnSelectedListener(SelectDialog.OnSelectedListener listener) {
            dialog.onSelectedListener = listener;
            return this;
        }

        public PromptPayView build() {
            return dialog;
        }
    }
}
