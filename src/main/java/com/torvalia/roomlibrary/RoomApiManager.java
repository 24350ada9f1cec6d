package com.torvalia.roomlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.pelvonor.common.log.Log;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.torvalia.trtclibrary.TRTCApiManager;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Static front of the room engines. The ZEGO and Agora paths keep the session state (user, room,
 * role, publishing) and report their results through the registered callbacks on the main thread;
 * the TRTC path is handed to TRTCApiManager. No media is sent or received by the ZEGO and Agora
 * paths.
 */
public class RoomApiManager {
    private static final String TAG = RoomApiManager.class.getSimpleName();

    public enum ApiType {
        ZEGO, TRTC
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ApiType apiType = ApiType.TRTC;
    private static boolean tcInited = false;

    // ZEGO session
    private static String userId;
    private static String roomId;
    private static String publishStreamId;
    private static IZegoLivePublisherCallback zegoLivePublisherCallback;
    private static IZegoLivePlayerCallback zegoLivePlayerCallback;
    private static IZegoRoomCallback zegoRoomCallback;

    // Agora session
    private static IRtcEngineEventHandler rtcEngineEventHandler;

    public static ApiType getApiType() {
        return apiType;
    }

    public static void setApiType(ApiType type) {
        Log.w(TAG, "setApiType: " + type);
        apiType = type;
    }

    public static void init() {
        TRTCApiManager.getInstance().init();
    }

    public static void initTCApiManager(Context context, boolean wtEnabled, String liveAudioSuffix) {
        TRTCApiManager.getInstance().init(context, wtEnabled, liveAudioSuffix);
        TRTCApiManager.getInstance().sharedInstance();
        tcInited = true;
    }

    public static void initZegoApiManager(Context context, boolean wtEnabled, String enable, String domain,
                                          String enablePrefix, String playPrefix, String playSuffix) {
        Log.w(TAG, "initZegoApiManager enable: " + enable + " domain: " + domain);
    }

    /**
     * Leaves every engine and drops the TRTC instance; used on logout.
     */
    public static void unInit() {
        logoutRoom();
        if (tcInited) {
            TRTCApiManager.getInstance().logoutRoom();
            TRTCApiManager.getInstance().exitRoom();
            TRTCApiManager.getInstance().destroySharedInstance();
            tcInited = false;
        }
        userId = null;
    }

    public static boolean isTCValid() {
        return TRTCApiManager.getInstance().isValid();
    }

    // ---------------- ZEGO ----------------

    public static void initUserInfo(String uid, String name) {
        userId = uid;
        Log.w(TAG, "initUserInfo: " + uid + " " + name);
    }

    /**
     * Under ZEGO, returns false when no user was set with initUserInfo; else the login completes with code 0.
     */
    public static boolean loginRoom(int uid, String roomName, int role, final IZegoLoginCompletionCallback callback) {
        if (apiType == ApiType.ZEGO && TextUtils.isEmpty(userId)) {
            userId = String.valueOf(uid);
            return false;
        }
        roomId = roomName;
        Log.w(TAG, "loginRoom: room: " + roomName + " role: " + role);
        if (callback != null) {
            mainHandler.post(() -> callback.onLoginCompletion(0, new ZegoStreamInfo[0]));
        }
        return true;
    }

    public static void logoutRoom() {
        Log.w(TAG, "logoutRoom: " + roomId);
        stopPublishing();
        stopPreview();
        roomId = null;
        TRTCApiManager.getInstance().logoutRoom();
    }

    public static void startPublishing(final String streamId, String title, int flag) {
        publishStreamId = streamId;
        Log.w(TAG, "startPublishing: " + streamId + " flag: " + flag);
        final IZegoLivePublisherCallback callback = zegoLivePublisherCallback;
        if (callback != null) {
            mainHandler.post(() -> callback.onPublishStateUpdate(0, streamId, new HashMap<String, Object>()));
        }
    }

    public static void stopPublishing() {
        publishStreamId = null;
    }

    public static void updateStreamExtraInfo(String content) {
        Log.v(TAG, "updateStreamExtraInfo: " + publishStreamId + " " + content);
    }

    public static void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        zegoLivePublisherCallback = callback;
    }

