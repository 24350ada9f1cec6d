/*
 * Serializable pair of a ward level and its end day, both strings passed through plain accessors
 * unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Ward_data implements Serializable {
    private String level;
    private String end_day;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEnd_day() {
        return end_day;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }
}
