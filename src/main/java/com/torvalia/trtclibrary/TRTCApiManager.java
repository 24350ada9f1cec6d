/*
 * Wraps one Tencent TRTCCloud instance as a process-wide singleton, configures it, and forwards
 * room, camera, audio and CDN-relay calls to it. It also runs one TXLivePlayer per remote user id
 * to pull transcoded CDN streams, kept in a map. Calls go in order: init(Context, ...) stores the
 * context and the beauty-library flag, sharedInstance creates the cloud and its listener,
 * setTRTCListener needs that listener, then setTRTCCloudParam and enterRoom. With the beauty
 * library on, video comes from custom capture rather than the SDK camera, and enterRoom/exitRoom
 * start and stop the sender's GL thread. The speaker and mute settings apply to both TRTC remote
 * audio and the CDN players, and a link-mic user list is diffed on each update and reported as
 * add/delete events while a gate flag allows it.
 */
package com.torvalia.trtclibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.trtclibrary.CustomVideo.SendCustomVideoData;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.trtclibrary.trtc.PlayerItem;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;
import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.pelvonor.common.log.Log;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the one instance from getInstance, and no method is synchronized, so the
 * room, player map and user list are shared by every caller on any thread.
 */
public class TRTCApiManager {
    private static final String TAG = TRTCApiManager.class.getSimpleName();
    private static final int DEFAULT_BITRATE = 900;//默认码率（视频）
    private static final int MIN_DEFAULT_BITRATE = 90;//默认码率（视频）最小
    /**
     * Used both as the encoder frame rate in setTRTCCloudParam and as the beauty renderer's FPS in
     * startLocalPreviewCustomVideoCapture, so the two stay equal.
     */
    private static final int DEFAULT_FPS = 15;//默认帧率（视频）

    /**
     * Kept locally so setFrontCam only acts when the requested side differs; startLocalPreview
     * overwrites it with the side it actually opens.
     */
    private boolean frontCamera = true; //是否前置摄像头

    /**
     * Null until sharedInstance and again after destroySharedInstance; some methods check for
     * null, but others such as enterRoom, switchRole, muteLocalAudio and startLocalAudio call it
     * directly and need sharedInstance first.
     */
    private TRTCCloud trtcCloud;

    private Context context;

    private TRTCListener trtcListener;

    /**
     * Starts false, so a first enableMic(false) sees no change and sends no mute to the SDK.
     */
    private boolean enableMic = false;//是否上麦
    /**
     * Also read when a CDN player starts, so a new player picks up the current speaker mute state.
     */
    private boolean enableSpeaker = true;//是否扬声器

    private TRTCCloudListenerImpl trtcCloudListener;//腾讯SDK监听

    private String businessInfo = "{\"Str_uc_params\":{\"pure_audio_push_mod\":1}}";

    /**
     * The holder idiom creates INSTANCE on first call through JVM class initialization, which is
     * lazy and done once even under concurrent first calls.
     */
    public static final TRTCApiManager getInstance() {
        return TRTCApiManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final TRTCApiManager INSTANCE = new TRTCApiManager();
    }

    /**
     * Keyed by remote user id. An entry is removed only when its player's stopPlay returns 0, so a
     * player that failed to stop stays here until it is replaced or logoutRoom stops it.
     */
    private final HashMap<String, PlayerItem> mapPlayerItems = new HashMap<>();//播放器列表（用于拉流RTMP）

    /**
     * Guards the beauty-library resume/pause pair so repeated start or stop calls do not reopen or
     * reclose the camera.
     */
    private boolean isCameraOpen = false;
    /**
     * Set only by init(Context, ...); it decides whether video comes from the beauty library
     * through custom capture or from the SDK's own camera.
     */
    private boolean wtEnabled = false;//是否有万图美颜

    private TRTCApiManager() {
    }

    /**
     * Only configures static SDK logging and reads the version; it touches no instance field, so
     * it can run before sharedInstance.
     */
    public void init() {
        String sdkVersion = TRTCCloud.getSDKVersion();
        TRTCCloud.setLogLevel(2);//日志级别
        TRTCCloud.setConsoleEnabled(false);//不输出到控制台
        TRTCCloud.setLogCompressEnabled(true);
        TRTCCloud.setLogListener(new TRTCLogListenerImpl());
        Log.w(TAG, "init sdkVersion: " + sdkVersion);
    }

    /**
     * Must run before sharedInstance, since TRTCCloud.sharedInstance receives whatever context is
     * stored here; the same context is later used for the beauty resume and for the views and
     * players this class creates.
     */
    public void init(Context context, boolean wtEnabled,String tRTCAppID) {
        this.context = context;
        this.wtEnabled = wtEnabled;
        Log.w(TAG, "init context: " + context + " wtEnabled: " + wtEnabled);
    }

