package com.pelvonor.chat.modules.chatroom.model;

/**
 * What the current user is doing in a room: nothing yet, watching a live or voice room, waiting
 * for a seat, or talking on a seat.
 */
public enum RoomStateType {
    STATE_UNKNOWN,
    ROOM_LIVE,
    ROOM_VOICE,
    ROOM_WANT_TALK,
    ROOM_TALK
}
