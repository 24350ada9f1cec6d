/*
 * Serializable wrapper around a single info string, with a plain getter and setter.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class WithdrawInfo implements Serializable {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