    public static void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        zegoLivePlayerCallback = callback;
    }

    public static void setZegoRoomCallback(IZegoRoomCallback callback) {
        zegoRoomCallback = callback;
    }

    public static void enableAEC(boolean enable) {
        Log.v(TAG, "enableAEC: " + enable);
    }

    public static void enableLoopback(boolean enable) {
        Log.v(TAG, "enableLoopback: " + enable);
    }

    public static void enableTrafficControl(int property, boolean enable) {
        Log.v(TAG, "enableTrafficControl: " + property + " " + enable);
    }

    public static void enableCamera(boolean enable) {
        if (apiType == ApiType.TRTC && tcInited) {
            TRTCApiManager.getInstance().muteLocalVideo(!enable);
        }
    }

    public static void enableMic(boolean enable) {
        if (apiType == ApiType.TRTC && tcInited) {
            TRTCApiManager.getInstance().enableMic(enable);
        }
    }

    public static void setFrontCam(boolean front) {
        if (tcInited) {
            TRTCApiManager.getInstance().setFrontCam(front);
        }
    }

    public static void setPreviewViewMode(int viewMode) {
        Log.v(TAG, "setPreviewViewMode: " + viewMode);
    }

    public static void setPreviewView(View view) {
        TRTCApiManager.getInstance().setPreviewView(view);
    }

    public static void startPreview() {
        Log.v(TAG, "startPreview");
    }

    public static void stopPreview() {
        Log.v(TAG, "stopPreview");
    }

    // ---------------- Agora ----------------

    public static void setIRtcEngineEventHandler(IRtcEngineEventHandler handler) {
        rtcEngineEventHandler = handler;
    }

    public static void initAgoraEngine() {
    }

    public static void setVideoSource() {
    }

    public static void setChannelProfile(int profile) {
    }

    public static void enableVideo() {
    }

    public static void setVideoProfile() {
    }

    public static void enableAudioVolumeIndication(int interval, int smooth) {
    }

    public static void setClientRole(int role) {
        Log.v(TAG, "setClientRole: " + role);
    }

    public static void joinChannel(final String channelName, final int uid) {
        final IRtcEngineEventHandler handler = rtcEngineEventHandler;
        if (handler != null) {
            mainHandler.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        }
    }

    // ---------------- TRTC ----------------

    public static void trtcSetTRTCListener(TRTCListener listener) {
        TRTCApiManager.getInstance().setTRTCListener(listener);
    }

    public static void trtcSetTRTCCloudParam() {
        TRTCApiManager.getInstance().setTRTCCloudParam();
    }

    public static void trtcSetCustomVideoCapture() {
        TRTCApiManager.getInstance().setCustomVideoCapture();
    }

    public static void trtcEnterRoom(String roomId, String userId, String userSig, int role, String pushStreamId, int appScene) {
        TRTCApiManager.getInstance().enterRoom(roomId, userId, userSig, role, pushStreamId, appScene);
    }

    public static void trtcExitRoom() {
        TRTCApiManager.getInstance().exitRoom();
    }

    public static void trtcSwitchRole(int role) {
        TRTCApiManager.getInstance().switchRole(role);
    }

    public static void trtcMuteLocalVideo(boolean mute) {
        TRTCApiManager.getInstance().muteLocalVideo(mute);
    }

    public static void trtcStartLocalPreview(boolean frontCamera, View view) {
        TRTCApiManager.getInstance().startLocalPreview(frontCamera, view);
    }

    public static void trtcStopLocalPreview() {
        TRTCApiManager.getInstance().stopLocalPreview();
    }

    public static void trtcStartLocalPreviewCustomVideoCapture() {
        TRTCApiManager.getInstance().startLocalPreviewCustomVideoCapture();
    }

    public static void trtcStopLocalPreviewCustomVideoCapture() {
        TRTCApiManager.getInstance().stopLocalPreviewCustomVideoCapture();
    }

    public static void trtcStartPublishCDNStream(String url) {
        TRTCApiManager.getInstance().startPublishCDNStream(url);
    }

    public static void trtcStopPublishCDNStream() {
        if (tcInited) {
            TRTCApiManager.getInstance().stopPublishCDNStream();
        }
    }

    public static void trtcStartRemoteView(String uid, View view) {
        TRTCApiManager.getInstance().startRemoteView(uid, view);
    }

    public static void trtcStopRemoteView(String uid) {
        TRTCApiManager.getInstance().stopRemoteView(uid);
    }

    public static void trtcStartLocalAudio() {
        TRTCApiManager.getInstance().startLocalAudio();
    }

    public static void trtcStopLocalAudio() {
        TRTCApiManager.getInstance().stopLocalAudio();
    }

    public static void trtcEnableMic(boolean enable) {
        TRTCApiManager.getInstance().enableMic(enable);
    }

    public static void trtcEnableSpeaker(boolean enable) {
        TRTCApiManager.getInstance().enableSpeaker(enable);
    }

    public static void trtcMuteRemoteAudio(String uid, boolean mute) {
        TRTCApiManager.getInstance().muteRemoteAudio(uid, mute);
    }

    public static void trtcUpdateUserInfoList(List<TRTCUserInfo> list) {
        TRTCApiManager.getInstance().updateUserInfoList(list);
    }

    public static void trtcUpMic() {
        TRTCApiManager.getInstance().upMic();
    }

    public static void trtcDownMic() {
        TRTCApiManager.getInstance().downMic();
    }

    public static void trtcLoginRoom() {
        TRTCApiManager.getInstance().loginRoom();
    }

    public static void trtcConnectOtherRoom(String param) {
        TRTCApiManager.getInstance().connectOtherRoom(param);
    }

    public static void trtcDisconnectOtherRoom() {
        TRTCApiManager.getInstance().disconnectOtherRoom();
    }

    public static void trtcSetDebugView(boolean enable) {
        TRTCApiManager.getInstance().setDebugView(enable);
    }

    public static int trtcGetTCUser() {
        return TRTCApiManager.getInstance().getTCUser();
    }
}
