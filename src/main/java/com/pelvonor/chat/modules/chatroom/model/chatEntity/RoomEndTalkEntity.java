/*
 * Models the notice sent when a user is forced off the mic. The constructor parses the target
 * user, the message texts and an optional detail block with a title and a confirm text. The target
 * becomes the entity's uid and sender name. getSpannableString shows msg behind a fixed system
 * prefix, and the getters expose the other parsed texts.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomEndTalkEntity extends CommonChatEntity {

    long to_id;
    String to_nickname;
    String msg;
    String to_user_msg;
    String title;
    String confirm;

    public RoomEndTalkEntity(UIType uiType, String room_id, String contentMsg) {
        super(uiType, room_id, contentMsg);
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey());
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(contentMsg);
            // Everything is read only when "to_user" exists. Without it, all fields stay null or
            // 0, and the rendered line shows "null" as the content.
            if (jsonObject.getJSONObject("to_user") != null) {
                to_nickname = jsonObject.getJSONObject("to_user").getString("nickname");
                // The long is unboxed here, so a missing id throws. The catch then leaves msg,
                // title, confirm, the uid and the name unset.
                to_id = jsonObject.getJSONObject("to_user").getLong("id");
                msg = jsonObject.getString("msg");
                to_user_msg = jsonObject.getString("to_user_msg");
                if (jsonObject.getJSONObject("msg_detail") != null) {
                    title = jsonObject.getJSONObject("msg_detail").getString("title");
                    confirm = jsonObject.getJSONObject("msg_detail").getString("confirm");
                }

                setUid(to_id);
                setSenderName(to_nickname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call copies msg into the inherited content before building the text, so getContent
     * returns msg only after the first render.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        setContent(msg);
        String text = "系统消息: " + getContent();

        SpannableString ss = new SpannableString(text);
        return new SpannableStringBuilder(ss);
    }

    public String getTo_user_msg() {
        return to_user_msg;
    }

    public long getTo_id() {
        return to_id;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirm() {
        return confirm;
    }
}
