/*
 * Serializable bean for one gift wall entry. Its field names match the server's snake_case JSON
 * keys, so a JSON mapper can fill it through the getters and setters. num is an int, while the
 * other three fields stay as text.
 */
package com.pelvonor.chat.modules.gift.model;

import java.io.Serializable;

public class GiftEnty implements Serializable {
    private String gift_id;
    private String gift_name;
    private String gift_pic;
    private int num;

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_pic() {
        return gift_pic;
    }

    public void setGift_pic(String gift_pic) {
        this.gift_pic = gift_pic;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
