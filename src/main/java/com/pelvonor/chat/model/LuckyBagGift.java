/*
 * Holds one lucky bag gift entry as name, count and image strings, all null until set. gift_num
 * needs parsing before it is used as a number.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class LuckyBagGift implements Serializable {
    private String gift_name;
    private String gift_num;
    private String image;

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_num() {
        return gift_num;
    }

    public void setGift_num(String gift_num) {
        this.gift_num = gift_num;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
