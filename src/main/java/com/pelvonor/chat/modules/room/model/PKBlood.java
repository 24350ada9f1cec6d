package com.pelvonor.chat.modules.room.model;

/**
 * PK blood: points used of the day's maximum.
 */
public class PKBlood {
    private int now;
    private int max;

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

}
