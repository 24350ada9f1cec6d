/*
 * Holds the advertised user, a level and a price as ints, a content text, and two int timing
 * fields, refresh_time and first_at, whose units this class does not define.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The system video-call advert from ad/sys-video-chat.
 */
public class FakeAVChatInfo implements Serializable {
    /**
     * The explicit serialVersionUID keeps the stream id fixed, so adding a field stays compatible
     * with data written earlier; without it the JVM derives an id from the class shape, and older
     * data would fail to read.
     */
    private static final long serialVersionUID = 1L;
    private long uid;
    private String nickname;
    private String avatar;
    private int live_level;
    /**
     * video_chat_price is an int, so it cannot hold a fractional price.
     */
    private int video_chat_price;
    private String content;
    private int refresh_time;
    private int first_at;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(int video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(int refresh_time) {
        this.refresh_time = refresh_time;
    }

    public int getFirst_at() {
        return first_at;
    }

    public void setFirst_at(int first_at) {
        this.first_at = first_at;
    }

}
