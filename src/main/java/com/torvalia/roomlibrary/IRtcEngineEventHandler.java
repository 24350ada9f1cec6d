package com.torvalia.roomlibrary;

/**
 * Channel events of the Agora path; each does nothing by default.
 */
public class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }
}
