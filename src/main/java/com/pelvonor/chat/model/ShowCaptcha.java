/*
 * Holds three contact strings, phone, qq and wx, as one serializable object. Each field starts
 * null and changes only through its setter.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ShowCaptcha implements Serializable {
    private String phone;
    private String qq;
    private String wx;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
