/*
 * Holds an inviter's nickname, avatar, a wechat string and three money figures: current, total and
 * today. All six are strings with plain accessors, and the class is Serializable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class InviterUser implements Serializable {
    private String nickname;
    private String avatar;
    private String wechat;
    /**
     * Amounts stay strings, so any arithmetic needs parsing first.
     */
    private String money;
    private String sum_money;
    private String today_money;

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

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSum_money() {
        return sum_money;
    }

    public void setSum_money(String sum_money) {
        this.sum_money = sum_money;
    }

    public String getToday_money() {
        return today_money;
    }

    public void setToday_money(String today_money) {
        this.today_money = today_money;
    }
}
