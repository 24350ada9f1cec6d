// Stand-in for Tencent TRTC (com.tencent.trtc): no audio or video; entering and leaving a room and a remote view's first frame are reported as done.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private boolean inRoom;

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public static String getSDKVersion() {
        // This stub returns a fixed string, unlike the SDK, which returns its version number.
        return "stand-in";
    }

    public static void setLogLevel(int level) { }
    public static void setConsoleEnabled(boolean enabled) { }
    public static void setLogCompressEnabled(boolean enabled) { }
    public static void setLogListener(TRTCCloudListener.TRTCLogListener listener) { }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Enters at once; onEnterRoom follows on the main thread with the time it took (> 0 means success). */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        inRoom = true;
        // This stub always reports success (at least 1 ms), unlike the SDK, which contacts the
        // server and can pass a negative error code.
        handler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
    }

    /** Leaves the room; onExitRoom(0) follows when the app was in one. */
    public void exitRoom() {
        if (!inRoom) {
            return;
        }
        inRoom = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void switchRole(int role) { }
    public void switchCamera() { }
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) { }
    public void stopLocalPreview() { }
    /** Shows a remote user in the room: onFirstVideoFrame follows on the main thread, as for a stream that plays. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        if (!inRoom) {
            return;
        }
        handler.post(() -> {
            if (listener != null && inRoom) {
                // This stub reports width and height as 0, unlike the SDK, which gives the frame's
                // real size.
                listener.onFirstVideoFrame(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, 0, 0);
            }
        });
    }

    public void stopRemoteView(String userId) { }
    public void muteLocalVideo(boolean mute) { }
    public void startLocalAudio() { }
    public void stopLocalAudio() { }
    public void muteLocalAudio(boolean mute) { }
    public void muteAllRemoteAudio(boolean mute) { }
    public void setRemoteAudioVolume(String userId, int volume) { }
    public void enableAudioVolumeEvaluation(int intervalMs) { }
    public void enableCustomVideoCapture(boolean enable) { }
    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) { }
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { }
    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) { }
    public void setPriorRemoteVideoStreamType(int streamType) { }
    public void setLocalViewFillMode(int mode) { }
    public void setLocalViewRotation(int rotation) { }
    public void setLocalViewMirror(int mirrorType) { }
    public void setVideoEncoderMirror(boolean mirror) { }
    public void setAudioRoute(int route) { }
    public void setGSensorMode(int mode) { }
    public void setSystemVolumeType(int type) { }
    public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) { }
    public void stopPublishCDNStream() { }
    public void ConnectOtherRoom(String param) { }
    public void DisconnectOtherRoom() { }
    public void callExperimentalAPI(String json) { }
}
