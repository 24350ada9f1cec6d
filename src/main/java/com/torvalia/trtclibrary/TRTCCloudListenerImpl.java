/*
 * Receives the TRTC engine's room callbacks by subclassing TRTCCloudListener and passes each one
 * to a TRTCListener set by the app. Each override first logs, except onFirstVideoFrame, and then
 * forwards only if a listener has been set. Without a listener, events are logged and then
 * dropped. A later setTRTCListener call replaces the receiver for the events that follow.
 */
package com.torvalia.trtclibrary;

import android.os.Bundle;

import com.pelvonor.common.log.Log;
import com.tencent.trtc.TRTCCloudListener;
import com.torvalia.roomlibrary.TRTCListener;

/**
 * Forwards the engine's room events to the app's TRTCListener.
 */
public class TRTCCloudListenerImpl extends TRTCCloudListener {
    private static final String TAG = TRTCCloudListenerImpl.class.getSimpleName();

    /**
     * May be null; it is checked again on every event, so a listener set late gets only events
     * that arrive after it is set.
     */
    private TRTCListener trtcListener;

    public void setTRTCListener(TRTCListener trtcListener) {
        this.trtcListener = trtcListener;
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // Logged at error level; room entry and exit are logged as warnings.
        Log.e(TAG, "onError: errCode: " + errCode + " errMsg: " + errMsg);
        if (trtcListener != null) {
            trtcListener.onError(errCode, errMsg, extraInfo);
        }
    }

    @Override
    public void onEnterRoom(long elapsed) {
        Log.w(TAG, "onEnterRoom: elapsed: " + elapsed);
        if (trtcListener != null) {
            trtcListener.onEnterRoom(elapsed);
        }
    }

    @Override
    public void onExitRoom(int reason) {
        Log.w(TAG, "onExitRoom: reason: " + reason);
        if (trtcListener != null) {
            trtcListener.onExitRoom(reason);
        }
    }

    /**
     * Forwarded without a log line, unlike the other events.
     */
    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        if (trtcListener != null) {
            trtcListener.onFirstVideoFrame(userId, streamType, width, height);
        }
    }
}
