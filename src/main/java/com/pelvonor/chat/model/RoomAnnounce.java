/*
 * Holds one content String behind a getter and setter; it is Serializable and is the type of
 * RoomStateInfo's room_ann field.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomAnnounce implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
