package com.pelvonor.chat.modules.chatroom.model;

/**
 * What the current user is doing in a room: nothing yet, watching a live or voice room, waiting
 * for a seat, or talking on a seat.
 */
public enum RoomStateType {
    STATE_UNKNOWN("unknown"),
    ROOM_LIVE("live"),
    ROOM_VOICE("voice"),
    ROOM_WANT_TALK("want_talk"),
    ROOM_TALK("talk");

    /** The name the heartbeat sends as created_in_action. */
    private final String value;

    RoomStateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
