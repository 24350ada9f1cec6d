/*
 * Serializable holder of a VIP level, its name and an update description, all kept as strings; the
 * accessors pass values in and out unchanged, so an unset field reads null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Vip_data implements Serializable {
    private String level;
    private String name;
    private String update_des;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdate_des() {
        return update_des;
    }

    public void setUpdate_des(String update_des) {
        this.update_des = update_des;
    }
}
