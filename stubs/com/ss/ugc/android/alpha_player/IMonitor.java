// Stand-in for ByteDance AlphaPlayer's IMonitor (the player itself is not available here).
package com.ss.ugc.android.alpha_player;

public interface IMonitor {
    void monitor(boolean success, String path, int playType, int scene, String msg);
}
