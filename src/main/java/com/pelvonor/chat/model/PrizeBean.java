/*
 * Holds one prize entry in three String fields with plain accessors; it is Serializable, and
 * RankReceiveVip keeps a list of these as its prize field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PrizeBean implements Serializable {
    private String name;
    private String pic;
    /**
     * number is a String rather than a numeric type, so any arithmetic on it needs parsing first.
     */
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
