/*
 * Serializable holder for three string properties, type, text and color, each with a plain getter
 * and setter and null until set.
 */
package com.pelvonor.chat.modules.chatroom.model;

import java.io.Serializable;

public class RoleExt implements Serializable {
    private String type;
    private String text;
    private String color;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
