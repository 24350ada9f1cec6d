/*
 * Declares the callbacks for room events: disconnect, kick-out, temporary break, reconnect, custom
 * commands and stream changes.
 */
package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    /**
     * Named for stream addition and deletion; onStreamUpdated takes an int type alongside its
     * stream list.
     */
    int StreamAdded = 2001;
    int StreamDeleted = 2002;

    void onDisconnect(int errorCode, String roomID);

    void onKickOut(int reason, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);

    void onTempBroken(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID);
}
