/*
 * Maps a message type key to a list item type number, comparing case-insensitively and falling
 * back to 1.
 */
package com.pelvonor.chat.modules.happchat.im;

import com.pelvonor.chat.modules.happchat.ChatMsgTypeEnum;

public class GCItemTypeUtil {

    public static int getTypInt(String type) {
        // Examples: the audio key gives 15, system gives 17 and gift log gives 2, while text,
        // entry, red packet and unknown keys give 1; type must be non-null because
        // equalsIgnoreCase is called on it.
        int i = 1;
        if (type.equalsIgnoreCase(ChatMsgTypeEnum.TEXT_TYPE.getKey())) {
            i = 1;
        } else if (type.equalsIgnoreCase(ChatMsgTypeEnum.SYSTEM_TYPE.getKey())) {
            i = 17;
        } else if (type.equalsIgnoreCase(ChatMsgTypeEnum.AUDIO_TYPE.getKey())) {
            i = 15;
        } else if (type.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_IN.getKey())) {

        } else if (type.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_REDPACKET.getKey())) {

        } else if (type.equalsIgnoreCase(ChatMsgTypeEnum.GIFT_LOG.getKey())) {
            i = 2;
        }
        return i;
    }
}
