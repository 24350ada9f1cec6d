/*
 * Carries room_skill, room_show_club and free_talk_closed as Strings plus a RoomStateInfo.ClubData
 * in a Serializable object with plain accessors; the last three match fields of RoomStateInfo in
 * name and type.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomUpdate implements Serializable {
    private String room_skill;
    private String room_show_club;
    private String free_talk_closed;
    /**
     * Uses RoomStateInfo's nested ClubData type, so both classes share one club shape; it is null
     * until set.
     */
    private RoomStateInfo.ClubData club_data;

    public String getRoom_skill() {
        return room_skill;
    }

    public void setRoom_skill(String room_skill) {
        this.room_skill = room_skill;
    }

    public String getRoom_show_club() {
        return room_show_club;
    }

    public void setRoom_show_club(String room_show_club) {
        this.room_show_club = room_show_club;
    }

    public String getFree_talk_closed() {
        return free_talk_closed;
    }

    public void setFree_talk_closed(String free_talk_closed) {
        this.free_talk_closed = free_talk_closed;
    }

    public RoomStateInfo.ClubData getClub_data() {
        return club_data;
    }

    public void setClub_data(RoomStateInfo.ClubData club_data) {
        this.club_data = club_data;
    }
}
