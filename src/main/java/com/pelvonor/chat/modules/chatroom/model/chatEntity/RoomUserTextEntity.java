/*
 * Represents a system notice addressed to a list of user ids, parsed from a JSON string. Rendering
 * shows the content after a fixed "system message" prefix. getUid reports the current user's id
 * only when that user is in the list.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.List;

public class RoomUserTextEntity extends CommonChatEntity {

    private List<Integer> common_uid;
    private String content;

    public RoomUserTextEntity(CommonChatEntity.UIType ui_type, String room_id, String message_str) {
        super(ui_type, room_id, message_str);
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_USER_TEXT.getKey());

        try {
            JSONObject jsonObject = JSONObject.parseObject(message_str);
            // content is read only when common_uid is present; otherwise it stays null.
            if (jsonObject.get("common_uid") != null) {
                common_uid = JSONArray.parseArray(jsonObject.getString("common_uid"), Integer.class);
                content = jsonObject.getString("content");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        // A null content concatenates as the literal text "null".
        String msg = "系统消息：" + content;

        SpannableString spannableString = new SpannableString(msg);

        return new SpannableStringBuilder(spannableString);
    }

    @Override
    public long getUid() {
        if (common_uid != null) {
            for (int i = 0; i < common_uid.size(); i++) {
                // The Integer is unboxed and widened to long, so this compares values, not
                // references.
                if (common_uid.get(i) == PreferenceManager.getInstance().getUserId()) {
                    return common_uid.get(i);
                }
            }
        }
        // Returns 0 when the list is missing or the current user is not in it.
        return 0;
    }
}
