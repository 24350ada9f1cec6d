/*
 * Holds one tag as three strings, name, color and category, each null until set. It is
 * serializable, so it can be serialized inside TagSystemDataBean lists.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Tag implements Serializable {
    private String name;
    private String color;
    private String category;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
