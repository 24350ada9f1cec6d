/*
 * An immutable bullet comment: all eight values are fixed by the constructor, and DanmuControl
 * reads the nickname, content and VIP data to build the line and pick its color.
 */
package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Vip_data;

/**
 * One bullet comment flying across the live room: who sent it and what.
 */
public class Danmu {
    private final long uid;
    private final int gender;
    private final int live_level;
    private final int wealth_level;
    private final String nickname;
    private final String content;
    private final String avatar;
    private final Vip_data vip_data;

    /**
     * The arguments map to fields in the same order; the levels and gender are plain ints with no
     * range checks.
     */
    public Danmu(long uid, int gender, int live_level, int wealth_level, String nickname, String content, String avatar, Vip_data vip_data) {
        this.uid = uid;
        this.gender = gender;
        this.live_level = live_level;
        this.wealth_level = wealth_level;
        this.nickname = nickname;
        this.content = content;
        this.avatar = avatar;
        this.vip_data = vip_data;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    /**
     * May be null; DanmuControl treats null VIP data as a non-VIP sender.
     */
    public Vip_data getVip_data() {
        return vip_data;
    }
}
