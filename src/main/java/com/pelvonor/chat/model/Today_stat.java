/*
 * Holds four figures, win, pay, send and money, all as strings. Any arithmetic on them needs
 * parsing first, and the caller must handle a null or non-numeric value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Today_stat implements Serializable {
    private String win;
    private String pay;
    private String send;
    private String money;

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
