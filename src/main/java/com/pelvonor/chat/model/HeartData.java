/*
 * Holds three display strings for a room: its province zone, its province day rank text and its
 * hour rank text. All three are stored as given with plain accessors, and the class is
 * Serializable so it can be passed whole.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class HeartData implements Serializable {
    private String room_province_zone;
    /**
     * The rank values arrive as ready-made text, so they can't be compared as numbers without
     * parsing.
     */
    private String room_province_day_rank_text;
    private String room_hour_rank_text;

    public String getRoom_province_zone() {
        return room_province_zone;
    }

    public void setRoom_province_zone(String room_province_zone) {
        this.room_province_zone = room_province_zone;
    }

    public String getRoom_province_day_rank_text() {
        return room_province_day_rank_text;
    }

    public void setRoom_province_day_rank_text(String room_province_day_rank_text) {
        this.room_province_day_rank_text = room_province_day_rank_text;
    }

    public String getRoom_hour_rank_text() {
        return room_hour_rank_text;
    }

    public void setRoom_hour_rank_text(String room_hour_rank_text) {
        this.room_hour_rank_text = room_hour_rank_text;
    }
}
