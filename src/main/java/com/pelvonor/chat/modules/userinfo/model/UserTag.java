/*
 * A serializable tag made of a String id, name and category plus an int is_select. The getters and
 * setters keep the same snake_case name for is_select.
 */
package com.pelvonor.chat.modules.userinfo.model;

import java.io.Serializable;

public class UserTag implements Serializable {
    private String id;
    private String name;
    private String category;
    /**
     * An int rather than a boolean, 0 until set; this class gives no meaning to any value.
     */
    private int is_select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

}
