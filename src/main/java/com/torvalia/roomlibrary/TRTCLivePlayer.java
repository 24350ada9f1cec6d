package com.torvalia.roomlibrary;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Static entry to the process-wide CDN player registry of the TRTC part.
 */
public class TRTCLivePlayer {

    public static void startPlay(Context context, FrameLayout frameLayout, String uid, String playUrl, boolean isMute, TRTCListener trtcListener) {
        com.torvalia.trtclibrary.TRTCLivePlayer.getInstance().startPlay(context, frameLayout, uid, playUrl, isMute, trtcListener);
    }

    public static void stopPlay(String uid) {
        com.torvalia.trtclibrary.TRTCLivePlayer.getInstance().stopPlay(uid);
    }
}
