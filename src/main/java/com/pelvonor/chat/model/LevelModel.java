/*
 * Holds four strings, code, number, rate_text and ticket, each stored as given behind plain
 * accessors. number is a string, not an int, so it needs parsing before any arithmetic.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class LevelModel implements Serializable {
    private String code;
    private String number;
    private String rate_text;
    private String ticket;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRate_text() {
        return rate_text;
    }

    public void setRate_text(String rate_text) {
        this.rate_text = rate_text;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
