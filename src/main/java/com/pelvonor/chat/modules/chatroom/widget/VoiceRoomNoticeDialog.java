/*
 * Reads the notice from the room state of RoomController's current RoomManager at the moment show
 * is called. It shows the notice in an AlertDialog whose single button only closes it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;

/**
 * Shows the voice room's notice to a visitor (the owner edits it in
 * VoiceRoomNoticeDialogFragment).
 */
public class VoiceRoomNoticeDialog {
    private final Activity activity;

    public VoiceRoomNoticeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A missing manager, missing state info and an empty notice all lead to the placeholder
        // text instead of an empty message.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        RoomStateInfo info = roomManager == null ? null : roomManager.getRoomStateInfo();
        String notice = info == null ? null : info.getRoom_notice();
        new AlertDialog.Builder(activity)
                .setTitle("房间公告")
                .setMessage(TextUtils.isEmpty(notice) ? "暂无公告" : notice)
                .setPositiveButton("知道了", null)
                .show();
    }
}
