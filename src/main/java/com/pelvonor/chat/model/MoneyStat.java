/*
 * Serializable holder of three money figures (today, yesterday and a sum), each kept as a String
 * exactly as set, with no parsing or arithmetic done here.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class MoneyStat implements Serializable {
    private String today;
    private String yesterday;
    private String sum;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void setYesterday(String yesterday) {
        this.yesterday = yesterday;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }
}
