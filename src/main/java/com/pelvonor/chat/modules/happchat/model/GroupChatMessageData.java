/*
 * Body of a group chat message: its text, sender info, voice fields, and optional coin and gift
 * logs. GroupChatGiftMessage sets user at construction and both logs after a successful send. The
 * other fields stay null unless they are set or parsed from JSON.
 */
package com.pelvonor.chat.modules.happchat.model;

import java.io.Serializable;

public class GroupChatMessageData implements Serializable {

    private String content;
    /**
     * GCMsgClickListener reads the sender id from here, so a message without a user cannot open a
     * homepage.
     */
    private GroupChatMessageUserInfo user;
    private String custom_content;
    private String voice_duration;
    private String voice_path;
    /**
     * Null until set; for gift messages both logs are set together in setSendMessageSuccess.
     */
    private CoinLogData coin_log;
    private GiftLogData gift_log;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public GroupChatMessageUserInfo getUser() {
        return user;
    }

    public void setUser(GroupChatMessageUserInfo user) {
        this.user = user;
    }

    public String getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(String custom_content) {
        this.custom_content = custom_content;
    }

    public String getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(String voice_duration) {
        this.voice_duration = voice_duration;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public CoinLogData getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(CoinLogData coin_log) {
        this.coin_log = coin_log;
    }

    public GiftLogData getGift_log() {
        return gift_log;
    }

    public void setGift_log(GiftLogData gift_log) {
        this.gift_log = gift_log;
    }
}
