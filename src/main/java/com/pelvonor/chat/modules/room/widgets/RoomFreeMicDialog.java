/*
 * Shows one switch for free mic, reading its start state from the current room state and sending
 * each change through the room presenter.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The anchor turns free mic (viewers go on the mic without asking) on or off.
 */
public class RoomFreeMicDialog extends AppCompatDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pad = OtherUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setPadding(pad, pad, pad, pad);
        TextView label = new TextView(getContext());
        label.setText("自由上麦");
        label.setTextSize(16);
        root.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Switch freeMic = new Switch(getContext());
        // Either a missing room manager or missing room state leaves the switch off.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        RoomStateInfo roomStateInfo = roomManager == null ? null : roomManager.getRoomStateInfo();
        // Free mic shows as on unless free_talk_closed is exactly "1"; a null value counts as on.
        freeMic.setChecked(roomStateInfo != null && !TextUtils.equals(roomStateInfo.getFree_talk_closed(), "1"));
        // Set after setChecked, so setting the start state does not send a request; only user
        // toggles do.
        freeMic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
            // Checked sends 1 and unchecked sends 0; without a helper or presenter the switch
            // still moves but nothing is sent.
            if (helper != null && helper.getLiveRoomPresenter() != null) {
                helper.getLiveRoomPresenter().closeFreeTalk(isChecked ? 1 : 0);
            }
        });
        root.addView(freeMic);
        return root;
    }
}
