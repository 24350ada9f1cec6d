package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * alert: a warning from the server to the owner of the room it is sent in; the text is in
 * "msg.content". Not listed.
 */
public class RoomAlertEntity extends CommonChatEntity {
    private String msgContent;

    public RoomAlertEntity(UIType uiType, String room_id, String json) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_ALERT.getKey());
        try {
            JSONObject obj = JSONObject.parseObject(json);
            if (obj.getJSONObject("msg") != null) {
                msgContent = obj.getJSONObject("msg").getString("content");
            } else {
                msgContent = obj.getString("content");
            }
            setContent(msgContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMsgContent() {
        return msgContent;
    }
}
