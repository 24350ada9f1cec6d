/*
 * A centred, cancelable confirmation dialog with a tickable image whose state is kept in selected
 * (0 or 1). "yes" only dismisses. "cancel" calls the listener first and then dismisses. The
 * dismiss override stores a show time and the current selection in PreferenceManager, keyed by the
 * current user id, before closing the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.PreferenceManager;
import com.quavovia.huadeng.R;

public class RoomWatchOutDialog extends AppCompatDialog {

    private OnCancelListener mListener;
    /**
     * 1 means ticked and 0 means unticked. It starts at 0 for every new dialog and is not read
     * back from preferences here.
     */
    private int selected = 0;

    public RoomWatchOutDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_room_watch_out);
        setWindowAttributes();
        setCancelable(true);
        initView();
    }

    private void initView() {
        setSelected(selected);
        findViewById(R.id.cl_selected).setOnClickListener(v -> {
            // Flips between 0 and 1 on each tap, then redraws the tick image.
            selected = selected == 1 ? 0 : 1;
            setSelected(selected);
        });

        findViewById(R.id.yes).setOnClickListener(v -> dismiss());

        findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mListener != null) {
                // The listener runs before dismiss, so it runs before the preferences are written.
                mListener.onCancelListener();
            }
            dismiss();
        });

    }

    private void setSelected(int selected) {
        ImageView iv_selected = findViewById(R.id.iv_selected);
        iv_selected.setImageResource(selected == 1 ? R.drawable.ic_selected_highlight : R.drawable.ic_selected_normal);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mListener = listener;
    }

    public interface OnCancelListener {
        void onCancelListener();
    }

    @Override
    public void dismiss() {
        // Both values are keyed by the user id as a string, so each account keeps its own record.
        // A back-press cancel also ends up here, because Dialog.cancel calls dismiss.
        PreferenceManager.getInstance().setRoomWatchOutShowTime(String.valueOf(PreferenceManager.getInstance().getUserId()));
        PreferenceManager.getInstance().setRoomWatchOutSelect(String.valueOf(PreferenceManager.getInstance().getUserId()), selected);
        super.dismiss();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Dims the screen behind to 40% and makes the window background transparent, so only the
        // layout's own background shows.
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }
}
