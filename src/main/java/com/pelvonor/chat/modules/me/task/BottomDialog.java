/*
 * Shows a full-width sheet at the bottom of the screen holding a non-cyclic wheel filled from the
 * given list. The list, starting index and title are fixed in the constructor and applied in
 * onCreate. Cancel dismisses the sheet; Save reads the wheel's row and hands that list entry to
 * the listener, which may be set at any time before Save is tapped.
 */
package com.pelvonor.chat.modules.me.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.customview.WheelView;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Bottom sheet with a wheel over a list of values. Save reports the entry under the wheel.
 * index is the row shown first (-1 shows the first row); title is shown when not empty.
 */
public class BottomDialog extends Dialog {
    private final List<String> mList;
    private final int mIndex;
    private final String mTitle;
    private WheelView mWheelView;
    private IOnDialogClickListener mListener;

    /**
     * The list is kept by reference, so any change made to it before onCreate shows on the wheel.
     */
    public BottomDialog(Context context, int themeResId, List<String> list, String value, int index, String title) {
        super(context, themeResId);
        mList = list;
        mIndex = index;
        mTitle = title;
    }

    public interface IOnDialogClickListener {
        void onSaveListener(String value);
    }

    public void setOnDialogClickListener(IOnDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_wheel_dialog);
        Window window = getWindow();
        // MATCH_PARENT width, WRAP_CONTENT height and bottom gravity together pin the sheet across
        // the screen's bottom edge.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        TextView tvTitle = findViewById(R.id.tv_bottom_dialog_title);
        tvTitle.setText(mTitle);
        // TextUtils.isEmpty is true for null as well as "", so both hide the title row.
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        mWheelView = findViewById(R.id.bottom_dialog_wheel);
        mWheelView.setCyclic(false);
        mWheelView.setData(mList);
        // An index outside the list, such as -1, or 5 on a three-item list, skips setDefault and
        // leaves the wheel on its own starting row.
        if (mIndex >= 0 && mIndex < mList.size()) {
            mWheelView.setDefault(mIndex);
        }
        findViewById(R.id.tv_bottom_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_bottom_dialog_save).setOnClickListener(v -> {
            int selected = mWheelView.getSelected();
            // Nothing is reported when no listener is set or the wheel reports a row outside the
            // list, such as -1 on an empty list.
            if (mListener != null && selected >= 0 && selected < mList.size()) {
                mListener.onSaveListener(mList.get(selected));
            }
        });
    }
}
