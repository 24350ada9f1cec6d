/*
 * Holds one entry of a ranking list as a serializable bean. It carries the user's display fields,
 * several level values, the current and previous rank, and an optional button label with its click
 * value. Every field is a String with a plain getter and setter, so any numeric meaning must be
 * parsed by the caller.
 */
package com.pelvonor.chat.modules.rank.model;

import java.io.Serializable;

/**
 * Implements Serializable so an instance can be written with Java object serialization. Every
 * field is a String, so no field stops that.
 */
public class RankUser implements Serializable {
    private String avatar;
    private String nickname;
    private String uid;
    private String wealth_level;
    private String live_level;
    /**
     * rank and last_rank are both text, so comparing them to show movement needs numeric parsing
     * first. As strings, "10" sorts before "9".
     */
    private String rank;
    /**
     * Set and read only through setLast_rank and getLast_rank. Nothing here checks it against
     * rank.
     */
    private String last_rank;//上次排名
    private String vip_level;
    private String noble_level;
    private String text;
    /**
     * button_text and button_click are stored as given. Nothing here requires one to be set when
     * the other is.
     */
    private String button_text;
    private String button_click;
    private String rank_desc;

    public String getRank_desc() {
        return rank_desc;
    }

    public void setRank_desc(String rank_desc) {
        this.rank_desc = rank_desc;
    }

    public String getLast_rank() {
        return last_rank;
    }

    public void setLast_rank(String last_rank) {
        this.last_rank = last_rank;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(String wealth_level) {
        this.wealth_level = wealth_level;
    }

    public String getLive_level() {
        return live_level;
    }

    public void setLive_level(String live_level) {
        this.live_level = live_level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }
}
