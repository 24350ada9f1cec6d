/*
 * Carries the text of a sign-in result, msg, day_text and tips, plus a list of PrizeBean entries.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignSuccessBean implements Serializable {
    private String msg;
    private String day_text;
    private String tips;
    /**
     * Starts as an empty list, so getPrize returns an empty list rather than null when no prizes
     * were set; setPrize(null) would still make it null.
     */
    private List<PrizeBean> prize = new ArrayList<>();

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDay_text() {
        return day_text;
    }

    public void setDay_text(String day_text) {
        this.day_text = day_text;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
