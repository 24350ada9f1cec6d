/*
 * Builds the anchor's mic management dialog in code: a scrolling vertical list with one section
 * for users on the mic and one for users waiting. Each call to show refills the list from the base
 * room helper's current mic list. Each row's action button asks the helper to take that user off
 * or let them on, then closes the dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The anchor's view of the mic: the users on the mic (each can be taken off) and the users
 * waiting for it (each can be let on).
 */
public class CurrentConnectMicListDialog extends AppCompatDialog {

    private final LinearLayout listLayout;

    public CurrentConnectMicListDialog(Activity activity) {
        super(activity);
        ScrollView scrollView = new ScrollView(getContext());
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // Sixteen dp of padding on every side, converted to pixels for the current screen.
        int pad = OtherUtils.dpToPx(16);
        listLayout.setPadding(pad, pad, pad, pad);
        scrollView.addView(listLayout);
        setContentView(scrollView);
    }

    public void show(Activity activity) {
        // Returns without filling or showing when the activity is missing or finishing, where a
        // dialog cannot be shown.
        if (activity == null || activity.isFinishing()) return;
        fill();
        show();
    }

    private void fill() {
        // Removes the old rows first, so each show reflects the latest mic list instead of adding
        // to it.
        listLayout.removeAllViews();
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        // With no helper or no list, both titles still appear with no rows under them.
        TalkUserList micList = helper == null ? null : helper.getMicList();
        addTitle("当前连麦");
        if (micList != null && micList.getTalk_user() != null) {
            for (TalkUserList.TalkUser user : micList.getTalk_user()) {
                // Each lambda captures its own user, so the button acts on that row's uid.
                addRow(user, "下麦", () -> helper.closeUserMic(user.getUid()));
            }
        }
        addTitle("申请连麦");
        if (micList != null && micList.getWant_talk_user() != null) {
            for (TalkUserList.TalkUser user : micList.getWant_talk_user()) {
                addRow(user, "同意", () -> helper.agreeUserMic(user.getUid()));
            }
        }
    }

    private void addTitle(String text) {
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTextSize(16);
        title.setPadding(0, OtherUtils.dpToPx(8), 0, OtherUtils.dpToPx(8));
        listLayout.addView(title);
    }

    private void addRow(TalkUserList.TalkUser user, String action, Runnable onAction) {
        LinearLayout row = new LinearLayout(getContext());
        TextView name = new TextView(getContext());
        name.setText(user.getNickname());
        // Zero width with weight 1 lets the name take the remaining space and pushes the button to
        // the end of the row.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(getContext());
        button.setText(action);
        button.setPadding(OtherUtils.dpToPx(12), OtherUtils.dpToPx(6), OtherUtils.dpToPx(12), OtherUtils.dpToPx(6));
        // Runs the action, then dismisses; reopening the dialog reads the mic list again.
        button.setOnClickListener(v -> {
            onAction.run();
            dismiss();
        });
        row.addView(button);
        listLayout.addView(row);
    }
}
