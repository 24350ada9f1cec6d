/*
 * Holds an inviter's earnings summary: current, total and today's money, a downline value, a tips
 * text, a percent picture and an intro. All seven values are strings stored as given, behind plain
 * getters and setters, and the class is Serializable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class InviterData implements Serializable {
    /**
     * The money figures are strings. Adding or comparing them needs parsing first, and parsing
     * fails on text such as a value with a currency sign.
     */
    private String money;
    private String sum_money;
    private String today_money;
    private String downline;
    private String tips;
    private String percent_pic;
    private String intro;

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

    public String getDownline() {
        return downline;
    }

    public void setDownline(String downline) {
        this.downline = downline;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getPercent_pic() {
        return percent_pic;
    }

    public void setPercent_pic(String percent_pic) {
        this.percent_pic = percent_pic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
