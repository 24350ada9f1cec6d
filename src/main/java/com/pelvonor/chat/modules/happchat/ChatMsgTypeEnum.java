package com.pelvonor.chat.modules.happchat;

/**
 * The "type" values of the messages on the group chat topic.
 */
public enum ChatMsgTypeEnum {
    TEXT_TYPE("text"),
    SYSTEM_TYPE("custom"),
    AUDIO_TYPE("audio"),
    GIFT_LOG("gift_log"),
    CHAT_IN("chat_in"),
    CHAT_REDPACKET("chat_redpacket");

    private final String key;

    ChatMsgTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
