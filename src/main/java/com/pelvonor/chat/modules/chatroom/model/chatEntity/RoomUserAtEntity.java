/*
 * Parses a chat-room @-mention message from a JSON string into an entity. It stores the top-level
 * to_uid target and a subset of the sender profile from the nested "user" object. Unlike the plain
 * text entity, it reads no roles, noble, club or like data and does not override rendering.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomUserAtEntity extends CommonChatEntity {


    /**
     * The mentioned user's id; stays null when the key is absent or holds an empty string.
     */
    private String to_uid;
    private String my_content;

    public RoomUserAtEntity(CommonChatEntity.UIType ui_type, String room_id, String message_str) {
        super(ui_type, room_id, message_str);
        this.ui_type = ui_type;
        this.room_id = room_id;
        // The type is fixed to the @-mention key.
        setType(MsgTypeEnum.ROOM_USER_AT.getKey());

        try {
            JSONObject jsonObject = JSONObject.parseObject(message_str);
            // Read before and independently of "user", so the target is kept even when there is no
            // sender object.
            if (jsonObject.getString("to_uid") != null && !jsonObject.getString("to_uid").isEmpty()) {
                setTo_uid(jsonObject.getString("to_uid"));
            }

            if (jsonObject.getJSONObject("user") != null) {
                String sender_name = jsonObject.getJSONObject("user").getString("nickname");
                // A missing id fails on unboxing, so the catch skips all remaining sender fields;
                // to_uid is already set by then.
                long uid = jsonObject.getJSONObject("user").getLong("id");
                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    setAvatar(jsonObject.getJSONObject("user").getString("avatar"));
                }
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    setWealth_level(jsonObject.getJSONObject("user").getInteger("wealth_level"));
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    setLive_level(jsonObject.getJSONObject("user").getInteger("live_level"));
                }
                // raw_content is a top-level key but is read only when "user" is present.
                if (jsonObject.getString("raw_content") != null) {
                    my_content = jsonObject.getString("raw_content");
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    setGender(jsonObject.getJSONObject("user").getIntValue("gender"));
                }
                setUid(uid);
                setSenderName(sender_name);
                setContent(jsonObject.getString("content"));
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    setVip_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class));
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    setWard_data(JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class));
                }
                if (jsonObject.getJSONObject("user").get("is_stealth") != null) {
                    setIs_stealth(jsonObject.getJSONObject("user").getString("is_stealth"));
                }
            }


        } catch (Exception e) {
            // Errors are only printed, and the partly filled entity is still returned.
            e.printStackTrace();
        }
    }


    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }
}
