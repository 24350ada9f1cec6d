/*
 * A confirmation dialog assembled in code. The Builder collects string resource ids and listeners;
 * an id of 0 means that part is left out. build creates a new dialog with a vertical layout in
 * this order: title, message, the "don't remind" checkbox, then a right-aligned button row. The
 * negative button is added before the positive one. The private constructor means dialogs come
 * only from build. Each button closes the dialog before calling its listener with that dialog.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * A PK confirmation: title, message, an optional "don't remind again" box and two buttons. Each
 * button closes the dialog and then runs its listener.
 */
public class PKAlertDialog extends AppCompatDialog {

    public interface OnButtonClickListener {
        void onClick(PKAlertDialog dialog);
    }

    /**
     * Private, so a dialog can only be obtained through Builder.build.
     */
    private PKAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * All ids default to 0, which is never a valid Android resource id, so 0 serves as "not
         * set".
         */
        private int titleId, messageId, positiveTextId, negativeTextId;
        /**
         * Either listener may stay null; its button then only closes the dialog.
         */
        private OnButtonClickListener positiveListener, negativeListener;
        private boolean showDoNotRemindAgain;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter returns the builder, so calls can be chained up to build.
         */
        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        /**
         * The listener is stored together with the text; a text id of 0 drops the button even when
         * a listener is given.
         */
        public Builder setPositiveButtonText(int textId, OnButtonClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonText(int textId, OnButtonClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public Builder isShowDoNotRemindAgainCheckBox(boolean show) {
            this.showDoNotRemindAgain = show;
            return this;
        }

        /**
         * Every call makes a fresh dialog and views, so one builder can produce several dialogs.
         */
        public PKAlertDialog build() {
            final PKAlertDialog dialog = new PKAlertDialog(context);
            int pad = OtherUtils.dpToPx(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (titleId != 0) {
                TextView title = new TextView(context);
                title.setText(titleId);
                title.setTextSize(16);
                root.addView(title);
            }
            if (messageId != 0) {
                TextView message = new TextView(context);
                message.setText(messageId);
                // The message gets half the outer padding above and below: 16 dp outside, 8 dp
                // around the message.
                message.setPadding(0, pad / 2, 0, pad / 2);
                root.addView(message);
            }
            CheckBox doNotRemindCheckBox = new CheckBox(context);
            doNotRemindCheckBox.setText("不再提醒");
            // GONE rather than INVISIBLE, so a hidden checkbox takes no space.
            doNotRemindCheckBox.setVisibility(showDoNotRemindAgain ? View.VISIBLE : View.GONE);
            root.addView(doNotRemindCheckBox);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // Added negative first; in the end-aligned row that puts it left of the positive
            // button.
            addButton(dialog, buttons, negativeTextId, negativeListener);
            addButton(dialog, buttons, positiveTextId, positiveListener);
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(PKAlertDialog dialog, LinearLayout buttons, int textId, OnButtonClickListener listener) {
            // With neither text set there are no buttons, and the dialog can only be closed by
            // cancelling it.
            if (textId == 0) return;
            TextView button = new TextView(context);
            button.setText(textId);
            int pad = OtherUtils.dpToPx(12);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(v -> {
                // Dismissed first, so the listener gets a dialog that is already closing.
                dialog.dismiss();
                if (listener != null) listener.onClick(dialog);
            });
            buttons.addView(button);
        }
    }
}
