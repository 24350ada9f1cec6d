/*
 * Binds one invited user: identity fields, counts and turnover as text, an effect flag, a vip
 * value, and an upline that is itself an Apprentice.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * An apprentice (invited user) as the invite lists show it.
 */
public class Apprentice implements Serializable {
    /**
     * Each field starts null, and Serializable lets the object be written whole, upline included.
     */
    private String id;
    private String avatar;
    private String nickname;
    private String wechat;
    private String inviter_code;
    private String yesterday;
    private String today;
    private String created_at;
    /**
     * Counts and turnover are held as Strings, so arithmetic needs parsing first, and a
     * non-numeric value fails at that point.
     */
    private String count;
    private String today_turnover;
    private String inviter_effect;
    /**
     * The upline has the same type, so records can nest to any depth, and Java serialization
     * writes the whole chain along with this object.
     */
    private Apprentice upline;
    /**
     * Text as well, so a level or flag has to be parsed by the reader.
     */
    private String vip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getInviter_code() {
        return inviter_code;
    }

    public void setInviter_code(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getToday_turnover() {
        return today_turnover;
    }

    public void setToday_turnover(String today_turnover) {
        this.today_turnover = today_turnover;
    }

    public String getInviter_effect() {
        return inviter_effect;
    }

    public void setInviter_effect(String inviter_effect) {
        this.inviter_effect = inviter_effect;
    }

    public Apprentice getUpline() {
        return upline;
    }

    public void setUpline(Apprentice upline) {
        this.upline = upline;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
