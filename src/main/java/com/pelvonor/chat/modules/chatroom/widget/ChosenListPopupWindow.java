/*
 * A drop-down list of live rooms under a given view. The constructor fixes the window: 220 dp
 * wide, wrapping its content, focusable and closed by outside touches on a white background. Each
 * show rebuilds the whole content: a header picked by the mode flags, then one row per room. The
 * current room's row is marked and has no tap action. Tapping any other row closes the popup and
 * restarts the room screen for that room, as audience in live mode.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * The chosen anchors' live rooms under the room's chosen button; a tap switches to that room.
 */
public class ChosenListPopupWindow extends PopupWindow {

    private final Activity activity;

    public ChosenListPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(OtherUtils.dpToPx(220));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is set along with outside-touchable, so a touch outside closes the window.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * chosen 1 lists new anchors, 2 good-looking anchors; isTags lists the rooms of a tag.
     */
    public void show(View anchor, List<LiveList2Model.LiveList2Bean> list, int chosen, String currentRoomId, boolean isTags) {
        int pad = OtherUtils.dpToPx(10);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView header = new TextView(activity);
        // isTags takes precedence over chosen, and any chosen value other than 1 gets the second
        // header, not only 2.
        header.setText(isTags ? "同标签主播" : (chosen == 1 ? "精选萌新主播" : "精选颜值主播"));
        layout.addView(header);
        // A null list leaves just the header.
        if (list != null) {
            for (final LiveList2Model.LiveList2Bean bean : list) {
                TextView row = new TextView(activity);
                row.setPadding(0, pad, 0, pad);
                // TextUtils.equals counts two nulls as equal, so with a null currentRoomId, a bean
                // with a null id is marked current.
                boolean current = TextUtils.equals(bean.id, currentRoomId);
                row.setText(bean.nickname + (current ? "（当前）" : ""));
                if (!current) {
                    row.setOnClickListener(v -> {
                        // The popup is closed before the room is switched, so it does not outlive
                        // the restart.
                        dismiss();
                        RoomController.getInstance().reStartActivity(activity, bean.id, "live", "audience", null);
                    });
                }
                layout.addView(row);
            }
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        // Replacing the content on every call means a second show displays only the new list.
        setContentView(scrollView);
        showAsDropDown(anchor);
    }
}
