/*
 * Represents a room announcement as a chat line with a fixed system label as the sender and the
 * announcement text as the content. It renders as "label: content" with no spans.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomAnnEntity extends CommonChatEntity {

    /**
     * The implicit no-argument super constructor is used, so room_id stays unset here.
     */
    public RoomAnnEntity(UIType uiType, RoomAnnounce roomAnnounce) {
        ui_type = uiType;
        setType(MsgTypeEnum.ROOM_ANN.getKey());
        setSenderName("系统公告");
        setContent(roomAnnounce.getContent());
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String text = getSenderName() + ": " + getContent();

        SpannableString ss = new SpannableString(text);
        return new SpannableStringBuilder(ss);
    }

}
