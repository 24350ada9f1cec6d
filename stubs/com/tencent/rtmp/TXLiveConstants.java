// Stand-in for the Tencent LiteAV player (com.tencent.rtmp): player event codes.
package com.tencent.rtmp;

public final class TXLiveConstants {
    /** The first video frame that can be shown has arrived. */
    public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    /** The network connection is lost for good. */
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private TXLiveConstants() {
    }
}
