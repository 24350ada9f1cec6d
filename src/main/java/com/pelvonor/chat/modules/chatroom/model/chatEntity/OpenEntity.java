/*
 * Entity for a room-reopened notice. Its payload is passed on to the super constructor, and
 * nothing more is read here. open() restarts the current room activity with the room manager's
 * current room type and role.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.app.Activity;

import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;

/**
 * open: the room was opened again; the viewer re-enters it. Not listed.
 */
public class OpenEntity extends CommonChatEntity {

    public OpenEntity(UIType uiType, String room_id, String json) {
        super(uiType, room_id, json);
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_OPEN.getKey());
    }

    public void open(Activity activity) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Does nothing when there is no activity, no current room manager or no room id.
        if (activity == null || roomManager == null || room_id == null) {
            return;
        }
        RoomController.getInstance().reStartActivity(activity, room_id, roomManager.getRoomType(), roomManager.getRoomRole(), null);
    }
}
