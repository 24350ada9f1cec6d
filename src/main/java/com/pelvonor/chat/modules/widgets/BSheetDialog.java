/*
 * Builds the sheet in code. The Builder stores each item as an Object[] of id, text and colour, in
 * the order they were added. build() turns them into 52 dp rows, then adds a grey cancel row
 * underneath. An item tap closes the dialog and passes that item's id to the listener, while the
 * cancel row only closes it. The window sits at the bottom, full width, with the BSheetDialog
 * style's animations.
 */
package com.pelvonor.chat.modules.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action sheet sliding up from the bottom: a list of items and a cancel row. Built with
 * BSheetDialog.Builder(context).addItem(id, text)...setOnItemClickListener(l).build().show().
 */
public class BSheetDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int itemId);
    }

    private BSheetDialog(Context context) {
        super(context);
    }

    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Each entry is {Integer id, String text, Integer colour}, and build casts them back in
         * that order. Only the three-argument addItem fills this list, which keeps that layout.
         */
        private final List<Object[]> items = new ArrayList<>();
        private OnItemClickListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(int id, String text) {
            // Gives the text a default dark grey colour of 0xff333333.
            return addItem(id, text, 0xff333333);
        }

        public Builder addItem(int id, int textRes) {
            return addItem(id, context.getString(textRes));
        }

        public Builder addItem(int id, String text, int color) {
            // Ids are not checked, so duplicate ids give rows that report the same id.
            items.add(new Object[]{id, text, color});
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BSheetDialog build() {
            BSheetDialog dialog = new BSheetDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            for (Object[] item : items) {
                // Copied into a final local so that each row's lambda reports its own id.
                final int id = (Integer) item[0];
                TextView row = row((String) item[1], (Integer) item[2]);
                row.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(id);
                    }
                });
                root.addView(row);
            }
            // Always added last, whatever the items. A builder with no items gives a sheet with
            // only this row.
            TextView cancel = row("取消", 0xff999999);
            cancel.setOnClickListener(v -> dialog.dismiss());
            root.addView(cancel);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background removes the default dialog frame around the
                // white rows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The enter and exit animations come from the R.style.BSheetDialog resource.
                window.setWindowAnimations(R.style.BSheetDialog);
            }
            return dialog;
        }

        private TextView row(String text, int color) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(16);
            view.setGravity(Gravity.CENTER);
            // Each row is full width and 52 dp tall. The params are set here so that root.addView
            // keeps them.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(52)));
            return view;
        }
    }
}
