/*
 * Builds a bottom sheet in code: a title and one radio button per beauty style on a dark, mostly
 * opaque panel. The stored room beauty style is an index into STYLES, and it selects the matching
 * button when the view is built. Each new choice is written to the settings at once, with no
 * confirm step. When a WTBeautyController has been set before the view is created, it is handed
 * this fragment. onStart then pins the dialog window to the bottom at full width.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.benqu.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * Bottom panel choosing the camera beauty style of rooms, calls and recordings; the choice is
 * kept in the settings (room beauty style) and the beauty controller is told about the panel.
 */
public class BeautyDialogFragment extends DialogFragment {
    /**
     * The position in this array is the value saved as the room beauty style, so the first entry
     * is stored as 0 and the last as 3; reordering it changes what saved values mean.
     */
    private static final String[] STYLES = {"关闭", "自然", "美白", "红润"};

    /**
     * Optional; when it is null the panel still works and only the hand-off in onCreateView is
     * skipped.
     */
    private WTBeautyController beautyCallback;

    public void setBeautyCallback(WTBeautyController beautyCallback) {
        this.beautyCallback = beautyCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller is handed this fragment each time the view is built, not once per
        // fragment.
        if (beautyCallback != null) {
            beautyCallback.set(this);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = OtherUtils.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);
        // ARGB color: alpha 0xE6 over black, so the panel is nearly opaque black.
        root.setBackgroundColor(0xE6000000);

        TextView title = new TextView(getContext());
        title.setText("美颜");
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        root.addView(title);

        RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.HORIZONTAL);
        // A stored value outside 0 to 3 matches no button, and the group opens with nothing
        // checked.
        int current = PreferenceManager.getInstance().getRoomBeautyStyle();
        for (int i = 0; i < STYLES.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Generated ids let RadioGroup tell the buttons apart, because check() and the
            // listener work by id.
            button.setId(View.generateViewId());
            button.setText(STYLES[i]);
            button.setTextColor(Color.WHITE);
            // The tag carries the style index that the listener reads back and saves.
            button.setTag(i);
            group.addView(button);
            // This check runs before the listener below is attached, so showing the current style
            // does not write it back to the settings.
            if (i == current) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // RadioGroup reports -1 when its check is cleared, and findViewById then returns null,
            // so nothing is saved.
            View checked = g.findViewById(checkedId);
            if (checked != null) {
                // The tag is an Integer set in the loop above; the cast unboxes it to the stored
                // style index.
                PreferenceManager.getInstance().setRoomBeautyStyle((Integer) checked.getTag());
            }
        });
        root.addView(group);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and the window setup is
        // then skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets the panel's own dark color show without the
            // default dialog frame around it.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