    //获取腾讯SDK实例
    public void sharedInstance() {
        // The instance and listener are created together once; later calls keep both, even if the
        // context has changed since.
        if (trtcCloud == null) {
            Log.w(TAG, "sharedInstance");
            trtcCloud = TRTCCloud.sharedInstance(context);
            trtcCloudListener = new TRTCCloudListenerImpl();
            trtcCloud.setListener(trtcCloudListener);
        }
    }

    /**
     * 销毁实例
     */
    public void destroySharedInstance() {
        // Clearing the SDK listener first stops callbacks into trtcCloudListener before the static
        // destroy; the trtcCloudListener field itself is kept.
        if (trtcCloud != null) {
            trtcCloud.setListener(null);
        }
        trtcCloud = null;
        Log.w(TAG, "destroySharedInstance");
        TRTCCloud.destroySharedInstance();
    }

    /**
     * 设置腾讯回调监听的回调
     */
    public void setTRTCListener(TRTCListener trtcListener) {
        // A non-null listener is handed on to trtcCloudListener, which exists only after
        // sharedInstance; the CDN player callbacks also use trtcListener directly, so set it
        // before startPlayCDNStream.
        this.trtcListener = trtcListener;
        if (trtcListener != null) {
            trtcCloudListener.setTRTCListener(trtcListener);
        }
    }

    /**
     * 设置自定义采集
     */
    public void setCustomVideoCapture() {
        // With the beauty library on, the SDK stops capturing and only accepts frames given to
        // sendCustomVideoData; the sender is created once and rebound to this manager on every
        // call. Needs trtcCloud, so call after sharedInstance.
        if (wtEnabled) {
            trtcCloud.enableCustomVideoCapture(true);//只接受外部采集视频
            if (sendCustomVideoData == null) {
                sendCustomVideoData = new SendCustomVideoData();
            }
            sendCustomVideoData.setTRTCApiManager(this);
        }
        Log.w(TAG, "setCustomVideoCapture wtEnabled: " + wtEnabled);
    }

    //发送自定义采集视频数据
    private SendCustomVideoData sendCustomVideoData;//发送自定义采集视频

