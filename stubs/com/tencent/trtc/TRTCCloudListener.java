// Stand-in for Tencent TRTC (com.tencent.trtc): room event listener.
package com.tencent.trtc;

import android.os.Bundle;

/**
 * This stub has four callbacks; the SDK's listener has many more.
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) { }
    public void onEnterRoom(long elapsed) { }
    public void onExitRoom(int reason) { }
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) { }

    public abstract static class TRTCLogListener {
        public abstract void onLog(String log, int level, String module);
    }
}
