package com.torvalia.trtclibrary.trtc;

import com.tencent.rtmp.TXLivePlayer;

/**
 * One CDN player and the user and url it plays.
 */
public class PlayerItem {
    public String userId;
    public String playUrl;
    public TXLivePlayer livePlayer;
}
