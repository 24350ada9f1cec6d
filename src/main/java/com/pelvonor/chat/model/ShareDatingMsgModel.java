package com.pelvonor.chat.model;

/**
 * A speed dating invite sent in private chat (data_type share_dating): the room cover, the dating
 * to join and the two captions under the card.
 */
public class ShareDatingMsgModel {
    private String room_cover;
    private String dating_id;
    private String bottom_text_left;
    private String bottom_text_right;

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getDating_id() {
        return dating_id;
    }

    public void setDating_id(String dating_id) {
        this.dating_id = dating_id;
    }

    public String getBottom_text_left() {
        return bottom_text_left;
    }

    public void setBottom_text_left(String bottom_text_left) {
        this.bottom_text_left = bottom_text_left;
    }

    public String getBottom_text_right() {
        return bottom_text_right;
    }

    public void setBottom_text_right(String bottom_text_right) {
        this.bottom_text_right = bottom_text_right;
    }
}
