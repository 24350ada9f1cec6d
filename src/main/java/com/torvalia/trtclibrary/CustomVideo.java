package com.torvalia.trtclibrary;

import android.os.HandlerThread;

/**
 * Custom video capture: frames rendered by the beauty camera are handed to TRTC on a GL thread.
 */
public class CustomVideo {

    public static class SendCustomVideoData {
        private TRTCApiManager trtcApiManager;
        private HandlerThread glThread;

        public void setTRTCApiManager(TRTCApiManager trtcApiManager) {
            this.trtcApiManager = trtcApiManager;
        }

        public synchronized void startGLThread() {
            if (glThread == null) {
                glThread = new HandlerThread("SendCustomVideoData");
                glThread.start();
            }
        }

        public synchronized void stopGLThread() {
            if (glThread != null) {
                glThread.quitSafely();
                glThread = null;
            }
        }
    }
}