    /**
     * Frames arriving while no TRTCCloud exists, such as after destroySharedInstance, are dropped
     * with no error.
     */
    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
        if (trtcCloud != null) {
            trtcCloud.sendCustomVideoData(frame);
        }
    }

    /**
     * 设置腾讯SDK参数
     */
    public void setTRTCCloudParam() {
        // Portrait 640x360 at 15 fps with a 900 kbps target, and the SDK may lower the bitrate
        // down to the 90 kbps floor under poor network.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        //设置视频编码参数
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        encParam.videoFps = DEFAULT_FPS;//默认帧率（视频）
        encParam.videoBitrate = DEFAULT_BITRATE;
        encParam.minVideoBitrate = MIN_DEFAULT_BITRATE;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;

        trtcCloud.setVideoEncoderParam(encParam);

        //设置网络流控参数
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = TRTCCloudDef.VIDEO_QOS_CONTROL_CLOUD;//默认为 VIDEO_QOS_CONTROL_CLOUD，即由云端的控制算法为主，这也是商业化产品中最常用的策略。
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;//默认为 TRTC_VIDEO_QOS_PREFERENCE_SMOOTH，即流畅优先。
        trtcCloud.setNetworkQosParam(qosParam);

        // Asks the SDK to pull the big (main) stream of remote users by default.
        trtcCloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

        //视频填充模式
        trtcCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);

        //设置视频旋转模式
        trtcCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);

        //设置音频路由（听筒或者扬声器）
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        //设置重力感应模式
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        //开启音量大小回调
        //audioVolumeEvalMs > 0：	开启音量回调, audioVolumeEvalMs 表示每多少毫秒返回一次。建议设置到300ms以上，最小不得少于100ms。
        //audioVolumeEvalMs <= 0：  关闭音量回调
        trtcCloud.enableAudioVolumeEvaluation(500);

        //设置视频编码镜像（默认不开启）
        trtcCloud.setVideoEncoderMirror(false);
        //设置视频预览镜像（前置摄像头镜像，后置摄像头不镜像）
        trtcCloud.setLocalViewMirror(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO);

        //设置系统音量类型（媒体音量）
        trtcCloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia);

        Log.w(TAG, "setTRTCCloudParam");
    }


    /**
     * 进入房间
     */
    public void enterRoom(String roomIdString, String userId, String userSig, int role, String pushStreamId, int appScene) {
        // The SDK app id comes from TRTCTestInfo, not from the app id string given to init. userId
        // is stored so updateUserInfoList can leave the local user out.
        int sdkAppId = TRTCTestInfo.sdkAppId;
        this.selfUserId = userId;
        TRTCCloudDef.TRTCParams param = new TRTCCloudDef.TRTCParams();
        param.sdkAppId = sdkAppId;
        param.userId = userId;
        param.userSig = userSig;
        // Integer.valueOf throws NumberFormatException for a null, empty or non-numeric room id,
        // before anything reaches the SDK.
        param.roomId = Integer.valueOf(roomIdString);
        param.role = role;
        int pureAudioPushMod = 1;//纯语音方案（订阅音频，可订阅CDN视频流）

        JSONObject jSONObject = new JSONObject();
        try {
            JSONObject uc_params = new JSONObject();

            // With pushStreamId "s1" the business info holds Str_uc_params with
            // pure_audio_push_mod 1 and userdefine_streamid_main "s1"; with an empty or null id
            // only pure_audio_push_mod is set.
            uc_params.put("pure_audio_push_mod", pureAudioPushMod);

            if (!TextUtils.isEmpty(pushStreamId)) {
                uc_params.put("userdefine_streamid_main", pushStreamId);
            }
            jSONObject.put("Str_uc_params", uc_params);
        } catch (Exception ex) {
            // If a put fails the outer object is sent as it stands; since Str_uc_params is put
            // last, that would be an empty object.
            ex.printStackTrace();
        }

        param.businessInfo = jSONObject.toString();

        Log.w(TAG,
                "enterRoom" + "\n" +
                        " param.sdkAppId: " + param.sdkAppId + "\n" +
                        " param.userId: " + param.userId + "\n" +
                        " param.roomId: " + param.roomId + "\n" +
                        " param.role: " + param.role + "\n" +
                        " param.businessInfo: " + param.businessInfo + "\n" +
                        " appScene: " + appScene + "\n" +
                        " roomId: " + roomIdString + "\n" +
                        " userId: " + userId);
        trtcCloud.enterRoom(param, appScene);

        // 渲染 SDK，需要使用 OpenGL 线程
        if (wtEnabled && this.sendCustomVideoData != null) {
            // The GL thread starts only after enterRoom and only if setCustomVideoCapture created
            // the sender; without it no custom frames are rendered.
            this.sendCustomVideoData.startGLThread();
        }

        // Clears the relay flag for the new room, so stopPublishCDNStream won't send a stop for a
        // relay started before this enterRoom.
        startPublishCDNStream = false;
        Log.w(TAG, "enterRoom wtEnabled: " + wtEnabled);
    }

    /**
     * 退出房间
     */
    public void exitRoom() {
        // 停止 OpenGL 的线程
        if (wtEnabled && this.sendCustomVideoData != null) {
            // Stops the GL thread before leaving the room, the reverse of enterRoom's order.
            this.sendCustomVideoData.stopGLThread();
        }
        Log.w(TAG, "exitRoom wtEnabled: " + wtEnabled);
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
        }
    }

    public void switchRole(int role) {
        Log.w(TAG, "switchRole: " + role + "\u6ce8: Anchor = 20, Audience = 21");
        trtcCloud.switchRole(role);//Anchor = 20, Audience = 21
    }

    /***
     * 设置前后摄像头
     */
    public void setFrontCam(boolean isFront) {
        Log.w(TAG, "setFrontCam front: " + isFront + " old frontCamera: " + frontCamera);
        // With the beauty library on only the flag changes, because the SDK camera isn't
        // capturing; the beauty library's camera is not switched here.
        if (frontCamera != isFront) {
            frontCamera = isFront;
            if (!wtEnabled) {
                Log.w(TAG, "switchCamera");
                trtcCloud.switchCamera();
            }
        }
    }

    /**
     * 设置预览布局
     */
    public void setPreviewView(View view) {
        Log.w(TAG, "setPreviewView view: " + view);
        if (wtEnabled) {
            // For a ViewLive the beauty library draws into its inner texture view, for any other
            // view into the view itself; with the beauty library off nothing happens.
            WTBeautyApiManager.updateDisplayView(view instanceof ViewLive ? ((ViewLive) view).getTextureView() : view);
        }
    }

    /**
     * 启动采集
     */
    public void startLocalPreviewCustomVideoCapture() {
        Log.e(TAG, "startLocalPreviewCustomVideoCapture isCameraOpen: " + isCameraOpen);
        // Resumes rendering and sets its frame rate before reopening the camera; the flag makes
        // repeated calls no-ops until stopLocalPreviewCustomVideoCapture.
        if (wtEnabled && !isCameraOpen) {
            WTBeautyApiManager.resume(context);
            WTBeautyApiManager.setRenderFPS(DEFAULT_FPS);
            WTBeautyApiManager.resumeCamera();
            isCameraOpen = true;
        }
    }

    /**
     * 停止采集
     */
    public void stopLocalPreviewCustomVideoCapture() {
        Log.e(TAG, "stopLocalPreviewCustomVideoCapture isCameraOpen: " + isCameraOpen);
        // Pauses rendering before closing the camera, the reverse of the start order.
        if (wtEnabled && isCameraOpen) {
            WTBeautyApiManager.pause();
            WTBeautyApiManager.closeCamera();
            isCameraOpen = false;
        }
    }

    /**
     * 设置本地视频参数. 开始摄像头本地预览
     */
    public void startLocalPreview(boolean isFrontCam, View view) {
        // Only a ViewLive is accepted; any other view is logged and no preview starts.
        if (view instanceof ViewLive) {
            this.frontCamera = isFrontCam;
            Log.e(TAG, "startLocalPreview frontCamera: " + isFrontCam + " view: " + view);

            //这里移除原有的view，不要重复创建
            FrameLayout remoteUserContainerFrameLayout = ((ViewLive) view).getContainer();
            // Clears the container so repeated previews don't stack SurfaceViews in it.
            if (remoteUserContainerFrameLayout.getChildCount() >= 1) {
                remoteUserContainerFrameLayout.removeAllViews();
            }

            //创建并设置本地画面参数
            SurfaceView surfaceView = new SurfaceView(remoteUserContainerFrameLayout.getContext());
            // The SurfaceView is what goes into the layout, and the TXCloudVideoView wrapping it
            // is what the SDK draws through.
            TXCloudVideoView txCloudVideoView = new TXCloudVideoView(surfaceView);
            txCloudVideoView.setVisibility(View.VISIBLE);

            //添加view到界面
            remoteUserContainerFrameLayout.addView(surfaceView);
            trtcCloud.startLocalPreview(isFrontCam, txCloudVideoView);

        } else {
            Log.e(TAG, "startLocalPreview view \u4e0d\u662f ViewLive \u5b9e\u4f8b view: " + view);
        }
    }


    /**
     * 停止摄像头本地预览
     */
    public void stopLocalPreview() {
        Log.w(TAG, "stopLocalPreview");
        if (trtcCloud != null) {
            trtcCloud.stopLocalPreview();
        }
    }

    /**
     * 开始加载远端视频（对应房间中的某一个主播）
     */
    public void startRemoteView(String uid, View view) {
        // A view that is not a ViewLive is ignored without a log, and the remote stream isn't
        // started.
        if (view instanceof ViewLive) {
            Log.w(TAG, "startRemoteView uid: " + uid + " view.getVisibility(): " + view.getVisibility());

            //这里移除原有的view，不要重复创建
            FrameLayout remoteUserContainerFrameLayout = ((ViewLive) view).getContainer();
            if (remoteUserContainerFrameLayout.getChildCount() >= 1) {
                remoteUserContainerFrameLayout.removeAllViews();
            }

            //创建并设置远端画面参数
            TXCloudVideoView txCloudVideoView = new TXCloudVideoView(context);
            txCloudVideoView.setVisibility(View.VISIBLE);

            //添加view到界面
            remoteUserContainerFrameLayout.addView(txCloudVideoView);
            trtcCloud.startRemoteView(uid, txCloudVideoView);

        }
    }

    /**
     * 停止加载远端主播画面
     */
    public void stopRemoteView(String uid) {
        Log.w(TAG, "stopRemoteView uid: " + uid);
        // A null or empty uid is skipped, so no SDK call is made for it.
        if (!TextUtils.isEmpty(uid)) {
            trtcCloud.stopRemoteView(uid);
        }
    }

    //播放已转码的远程流
    public void startPlayCDNStream(String uid, String streamId, String baseUrl, String baseSuffixUrl, String playParamsUrl, View view) {
        Log.w(TAG, "startPlayCDNStream uid: " + uid + " streamId: " + streamId + " view: " + view);
        // Stays null for a view that is not a ViewLive, which startTXLivePlayer takes as
        // audio-only play with a different URL.
        TXCloudVideoView txCloudVideoView = null;
        if (view instanceof ViewLive) {
            FrameLayout container = ((ViewLive) view).getContainer();
            if (container.getChildCount() >= 1) {
                container.removeAllViews();
            }
            txCloudVideoView = new TXCloudVideoView(context);
            txCloudVideoView.setVisibility(View.VISIBLE);
            container.addView(txCloudVideoView);
        }
        startTXLivePlayer(uid, streamId, baseUrl, baseSuffixUrl, playParamsUrl, txCloudVideoView);
    }

    //停止播放已转码的远程流
    public void stopPlayCDNStream(String uid, String streamId, String baseUrl, String baseSuffixUrl, String playParamsUrl) {
        Log.w(TAG, "stopPlayCDNStream uid: " + uid + " streamId: " + streamId);
        stopTXLivePlayer(uid, streamId, baseUrl, baseSuffixUrl, playParamsUrl);

    }

    /**
     * 暂停/恢复 推送本地的视频数据 有助于实现单路画面的分享和继续分享
     */
    public void muteLocalVideo(boolean mute) {
        Log.w(TAG, "muteLocalVideo muted: " + mute);
        if (trtcCloud == null) {
            return;
        }
        trtcCloud.muteLocalVideo(mute);
    }

    /**
     * 是否开麦
     */
    public void enableMic(boolean enable) {
        // Only a change of state acts: enabling unmutes and disabling mutes local audio; capture
        // itself is not started or stopped here.
        if (this.enableMic != enable) {
            this.enableMic = enable;
            this.muteLocalAudio(!enable);
        }
    }

    /**
     * 开始采集本地的音频数据并发布到房间里。
     */
    public void startLocalAudio() {
        Log.w(TAG, "startLocalAudio");
        trtcCloud.startLocalAudio();
        //开启音量大小回调
        //audioVolumeEvalMs > 0：	开启音量回调, audioVolumeEvalMs 表示每多少毫秒返回一次。建议设置到300ms以上，最小不得少于100ms。
        //audioVolumeEvalMs <= 0：  关闭音量回调
        trtcCloud.enableAudioVolumeEvaluation(500);
    }

    /**
     * 停止采集本地音频数据并停止发布，相当于开启/关闭麦克风
     */
    public void stopLocalAudio() {
        Log.w(TAG, "stopLocalAudio");
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
        }
    }

    /**
     * 暂停/恢复 推送本地的音频数据 有助于实现单路声音的分享和继续分享
     */
    public void muteLocalAudio(boolean mute) {
        Log.w(TAG, "muteLocalAudio muted: " + mute);
        trtcCloud.muteLocalAudio(mute);
    }

    /**
     * 是否静音
     */
    public void enableSpeaker(boolean enable) {
        // Unlike enableMic there is no change check, so each call re-applies the mute to TRTC and
        // to every CDN player.
        this.enableSpeaker = enable;
        this.muteAllRemoteAudio(!enable);
    }

    /**
     * 暂停/恢复 接收房间中的所有远端音频
     */
    public void muteAllRemoteAudio(boolean mute) {
        Log.w(TAG, "muteAllRemoteAudio mute: " + mute);
        if (trtcCloud == null) {
            return;
        }
        trtcCloud.muteAllRemoteAudio(mute);
        // Applies the same mute to every CDN player so TRTC and CDN audio follow one switch; null
        // map values are skipped.
        for (Map.Entry<String, PlayerItem> mapItem : mapPlayerItems.entrySet()) {
            PlayerItem playerItem = mapItem.getValue();
            if (playerItem != null) {
                playerItem.livePlayer.setMute(mute);
            }
        }
    }

    public void muteRemoteAudio(String uid,boolean mute) {
        Log.v(TAG, "muteRemoteAudio userId: " + uid + " mute: " + mute);
        if (trtcCloud == null) {
            return;
        }
        // mute true gives volume 0 and false gives 100, applied both to the user's TRTC audio and
        // to the CDN player keyed by the same uid, if there is one.
        int audioValue = (mute ? 0 : 100);
        trtcCloud.setRemoteAudioVolume(uid, audioValue);

        PlayerItem playerItem = mapPlayerItems.get(uid);
        if(playerItem!=null){
            playerItem.livePlayer.setVolume(audioValue);
        }
    }

    /**
     * True from startPublishCDNStream until stopPublishCDNStream or the next enterRoom.
     */
    private boolean startPublishCDNStream = false;//是否开启转发至第三方推流

    /**
     * 启动转发至第三方推流
     */
    public void startPublishCDNStream(String rtmpPushUrl) {
        // App id and biz id come from TRTCTestInfo; the flag is set after the call whatever the
        // outcome, since the SDK call returns nothing.
        int appId = TRTCTestInfo.appid;
        int bizId = TRTCTestInfo.bizid;
        Log.w(TAG, "startPublishCDNStream appId: " + appId + " bizId: " + bizId + " url: " + rtmpPushUrl);
        TRTCCloudDef.TRTCPublishCDNParam param = new TRTCCloudDef.TRTCPublishCDNParam();
        param.appId = appId;
        param.bizId = bizId;
        param.url = rtmpPushUrl;
        trtcCloud.startPublishCDNStream(param);
        startPublishCDNStream = true;
    }

    /**
     * 关闭转发至第三方推流
     */
    public void stopPublishCDNStream() {
        // Sends a stop only when a relay was started since the last enterRoom; otherwise the call
        // does nothing.
        if (startPublishCDNStream) {
            Log.w(TAG, "stopPublishCDNStream");
            trtcCloud.stopPublishCDNStream();
            startPublishCDNStream = false;
        }
    }


    /**
     * Only the onNetStatus and volume-callback logs read it; a value of 2 or more turns those
     * verbose logs on.
     */
    private int debug = 2;//打印信息  1:基础声音相关数据 2：全部的数据

    private void startTXLivePlayer(final String uid, String streamId, String baseUrl, String baseSuffixUrl, String playParamsUrl, TXCloudVideoView txCloudVideoView) {
        Log.w(TAG, "startTXLivePlayer: uid: " + uid + " streamId: " + streamId + " txCloudVideoView: " + txCloudVideoView);
        // Any player already running for this uid is stopped, keeping its last frame, and is
        // dropped from the map only if stopPlay returns 0; if it stays, the put further down
        // replaces it and stops it again.
        if (mapPlayerItems.containsKey(uid)) {
            PlayerItem playerItem = mapPlayerItems.get(uid);
            if (playerItem != null) {
                int stopPlayResult = playerItem.livePlayer.stopPlay(false);//是否清除画面
                Log.w(TAG, "startTXLivePlayer containsKey stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                if (stopPlayResult == 0) {
                    mapPlayerItems.remove(uid);
                }
            }
        }

        // The listener captures uid so player events are reported for the right user; the first
        // I-frame becomes onFirstVideoFrame with zero width, height and stream type. It needs
        // trtcListener to be set.
        ITXLivePlayListener iTXLivePlayListener = new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                Log.d(TAG, "onPlayEvent: event: " + event + " bundle: " + param.toString());
                // 2003 网络接收到首个可渲染的视频数据包
                if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                    trtcListener.onFirstVideoFrame(uid, 0, 0, 0);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                if (debug >= 2) {
                    Log.v(TAG, "onNetStatus: bundle: " + bundle.toString());
                }
            }
        };

        // Wraps each volume sample in a one-entry list shaped like TRTC's volume callback, so the
        // listener treats CDN and TRTC users alike; for user "u1" at volume 37 it sends [{u1, 37}]
        // with total volume 0.
        TXLivePlayer.ITXAudioVolumeEvaluationListener audioVolumeEvaluationListener = new TXLivePlayer.ITXAudioVolumeEvaluationListener() {

            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                if (debug >= 2) {
                    Log.v(TAG, "onVoiceVolumeEvaluationNotify: volume: " + volume);
                }
                com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo = new com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo();
                trtcVolumeInfo.userId = uid;
                trtcVolumeInfo.volume = volume;
                ArrayList<com.torvalia.trtclibrary.trtc.TRTCCloudDef.TRTCVolumeInfo> userVolumes = new ArrayList<>();
                userVolumes.add(trtcVolumeInfo);
                trtcListener.onUserVoiceVolume(userVolumes, 0);
            }
        };

        // Auto-adjust is bounded to 1 second at both ends, so the player keeps a fixed 1 s cache.
        TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
        mPlayConfig.setAutoAdjustCacheTime(true);
        mPlayConfig.setMaxAutoAdjustCacheTime(1f);
        mPlayConfig.setMinAutoAdjustCacheTime(1f);

        TXLivePlayer livePlayer = new TXLivePlayer(context);
        livePlayer.setConfig(mPlayConfig);
        livePlayer.setPlayListener(iTXLivePlayListener);
        livePlayer.setAudioVolumeEvaluationListener(audioVolumeEvaluationListener);
        livePlayer.enableAudioVolumeEvaluation(500);

        String playUrl;
        // Video mode uses hardware decode and baseUrl + streamId + baseSuffixUrl. In audio mode,
        // with baseUrl "B/", streamId "s1" and suffix ".flv?x=1", params "y=2" give
        // "B/s1.flv?x=1&y=2", while params "_a" give "B/s1_a.flv?x=1"; a null playParamsUrl throws
        // here.
        if (txCloudVideoView != null) {
            livePlayer.enableHardwareDecode(true);
            livePlayer.setPlayerView(txCloudVideoView);
            playUrl = baseUrl + streamId + baseSuffixUrl;
        } else {
            //语音通话模式
            if (playParamsUrl.contains("=")) {
                playUrl = baseUrl + streamId + baseSuffixUrl + "&" + playParamsUrl;
            } else {
                playUrl = baseUrl + streamId + playParamsUrl + baseSuffixUrl;
            }
        }
        Log.w(TAG, "startTXLivePlayer: uid: " + uid + " url: " + playUrl);
        // Defaults to RTMP; only an http or https URL that contains ".flv" plays as FLV, so
        // "B/s1.flv" with no scheme still plays as RTMP.
        int playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        if (!playUrl.startsWith("rtmp://")) {
            if ((playUrl.startsWith("http://") || playUrl.startsWith("https://")) && playUrl.contains(".flv")) {
                playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
            }
        }

        livePlayer.startPlay(playUrl, playType);

        // The mute is set after startPlay so the new player follows the current speaker setting.
        livePlayer.setMute(!enableSpeaker);

        PlayerItem playerItem = new PlayerItem();
        playerItem.userId = uid;
        playerItem.playUrl = playUrl;
        playerItem.livePlayer = livePlayer;

        // put returns any entry that survived the earlier stop; that old player is stopped again,
        // this time clearing its frame.
        PlayerItem oldPlayerItem = mapPlayerItems.put(uid, playerItem);
        if (oldPlayerItem != null && oldPlayerItem.livePlayer != null) {
            int oldStopPlayResult = oldPlayerItem.livePlayer.stopPlay(true);//是否清除画面
            Log.e(TAG, "startTXLivePlayer: stopPlay old livePlayer: " + oldPlayerItem.livePlayer + " stopPlayResult: " + oldStopPlayResult);
        }

    }

    /**
     * Only uid is used to find the player; the entry stays in the map if stopPlay returns nonzero.
     */
    private void stopTXLivePlayer(String uid, String streamId, String baseUrl, String baseSuffixUrl, String playParamsUrl) {
        Log.w(TAG, "stopTXLivePlayer: uid: " + uid + " streamId: " + streamId);
        PlayerItem oldPlayerItem = mapPlayerItems.get(uid);
        if (oldPlayerItem != null) {
            int stopPlayResult = oldPlayerItem.livePlayer.stopPlay(false);//是否清除画面
            Log.w(TAG, "stopTXLivePlayer stopPlayResult: " + stopPlayResult + " playerItem.userId: " + oldPlayerItem.userId + " playerItem.playUrl: " + oldPlayerItem.playUrl);
            if (stopPlayResult == 0) {
                mapPlayerItems.remove(uid);
            }
        }
    }


    /**
     * 连麦用户列表
     */
    private List<TRTCUserInfo> trtcUserInfos = new ArrayList<>();
    /**
     * Gates only the add/delete callbacks; updateUserInfoList still updates the list while it is
     * false, so downMic can replay adds for the current list.
     */
    private boolean enableUpdateUserInfo = false;//是否更新用户信息
    /**
     * Empty until enterRoom, so an update before entering skips only entries with an empty userId.
     */
    private String selfUserId = "";//当前用户ID

    public void updateUserInfoList(List<TRTCUserInfo> list) {
        if (list == null) {
            return;
        }
        // The removal pass stops at the first entry whose userId is the current user, so entries
        // after it are not removed; the add pass skips the current user. Membership uses contains,
        // so TRTCUserInfo equality decides what counts as the same user.
        Iterator<TRTCUserInfo> trtcUserInfoIterator = trtcUserInfos.iterator();
        while (trtcUserInfoIterator.hasNext()) {
            TRTCUserInfo trtcUserInfo = trtcUserInfoIterator.next();
            if (TextUtils.equals(selfUserId, trtcUserInfo.userId)) {
                break;
            }
            if (!list.contains(trtcUserInfo)) {
                trtcUserInfoIterator.remove();
                if (enableUpdateUserInfo) {
                    onUserDel(trtcUserInfo);
                }
            }
        }

        // For current [A, B], new list [B, C] and self S, the removal pass drops A and the add
        // pass appends C, giving [B, C]; callbacks fire only while the gate is open. A user listed
        // twice is added once.
        for (TRTCUserInfo trtcUserInfo : list) {
            if (TextUtils.equals(selfUserId, trtcUserInfo.userId)) {
                continue;
            }

            if (!trtcUserInfos.contains(trtcUserInfo)) {
                trtcUserInfos.add(trtcUserInfo);
                if (enableUpdateUserInfo) {
                    onUserAdd(trtcUserInfo);
                }
            }
        }
    }

    /**
     * Logs, then forwards to the listener if one is set; with no listener the event is only
     * logged.
     */
    private void onUserAdd(TRTCUserInfo trtcUserInfo) {
        String msg = "onUserAdd \u65b0\u589e\u7528\u6237 " + trtcUserInfo.toString();
        Log.i(TAG, msg);
        if (this.trtcListener != null) {
            trtcListener.onUserAdd(trtcUserInfo);
        }
    }

    private void onUserDel(TRTCUserInfo trtcUserInfo) {
        String msg = "onUserDel \u79fb\u9664\u7528\u6237 " + trtcUserInfo.toString();
        Log.i(TAG, msg);
        if (this.trtcListener != null) {
            trtcListener.onUserDel(trtcUserInfo);
        }
    }

    /**
     * 上麦
     */
    public void upMic() {
        //删除用户列表
        enableUpdateUserInfo = false;
        // The gate was closed just before, so every known user is reported deleted while staying
        // in the list, and later updates change the list silently until downMic.
        for (TRTCUserInfo trtcUserInfo : trtcUserInfos) {
            //删除用户语音
            onUserDel(trtcUserInfo);
        }
    }

    /**
     * 下麦
     */
    public void downMic() {
        // Reports every user currently in the list as added, including any who joined while the
        // gate was closed, and only then reopens the gate.
        for (TRTCUserInfo trtcUserInfo : trtcUserInfos) {
            //增加用户语音
            onUserAdd(trtcUserInfo);
        }
        enableUpdateUserInfo = true;
    }

    /**
     * 进入语音聊天房间
     */
    public void loginRoom() {
        // Starting from an empty list with the gate open means the first update reports every
        // remote user as added.
        trtcUserInfos.clear();
        enableUpdateUserInfo = true;
    }

    /**
     * 退出语音聊天房间
     */
    public void logoutRoom() {
        // Closing the gate before clearing means no delete callbacks are sent for the dropped
        // users.
        enableUpdateUserInfo = false;
        trtcUserInfos.clear();

        Iterator<Map.Entry<String, PlayerItem>> iterator = mapPlayerItems.entrySet().iterator();
        while (iterator.hasNext()) {
            PlayerItem playerItem = iterator.next().getValue();
            if (playerItem != null) {
                // Every player is stopped with its frame cleared; entries whose stop fails stay in
                // the map, and the size logged below shows how many remain.
                int stopPlayResult = playerItem.livePlayer.stopPlay(true);//是否清除画面
                Log.w(TAG, "logoutRoom: stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                if (stopPlayResult == 0) {
                    iterator.remove();
                }
            }
        }
        Log.e(TAG, "logoutRoom: mapPlayerItems.size(): " + mapPlayerItems.size());
    }


    /**
     * 跨房通话：将不同房间的主播拉通视频通话
     */
    public void connectOtherRoom(String param) {
        Log.w(TAG, "connectOtherRoom: param: " + param);
        // The parameter string is passed to the SDK unchanged.
        trtcCloud.ConnectOtherRoom(param);
    }

    /**
     * 退出跨房通话功能
     */
    public void disconnectOtherRoom() {
        Log.w(TAG, "disconnectOtherRoom: ");
        trtcCloud.DisconnectOtherRoom();
    }

    /**
     * 设置自动增益
     */
    public void enableAGC(boolean enable) {
        // For enable true this sends {"api":"enableAudioAGC","params":{"enable":1,"level":30}}; a
        // JSON error is only printed and nothing is sent.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.put("api", "enableAudioAGC");//参数名务必不要写错了，否则会导致参数无效。
            jsonObject2.put("enable", enable ? 1 : 0);
            jsonObject2.put("level", 30);
            jsonObject.put("params", jsonObject2);
            trtcCloud.callExperimentalAPI(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置噪声抑制
     */
    public void enableANS(boolean enable) {
        // Same shape as enableAGC with api "enableAudioANS"; enable false sends enable 0 with
        // level 30 still set.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.put("api", "enableAudioANS");
            jsonObject2.put("enable", enable ? 1 : 0);
            jsonObject2.put("level", 30);
            jsonObject.put("params", jsonObject2);
            trtcCloud.callExperimentalAPI(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isValid() {
        // Returns true in every state, including before sharedInstance.
        return true;
    }

    public void setDebugView(boolean enable) {
    }

    /**
     * Only setTCUser and getTCUser touch this value; nothing else in the class reads it.
     */
    private int uidPos = 0;

    public void setTCUser(int i) {
        this.uidPos = i;
    }

    public int getTCUser() {
        return this.uidPos;
    }

}
