/*
 * Runs a camera publish session for speed dating on whichever room backend the server names.
 * initData fetches the config with Volley, setData picks ZEGO or TRTC in RoomApiManager, and
 * doBusiness configures the engine and logs into a room whose id is derived from the user id. On
 * login success the preview starts, a TRTC room is entered and PublishCallBack is signalled. After
 * that, startPublishing or trtcStartPublish push the stream, and logoutRoom tears everything down.
 * mPublishStreamID, onMic, mRepublished and the push prefix and suffix are shared across these
 * callbacks, so initData must finish before any push method uses them.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.IRtcEngineEventHandler;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.callback.IZegoLivePlayerCallback;
import com.torvalia.roomlibrary.callback.IZegoLivePublisherCallback;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.roomlibrary.callback.IZegoRoomCallback;
import com.torvalia.roomlibrary.entity.AuxData;
import com.torvalia.roomlibrary.entity.ZegoPublishStreamQuality;
import com.torvalia.roomlibrary.entity.ZegoStreamInfo;
import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc: 闪恋推流助手
 */

public class SpeedDatingPushFloatingHelpter {
    public static final String TAG = SpeedDatingPushFloatingHelpter.class.getSimpleName();
    /**
     * Preview surface set by initView. It is pushed to the engine again in publishStream,
     * trtcBegin and onResume.
     */
    private WTTextureView viewLive;
    private Context activity;
    /**
     * Stays 0 until publishStream sets it to 4 on login success, and is passed unchanged to
     * apiStartPublishing.
     */
    private int mPublishFlag;
    private PublishCallBack publishCallBack;
    /**
     * Topics for MQTT. When this is null or empty, subscribe and unSubscribe do nothing.
     */
    private ArrayList<String> dating_server_topic;
    /**
     * Filled from the config response. trtcStartPublish joins them around the stream id to build
     * the CDN push address.
     */
    private String live_push_prefix, live_push_suffix;
    /**
     * Starts as dating_stream_id from the config, and startPublishing and trtcStartPublish
     * overwrite it. trtcBegin passes it to trtcEnterRoom, and the publish retry reuses it.
     */
    private String mPublishStreamID;
    private String roomId;
    /**
     * Last mic state requested through startPublishing. It is reused on republish and cleared by
     * stopPublishing.
     */
    private boolean onMic;
    /**
     * Allows only one republish after a publish failure. handlePublishSucc and stopPublishing
     * reset it.
     */
    private boolean mRepublished;

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }


    /**
     * The room id is computed once here, so the user id in preferences is read at construction
     * time and not per login.
     */
    public SpeedDatingPushFloatingHelpter(Context activity) {
        this.activity = activity;
        initVariables();

    }


    public void setPublishCallBack(PublishCallBack publishCallBack) {
        this.publishCallBack = publishCallBack;
    }

    /**
     * Binds the view and hands it to the engine right away, but only when it is non-null.
     */
    public void initView(WTTextureView viewLive) {
        this.viewLive = viewLive;
        if (this.viewLive != null) {
            setPreviewView(this.viewLive);
        }
    }

    private void initVariables() {
        // Offsets the user id by 10^9 using int arithmetic. For example, user 12345 gives
        // "1000012345".
        roomId = String.valueOf(PreferenceManager.getInstance().getUserId() + (int) Math.pow(10, 9));
    }

    public void initData() {
        // Asks for all the named config keys in one call, with the key names joined by '|'.
        final String url = ApiUtils.getApiUserInfo("room_server|live_push_prefix|live_push_suffix|live_play_prefix|live_play_suffix|live_audio_suffix|dating_stream_id");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "onResponse: " + response.toString());
                            // The config is applied only when showErrorCode returns false.
                            // Otherwise the session is never started.
                            if (!MySingleton.showErrorCode(activity, response)) {
                                String room_server = response.optString("room_server");
                                live_push_prefix = response.optString("live_push_prefix");
                                live_push_suffix = response.optString("live_push_suffix");

                                String live_audio_suffix = response.optString("live_audio_suffix");
                                String zegoDataEnable = PreferenceManager.getInstance().getZegoDataEnable();
                                String zegoDataDomain = PreferenceManager.getInstance().getZegoDataDomain();
                                String zegoDataEnablePrefix = PreferenceManager.getInstance().getZegoDataEnablePrefix();
                                String live_play_prefix = response.optString("live_play_prefix");
                                String live_play_suffix = response.optString("live_play_suffix");
                                // Stored before setData so that trtcBegin, reached later through
                                // login, can pass this id to trtcEnterRoom.
                                mPublishStreamID = response.optString("dating_stream_id");
                                setData(room_server, live_audio_suffix, zegoDataEnable, zegoDataDomain, zegoDataEnablePrefix, live_play_prefix, live_play_suffix);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(activity, error);
                    }
                });
        // 5000 ms timeout with zero retries, so one failed request goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * "zego" switches to ZEGO and registers the user with the nickname prefixed by "A#". "qq"
     * switches to TRTC. Any other value keeps the current API type. doBusiness runs in every case.
     */
    private void setData(final String room_server, final String live_audio_suffix, final String zegoDataEnable, final String zegoDataDomain, String zegoDataEnablePrefix, String live_play_prefix, String live_play_suffix) {
        if (TextUtils.equals("zego", room_server)) {/*房间服务器是zego的时候*/
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.ZEGO) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.ZEGO);
            }
            /*初始化zego用户信息*/
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        } else if (TextUtils.equals("qq", room_server)) {
            if (RoomApiManager.getApiType() != RoomApiManager.ApiType.TRTC) {
                RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
            }
        }
        doBusiness();
    }

    /**
     * Configures the engine in a fixed sequence and logs in last. This way the room and publisher
     * callbacks are registered before login can report anything.
     */
    private void doBusiness() {
        setIRtcEngineEventHandler();
        initAgoraEngine();
        setVideoSource();
        setChannelProfile(1);
        enableVideo();
        setVideoProfile();
        enableAudioVolumeIndication(0, 3);
        setClientRole(2);/*观众*/
        setZegoRoomCallback();
        setZegoLivePublisherCallback();
        loginRoom();
    }

    /**
     * Logs in as role 1 with the room id from initVariables. The completion callback then decides
     * between the success and failure paths.
     */
    private void loginRoom() {
        Log.w(TAG, "loginRoom: " + roomId);
        int uid = PreferenceManager.getInstance().getUserId();
        boolean result = apiLoginRoom(uid, roomId, 1/*主播*/, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(final int errorCode, ZegoStreamInfo[] streamList) {
                // joinChannel runs before errorCode is checked, so a channel join is attempted
                // even when login failed.
                joinChannel(roomId, uid);
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                if (errorCode == 0) {
                    handleAnchorLoginRoomSuccess(streamList);
                } else {
                    handleAnchorLoginRoomFail(errorCode);
                }
            }
        });


        // A false return only registers the user info again. Login itself is not retried here.
        if (!result) {
            RoomApiManager.initUserInfo(String.valueOf(PreferenceManager.getInstance().getUserId()), "A#" + PreferenceManager.getInstance().getUserNickName());
        }
        Log.w(TAG, "apiLoginRoom: " + result);
    }

    private void setZegoLivePublisherCallback() {
        // Only onPublishStateUpdate acts. State 0 counts as success, and any other code goes to
        // handlePublishStop and its single retry. onAuxCallback supplies no aux data.
        setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {

            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                if (stateCode == 0) {/*推流成功*/
                    handlePublishSucc(streamID, streamInfo);
                } else {/*推流失败*/
                    handlePublishStop(stateCode, streamID);
                }
            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            /**
             * 不需要实现
             */
            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, HashMap<String, Object> streamInfo) {
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
            }
        });
    }

    private void setZegoRoomCallback() {
        // Of these events, only disconnect and stream add or delete reach handlers, and those
        // handlers only log.
        setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onDisconnect(int errorCode, String roomID) {
                handleDisconnect(errorCode, roomID);

            }

            @Override
            public void onKickOut(int reason, String roomID) {
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
                // A null or empty stream list is dropped before the type switch.
                if (streamList == null || streamList.length <= 0) {
                    return;
                }
                // 2001 means added and 2002 means deleted. Every other type is ignored.
                switch (type) {
                    case 2001/*IZegoRoomCallback.StreamAdded*/:
                        handleStreamAdded(streamList, roomID);
                        break;
                    case 2002/*IZegoRoomCallback.StreamDeleted*/:
                        handleStreamDeleted(streamList, roomID);
                        break;
                }
            }
        });
    }


    /**
     * zego登录房间成功
     */
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] streamList) {
        // Only ZEGO sets the state here. Under TRTC the same value is set in onEnterRoom instead.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            MyApplication.SpeedDatingState = 2;
        }
        startPublish();
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + streamList.length);
    }

    private void handleAnchorLoginRoomFail(final int errorCode) {
        Log.w(TAG, ": onLoginRoom fail(" + roomId + "), errorCode:" + errorCode);
    }

    private void startPublish() {
        publishStream();
    }

    private void publishStream() {
        // The flag is stored for a later startPublishing call. The value 3 given to traffic
        // control is passed through as is.
        mPublishFlag = 4;
        int flag = 3;
        /*是否启用流量控制*/
        enableTrafficControl(flag, true);
        setFrontCam(true);
        /*启用摄像头运行。*/
        enableCamera(true);
        /*是否启用麦克风*/
        enableMic(false);
        setPreviewViewMode(1);
        setPreviewView(viewLive);/*设置预览视图*/
        startPreview();/*开始预览*/
        // trtcBegin runs whatever the active backend is, not only under TRTC.
        trtcBegin();
        // Under ZEGO the ready signal fires here. Under TRTC it comes from onEnterRoom after the
        // room is entered.
        if (RoomApiManager.getApiType() == RoomApiManager.ApiType.ZEGO) {
            if (publishCallBack != null) {
                publishCallBack.onPublishSucc();
            }
        }
    }

    /**
     * 开始发布流。
     */
    public void startPublishing(String streamID, boolean onMic) {
        // The log shows the id stored before this call, because the new one is assigned on the
        // next line.
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + mPublishFlag);
        mPublishStreamID = streamID;
        this.onMic = onMic;
        // streamID and onMic are stored before this check, so an empty id still overwrites the
        // stored one and then returns.
        if (TextUtils.isEmpty(mPublishStreamID)) return;
        enableAEC(true);/*启用回音消除功能*/
        apiStartPublishing(mPublishStreamID/*推流地址   */, "mPublishTitle"/*业务端推流标题*/, mPublishFlag/*推流标志*/);
        // The role changes to 1 only after apiStartPublishing, and the mic is set last.
        setClientRole(1);/*主播*/
        enableMic(onMic);
    }

    /**
     * 停止发布流。
     */
    public void stopPublishing() {
        // Clearing mRepublished gives a later publish failure a fresh retry.
        onMic = false;
        mRepublished = false;
        apiStopPublishing();
        setClientRole(2);/*观众*/
    }

    /**
     * 推流成功回调。
     */
    private void handlePublishSucc(String streamID, HashMap<String, Object> streamInfo) {
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        mRepublished = false;
        List<String> shareURLList = getShareUrlList(streamInfo);
        // Each list adds at most one entry, so a size of at least 2 means index 0 is HLS and index
        // 1 is RTMP.
        if (viewLive != null && shareURLList.size() >= 2) {


            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("first", String.valueOf(true));
            stringMap.put("Hls", shareURLList.get(0));
            stringMap.put("rtmp", shareURLList.get(1));
            updateStreamExtraInfo(JSON.toJSONString(stringMap));
        }
    }

    /**
     * 推流失败回调。
     */
    private void handlePublishStop(final int stateCode, final String streamID) {

        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + stateCode);
        // Republishes once with the last stored id and mic state until the next success or stop;
        // an empty stored id does nothing because startPublishing returns early.
        if (mRepublished) {
            return;
        }
        mRepublished = true;
        startPublishing(mPublishStreamID, onMic);

    }

    /**
     * 获取 streamInfo 中的分享 URL 列表。
     */
    private List<String> getShareUrlList(HashMap<String, Object> streamInfo) {
        List<String> shareURLList = new ArrayList<>();
        if (streamInfo != null) {
            String[] hlsList = (String[]) streamInfo.get("hlsList");
            if (hlsList != null && hlsList.length > 0) {
                shareURLList.add(hlsList[0]);
            }
            String[] rtmpList = (String[]) streamInfo.get("rtmpList");
            if (rtmpList != null && rtmpList.length > 0) {
                shareURLList.add(rtmpList[0]);
            }
        }
        return shareURLList;
    }

    /*SDK 断开连接通知函数*/
    private void handleDisconnect(int errorCode, String roomID) {
        // Disconnects are only logged. Nothing here reconnects or notifies the caller.
        Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);
    }

    private void handleStreamAdded(ZegoStreamInfo[] streamList, String roomID) {
        if (streamList != null && streamList.length > 0) {
            for (ZegoStreamInfo zegoStreamInfo : streamList) {
                Log.w(TAG, zegoStreamInfo.userName + ": added stream(" + zegoStreamInfo.streamID + ")");
            }
        }
    }

    private void handleStreamDeleted(ZegoStreamInfo[] streamList, String roomID) {
        if (streamList != null && streamList.length > 0) {
            for (ZegoStreamInfo zegoStreamInfo : streamList) {
                Log.w(TAG, zegoStreamInfo.userName + ": deleted stream(" + zegoStreamInfo.streamID + ")");
            }
        }
    }
    /**
     * Passes the whole topic list to subscribe2 in one call.
     */
    public void subscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().subscribe2(getDating_server_topic());
        }

    }


    /**
     * 取消订阅服务端聊天室topic
     */
    public void unSubscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            // unSubscribe takes no topics, and it is called only when the topic list is non-empty.
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    /*退出直播间*/
    public void logoutRoom() {

        // Preview and publishing stop first and the view is detached. Then loopback goes off and
        // all three ZEGO callbacks are cleared, and only after that do TRTC exit and room logout
        // run.
        stopPreview();
        stopPublishing();
        setPreviewView(null);

        enableLoopback(false);
        setZegoLivePublisherCallback(null);
        setZegoLivePlayerCallback(null);
        setZegoRoomCallback(null);
        trtcEnd();
        apiLogoutRoom();
        Log.w(TAG, "logoutRoom");
    }

    public void onResume() {
        // Gives the bound view back to the engine. Without a bound view this does nothing.
        if (viewLive != null) {
            setPreviewView(viewLive);
        }
    }

    private boolean apiLoginRoom(int userId, String roomName, int role, IZegoLoginCompletionCallback callback) {
        // A false result makes loginRoom register the user info again.
        return RoomApiManager.loginRoom(userId, roomName, role, callback);
    }

    /*退出直播间*/
    private void apiLogoutRoom() {
        RoomApiManager.logoutRoom();
    }

    /*启用回音消除功能*/
    private void enableAEC(boolean enable) {
        RoomApiManager.enableAEC(enable);
    }

    /*启用耳传模式*/
    private void enableLoopback(boolean enable) {
        RoomApiManager.enableLoopback(enable);
    }

    /*是否启用流量控制*/
    private void enableTrafficControl(int property, boolean enable) {
        RoomApiManager.enableTrafficControl(property, enable);
    }

    private void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
    }

    private void enableMic(boolean enable) {
        RoomApiManager.enableMic(enable);
    }

    private void setFrontCam(boolean bEnable) {
        RoomApiManager.setFrontCam(bEnable);
    }

    private void setPreviewViewMode(int viewMode) {
        RoomApiManager.setPreviewViewMode(viewMode);
    }

    private void setPreviewView(WTTextureView surfaceView) {
        RoomApiManager.setPreviewView(surfaceView);
    }

    /**
     * 开始预览。
     */
    private void startPreview() {
        RoomApiManager.startPreview();
    }

    private void stopPreview() {
        RoomApiManager.stopPreview();
    }

    private void apiStartPublishing(final String streamId, final String publishTitle, int publishFlag) {
        RoomApiManager.startPublishing(streamId, publishTitle, publishFlag);
    }

    /*停止发布流。*/
    private void apiStopPublishing() {
        RoomApiManager.stopPublishing();
    }

    private void setZegoLivePublisherCallback(IZegoLivePublisherCallback zegoLivePublisherCallback) {
        RoomApiManager.setZegoLivePublisherCallback(zegoLivePublisherCallback);
    }

    private void setZegoLivePlayerCallback(IZegoLivePlayerCallback zegoLivePlayerCallback) {
        RoomApiManager.setZegoLivePlayerCallback(zegoLivePlayerCallback);
    }

    private void setZegoRoomCallback(IZegoRoomCallback zegoRoomCallback) {
        RoomApiManager.setZegoRoomCallback(zegoRoomCallback);
    }

    /**
     * 更新流额外信息，用于保存分享地址
     */
    private void updateStreamExtraInfo(String content) {
        // content is the JSON map built in handlePublishSucc.
        RoomApiManager.updateStreamExtraInfo(content);
    }

    private void initAgoraEngine() {
        RoomApiManager.initAgoraEngine();
    }

    private void setVideoSource() {
        RoomApiManager.setVideoSource();
    }

    private void setChannelProfile(int profile) {
        RoomApiManager.setChannelProfile(profile);
    }

    private void enableVideo() {
        RoomApiManager.enableVideo();
    }

    private void setVideoProfile() {
        RoomApiManager.setVideoProfile();
    }

    private void enableAudioVolumeIndication(int interval, int smooth) {
        RoomApiManager.enableAudioVolumeIndication(interval, smooth);
    }

    private void setClientRole(int role) {
        RoomApiManager.setClientRole(role);
    }

    private void joinChannel(String roomName, int uid) {
        RoomApiManager.joinChannel(roomName, uid);
    }

    private void setIRtcEngineEventHandler() {
        // Only logs a successful channel join, after calling the base implementation.
        IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.w(TAG, "onJoinChannelSuccess: channel: " + channel + " uid: " + uid + " elapsed: " + elapsed);
            }
        };
        RoomApiManager.setIRtcEngineEventHandler(iRtcEngineEventHandler);
    }

    /*开始使用腾讯推流拉流*/
    private void trtcBegin() {
        trtcSetTRTCListener();
        RoomApiManager.trtcSetTRTCCloudParam();
        trtcMuteLocalVideo(true);/*关闭本地的视频*/

        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcSetCustomVideoCapture();
        }
        viewLive.setVisibility(View.VISIBLE);

        setPreviewView(viewLive);/*腾讯开始预览*/
        trtcStartLocalPreview(true, viewLive);

        String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
        RoomApiManager.trtcEnterRoom(roomId, userId, PreferenceManager.getInstance().getUserTlsSign(), 20, mPublishStreamID, 1);
    }

    private void trtcStartLocalPreview(boolean frontCamera, View view) {
        // With wtEnabled, custom capture preview is used and frontCamera and view are ignored.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStartLocalPreview(frontCamera, view);
        }
    }

    /*开始推流*/
    public void trtcStartPublish(String streamId) {
        this.mPublishStreamID = streamId;
        String url = live_push_prefix + this.mPublishStreamID + live_push_suffix;/*拿到推流地址，开始推流*/
        /*开始本地视频的采集和渲染*/
        trtcMuteLocalVideo(false);
        RoomApiManager.trtcStartPublishCDNStream(url);
    }

    /*停止推流*/
    public void trtcStopPublish() {
        /*停止将音视频流推送CDN*/
        RoomApiManager.trtcStopPublishCDNStream();
        /*关闭本地视频的采集和渲染*/
        trtcMuteLocalVideo(true);
    }

    /*退出直播，退出房间事件*/
    private void trtcEnd() {
        /*停止本地视频采集及预览*/
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
        /*停止将音视频流推送CDN*/
        RoomApiManager.trtcStopPublishCDNStream();
        /*退出直播接口*/
        RoomApiManager.trtcExitRoom();
    }

    private void trtcSetTRTCListener() {
        // onEnterRoom is the TRTC ready signal: it sets SpeedDatingState to 2 and notifies
        // publishCallBack. Errors and room exit are only logged.
        RoomApiManager.trtcSetTRTCListener(new TRTCListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                Log.e(TAG, "trtcOnError: errCode: " + errCode + " errMsg: " + errMsg + " extraInfo: " + extraInfo.toString());
            }

            @Override
            public void onEnterRoom(long elapsed) {
                MyApplication.SpeedDatingState = 2;
                if (publishCallBack != null) {
                    publishCallBack.onPublishSucc();
                }
                Log.i(TAG, "trtcOnEnterRoom: TRTC进入房间");
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
                Log.i(TAG, "trtcOnExitRoom: TRTC退出房间");
            }
        });
    }

    /*关闭本地的视频*/
    private void trtcMuteLocalVideo(boolean mute) {
        RoomApiManager.trtcMuteLocalVideo(mute);
    }

    /**
     * Signalled when the room is ready: from publishStream under ZEGO, or from onEnterRoom under
     * TRTC. This happens before any stream is pushed.
     */
    public interface PublishCallBack {
        void onPublishSucc();
    }

}
