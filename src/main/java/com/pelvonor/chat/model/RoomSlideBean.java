/*
 * Stores a room id and an enter-cover string; the id is a String here while RoomStateInfo keeps
 * its id as a long.
 */
package com.pelvonor.chat.model;

/**
 * A neighbouring room reached by swiping.
 */
public class RoomSlideBean {
    private String id;
    private String room_enter_cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

}
