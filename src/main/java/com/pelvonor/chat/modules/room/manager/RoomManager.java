/*
 * Holds the state of the one room the user is in and drives the media engine through
 * RoomApiManager's TRTC calls. initData sets the room, and doBusiness logs in and enters it. For
 * anyone who is not the anchor, onEnterRoom then starts playing the anchor. logoutRoom leaves the
 * room and clears the per-room stream state. Views are reached through RoomController's room
 * helper on each call, so view work is skipped while no helper or big view exists. The anchor's
 * uid and stream id are both the room id, and playHost addresses the anchor through it.
 */
package com.pelvonor.chat.modules.room.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.torvalia.trtclibrary.trtc.TRTCUserInfo;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State and media of the room the user is in: which room, its kind (live or voice), the user's
 * role and mic state, the streams on screen, the PK opponent and the audio the user shielded.
 * Media goes through RoomApiManager (TRTC): the room is entered as anchor (role 20) or audience
 * (role 21); the engine's volume reports feed the seat animations.
 */
public class RoomManager {
    private static final String TAG = RoomManager.class.getSimpleName();

    /**
     * These role codes go to the engine on entry and on every role switch. Going on the mic
     * switches to the anchor code; leaving it switches back.
     */
    private static final int TRTC_ROLE_ANCHOR = 20;
    private static final int TRTC_ROLE_AUDIENCE = 21;
    /**
     * These are scene codes for trtcEnterRoom, chosen by isVoiceRoom.
     */
    private static final int TRTC_SCENE_LIVE = 1;
    private static final int TRTC_SCENE_VOICE_CHATROOM = 3;
    /**
     * This caps the user's volume history; addVolume drops the oldest entries beyond it.
     */
    private static final int VOLUME_QUEUE_SIZE = 10;

    private String roomId;
    private String roomType;
    private String roomRole;
    private RoomStateInfo roomStateInfo;
    /**
     * The state resets to STATE_UNKNOWN when initData sees a different room id. switchMicMod reads
     * it to decide between mic up and mic down.
     */
    private RoomStateType roomStateType = RoomStateType.STATE_UNKNOWN;
    private boolean cleanMode = false;
    private boolean enteredRoom = false;
    /**
     * setRePullStream sets this flag and playHost clears it.
     */
    private boolean rePullStream = false;
    /**
     * switchCamera flips this value. startLocalPreview passes it to the engine only when the
     * custom capture path is off.
     */
    private boolean frontCamera = true;
    /**
     * pauseCamera sets this flag. resumeCamera, and so onResume, restart the preview only while it
     * is true.
     */
    private boolean cameraPaused = false;
    /**
     * This is the seat stream id from the server. joinLive forwards it to the CDN only when it is
     * non-empty, and disJoinLive clears it.
     */
    private String streamId;

    // voice room video seats
    private String currentPlayingVideoStreamID;
    private boolean showPublishingVideo = false;
    private boolean publishingVideo = false;
    /**
     * These are the stream ids marked as received. switchVideoPlay and activateVideoPlayStream add
     * to it; stopPlay removes from it.
     */
    private final Set<String> activeVideoStreams = new HashSet<>();
    /**
     * This maps a stream id to the uid drawn for it, because the engine's remote views are keyed
     * by uid. When no uid is recorded, stopPlay and showBackViewLive use the stream id itself.
     */
    private final Map<String, String> videoStreamUids = new HashMap<>();

    // PK
    private String pkHostUid;
    private String pkHostStreamId;
    private String pkHostRoomServer;
    private boolean shieldPkHostAudio = false;
    private boolean shieldPkHostVideo = false;
    private boolean shieldPkOwnAudio = false;
    private SimpleDraweeView sdvPkAnchorBg;
    private SimpleDraweeView sdvPkNegativeSideBg;
    private View llPkBothBg;

    // audio shields
    private final Set<String> shieldUserAudioIds = new HashSet<>();
    /**
     * These are the anchors whose audio is shielded; trtcOnUserEnter mutes them when they enter.
     */
    private final Set<String> shieldAnchorAudioIds = new HashSet<>();

    // volume reports
    private final Map<String, Float> soundLevels = new HashMap<>();
    private float captureSoundLevel = 0;
    private final LinkedList<Integer> volumeQueue = new LinkedList<>();

    /**
     * The room screen: its PK background views are looked up here.
     */
    public void setActivity(Activity activity) {
        // A null activity keeps the views found before.
        if (activity != null) {
            sdvPkAnchorBg = activity.findViewById(R.id.sdv_pk_anchor_bg);
            sdvPkNegativeSideBg = activity.findViewById(R.id.sdv_pk_negative_side_bg);
            llPkBothBg = activity.findViewById(R.id.ll_pk_both_bg);
        }
    }

    /**
     * Takes a new room id, kind and role. A different room starts from the unknown state.
     */
    public void initData(String roomId, String roomType, String roomRole) {
        // Entering the same room id again keeps the stream and volume state; only a change of id
        // resets it. Shield sets and PK fields are not reset here.
        if (!TextUtils.equals(this.roomId, roomId)) {
            roomStateType = RoomStateType.STATE_UNKNOWN;
            currentPlayingVideoStreamID = null;
            showPublishingVideo = false;
            publishingVideo = false;
            activeVideoStreams.clear();
            soundLevels.clear();
        }
        this.roomId = roomId;
        this.roomType = roomType;
        this.roomRole = roomRole;
    }

    /**
     * Keeps the server's answer to room/in.
     */
    public void roomIn(RoomStateInfo roomStateInfo) {
        this.roomStateInfo = roomStateInfo;
    }

    public RoomStateInfo getRoomStateInfo() {
        return roomStateInfo;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomRole() {
        return roomRole;
    }

    public boolean isVoiceRoom() {
        return "voice".equals(roomType);
    }

    public RoomStateType getRoomStateType() {
        return roomStateType;
    }

    public void setRoomStateType(RoomStateType roomStateType) {
        this.roomStateType = roomStateType;
    }

    public boolean isCleanMode() {
        return cleanMode;
    }

    public void setCleanMode(boolean cleanMode) {
        this.cleanMode = cleanMode;
    }

    public void setRePullStream(boolean rePullStream) {
        this.rePullStream = rePullStream;
        // An audience member already in the engine room replays the anchor at once. Before entry,
        // onEnterRoom plays the anchor anyway.
        if (rePullStream && enteredRoom && !isAnchor()) {
            playHost();
        }
    }

    /**
     * The anchor's uid is the room id.
     */
    public String getHostUid() {
        return roomId;
    }

    public String getHostStreamId() {
        return roomId;
    }

    private boolean isAnchor() {
        return "anchor".equals(roomRole);
    }

    private String selfUid() {
        // The stored user id as a string matches the uid given to trtcEnterRoom and the uids in
        // volume reports.
        return String.valueOf(PreferenceManager.getInstance().getUserId());
    }

    private ViewLive getVlBigView() {
        // The view is looked up on every call, so this returns null once the room helper, its
        // presenter or the widgets helper is missing.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper == null || baseRoomHelper.getBaseRoomPresenter() == null) return null;
        BaseWidgetsHelper widgetsHelper = baseRoomHelper.getBaseRoomPresenter().getWidgetsHelper();
        return widgetsHelper == null ? null : widgetsHelper.getVlBigView();
    }

    // ---------------------------------------------------------------- room

    /**
     * Enters the media room: the anchor of a live room previews the camera and publishes once the
     * live starts; everyone else enters as audience and plays the anchor.
     */
    public void doBusiness() {
        // The engine type, listener and parameters are set before login and entry, so the entry
        // callbacks reach trtcListener.
        RoomApiManager.setApiType(RoomApiManager.ApiType.TRTC);
        RoomApiManager.trtcSetTRTCListener(trtcListener);
        RoomApiManager.trtcSetTRTCCloudParam();
        RoomApiManager.trtcLoginRoom();
        if (isAnchor()) {
            if (!isVoiceRoom()) {
                ViewLive viewLive = getVlBigView();
                // Local video is muted before the preview starts; in this class only startVideo
                // unmutes it.
                RoomApiManager.trtcMuteLocalVideo(true);
                if (viewLive != null) {
                    RoomApiManager.setPreviewView(viewLive);
                    startLocalPreview(viewLive);
                }
            }
            // The anchor passes its own room id as the fifth argument and starts audio at once.
            // The audience passes an empty string and starts no audio.
            RoomApiManager.trtcEnterRoom(roomId, selfUid(), PreferenceManager.getInstance().getUserTlsSign(),
                    TRTC_ROLE_ANCHOR, roomId, isVoiceRoom() ? TRTC_SCENE_VOICE_CHATROOM : TRTC_SCENE_LIVE);
            RoomApiManager.trtcStartLocalAudio();
        } else {
            RoomApiManager.trtcEnterRoom(roomId, selfUid(), PreferenceManager.getInstance().getUserTlsSign(),
                    TRTC_ROLE_AUDIENCE, "", isVoiceRoom() ? TRTC_SCENE_VOICE_CHATROOM : TRTC_SCENE_LIVE);
        }
    }

    /**
     * Shows the room's video again after the screen came back from the voice room.
     */
    public void updateView() {
        // An audience member replays the anchor. A live anchor only rebinds the preview view, and
        // a voice-room anchor does nothing here.
        if (!isAnchor()) {
            playHost();
        } else if (!isVoiceRoom()) {
            ViewLive viewLive = getVlBigView();
            if (viewLive != null) {
                RoomApiManager.setPreviewView(viewLive);
            }
        }
    }

    private void startLocalPreview(View view) {
        // wtEnabled selects the custom capture path, which uses neither frontCamera nor the view.
        // Otherwise the engine previews into the view with the tracked camera.
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcSetCustomVideoCapture();
            RoomApiManager.trtcStartLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStartLocalPreview(frontCamera, view);
        }
    }

    private void stopLocalPreview() {
        if (MyApplication.wtEnabled) {
            RoomApiManager.trtcStopLocalPreviewCustomVideoCapture();
        } else {
            RoomApiManager.trtcStopLocalPreview();
        }
    }

    private void playHost() {
        // The flag is cleared first, so a pending re-pull counts as done even when no view exists.
        rePullStream = false;
        ViewLive viewLive = getVlBigView();
        // Voice rooms draw no anchor video. The view is tagged with the anchor's uid before the
        // engine draws into it.
        if (viewLive != null && !isVoiceRoom()) {
            viewLive.setUid(getHostUid());
            RoomApiManager.trtcStartRemoteView(getHostUid(), viewLive);
        }
    }

    private final TRTCListener trtcListener = new TRTCListener() {
        @Override
        public void onEnterRoom(long elapsed) {
            Log.w(TAG, "onEnterRoom: room: " + roomId + " elapsed: " + elapsed);
            // This flag lets setRePullStream replay the anchor at once from now on.
            enteredRoom = true;
            RoomController.getInstance().setExistZegoRoom(true);
            if (!isAnchor()) {
                playHost();
                // Loading also ends here on entry, not only on the anchor's first frame.
                LiveRoomPresenter presenter = getLiveRoomPresenter();
                if (presenter != null && !isVoiceRoom()) {
                    presenter.getWidgetsHelper().loadingFinish();
                }
            }
        }

        @Override
        public void onExitRoom(int reason) {
            enteredRoom = false;
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.e(TAG, "trtc onError: " + errCode + " " + errMsg);
            // Only a live room's presenter shows the lost-connection state; in a voice room the
            // error is only logged.
            LiveRoomPresenter presenter = getLiveRoomPresenter();
            if (presenter != null && !isVoiceRoom()) {
                presenter.showTrtcConnectionLost();
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LiveRoomPresenter presenter = getLiveRoomPresenter();
            // Only the anchor's first frame ends loading; seat or PK frames do not.
            if (presenter != null && TextUtils.equals(userId, getHostUid()) && !isVoiceRoom()) {
                presenter.getWidgetsHelper().loadingFinish();
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (userVolumes == null) return;
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // An empty userId is taken as the user's own capture. For example, entries ("",
                // 30) and ("123", 12) give captureSoundLevel 30 and soundLevels {123=12}, with 30
                // appended to the history.
                String uid = TextUtils.isEmpty(info.userId) ? selfUid() : info.userId;
                if (TextUtils.equals(uid, selfUid())) {
                    captureSoundLevel = info.volume;
                    addVolume(info.volume);
                } else {
                    soundLevels.put(uid, (float) info.volume);
                }
                // Seat animations get every uid, including the user's own; quality updates go only
                // to remote uids.
                if (baseRoomHelper != null) {
                    baseRoomHelper.updateAudioVolumeIndication(uid, info.volume);
                    if (!TextUtils.equals(uid, selfUid())) {
                        baseRoomHelper.playQualityUpdate(uid);
                    }
                }
            }
        }
    };

    private LiveRoomPresenter getLiveRoomPresenter() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // This stays null until the live fragment's activity is created, so engine callbacks that
        // arrive earlier skip the presenter.
        if (baseRoomHelper == null || baseRoomHelper.getLiveRoomFragment() == null
                || !baseRoomHelper.getLiveRoomFragment().getOnActivityCreated()) {
            return null;
        }
        return baseRoomHelper.getLiveRoomPresenter();
    }

    /**
     * Leaves the media room and forgets the streams of this room.
     */
    public void logoutRoom() {
        // Preview and CDN push stop before the exit. The stream flags, sets and volume history are
        // then cleared; shield sets and PK fields are kept.
        stopLocalPreview();
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcExitRoom();
        RoomApiManager.logoutRoom();
        enteredRoom = false;
        publishingVideo = false;
        showPublishingVideo = false;
        currentPlayingVideoStreamID = null;
        activeVideoStreams.clear();
        soundLevels.clear();
        volumeQueue.clear();
        RoomController.getInstance().setExistZegoRoom(false);
    }

    public void stopAllStream() {
        // This stops the seat video, the PK opponent and, for the audience, the anchor. The user's
        // own preview keeps running.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID)) {
            stopPlay(currentPlayingVideoStreamID);
        }
        if (!TextUtils.isEmpty(pkHostUid)) {
            RoomApiManager.trtcStopRemoteView(pkHostUid);
        }
        // A null roomId means no room was set, so there is no anchor view to stop.
        if (roomId != null && !isAnchor()) {
            RoomApiManager.trtcStopRemoteView(getHostUid());
        }
        currentPlayingVideoStreamID = null;
    }

    public void releaseViewLive() {
        ViewLive viewLive = getVlBigView();
        if (viewLive != null) {
            // The container is emptied and the engine's preview view is set to null together, so
            // neither keeps the old view.
            viewLive.getContainer().removeAllViews();
        }
        RoomApiManager.setPreviewView(null);
    }

    public void onResume() {
        // A camera paused by pauseCamera restarts before updateView rebinds the views.
        if (cameraPaused) {
            resumeCamera();
        }
        updateView();
    }

    // ---------------------------------------------------------------- anchor

    /**
     * The live started: the local video is published to the CDN under the user's stream.
     */
    public void startPublishing() {
        // This covers the role, audio and camera only; the CDN push starts separately in
        // trtcStartPublish.
        RoomApiManager.trtcSwitchRole(TRTC_ROLE_ANCHOR);
        RoomApiManager.trtcStartLocalAudio();
        RoomApiManager.enableCamera(true);
    }

    public void trtcStartPublish() {
        publishCDN(selfUid());
    }

    /**
     * Forwards the user's stream to the CDN under the push address the server gave the user.
     */
    private void publishCDN(String stream) {
        User user = UserHelper.getInstance().getUser();
        // Without a push prefix nothing is published, and a null suffix counts as empty. For
        // example, prefix "P/", stream "42" and suffix "S" give "P/42S".
        if (user == null || TextUtils.isEmpty(user.getLive_push_prefix())) return;
        String suffix = user.getLive_push_suffix() == null ? "" : user.getLive_push_suffix();
        RoomApiManager.trtcStartPublishCDNStream(user.getLive_push_prefix() + stream + suffix);
    }

    public void trtcMuteLocalVideo(boolean mute) {
        RoomApiManager.trtcMuteLocalVideo(mute);
    }

    public void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
        // Disabling only calls the engine; the preview is not stopped here, unlike pauseCamera.
        if (enable) {
            ViewLive viewLive = getVlBigView();
            if (viewLive != null) {
                startLocalPreview(viewLive);
            }
        }
    }

    public void pauseCamera() {
        cameraPaused = true;
        stopLocalPreview();
    }

    public void resumeCamera() {
        // A second resume does nothing. The flag clears even when the user is not the anchor or no
        // view exists, so a later resume does not retry.
        if (!cameraPaused) return;
        cameraPaused = false;
        ViewLive viewLive = getVlBigView();
        if (isAnchor() && viewLive != null) {
            startLocalPreview(viewLive);
        }
    }

    public void switchCamera() {
        // The flag flips before the engine call, so the next startLocalPreview also uses the new
        // side.
        frontCamera = !frontCamera;
        RoomApiManager.setFrontCam(frontCamera);
    }

    public void toggleSpeaker(boolean enable) {
        RoomApiManager.trtcEnableSpeaker(enable);
    }

    public void toggleMic(boolean enable) {
        RoomApiManager.trtcEnableMic(enable);
    }

    /**
     * Own audio goes on or off the mic in the engine, following the room state.
     */
    public void switchMicMod() {
        // ROOM_TALK puts the user on the mic in the anchor role with audio. Any other state,
        // STATE_UNKNOWN included, takes the user off, stopping audio before the role drops back.
        if (roomStateType == RoomStateType.ROOM_TALK) {
            RoomApiManager.trtcSwitchRole(TRTC_ROLE_ANCHOR);
            RoomApiManager.trtcStartLocalAudio();
            RoomApiManager.trtcUpMic();
        } else {
            RoomApiManager.trtcStopLocalAudio();
            RoomApiManager.trtcSwitchRole(TRTC_ROLE_AUDIENCE);
            RoomApiManager.trtcDownMic();
        }
    }

    /**
     * The stream the user publishes on the mic, given by the server.
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * The user went on the mic: the engine publishes the user's audio.
     */
    public void joinLive() {
        // The role switches first, then audio and the up-mic call run. The seat stream goes to the
        // CDN only if the server gave one.
        RoomApiManager.trtcSwitchRole(TRTC_ROLE_ANCHOR);
        RoomApiManager.trtcStartLocalAudio();
        RoomApiManager.trtcUpMic();
        if (!TextUtils.isEmpty(streamId)) {
            publishCDN(streamId);
        }
    }

    /**
     * The user left the mic: back to audience.
     */
    public void disJoinLive() {
        RoomApiManager.trtcSwitchRole(TRTC_ROLE_AUDIENCE);
        RoomApiManager.trtcDownMic();
        // With the id cleared, a later joinLive pushes nothing until setStreamId runs again.
        streamId = null;
    }

    public void stopPublish() {
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcStopLocalAudio();
        RoomApiManager.trtcMuteLocalVideo(true);
        // Only publishingVideo changes here; showPublishingVideo keeps its value.
        publishingVideo = false;
    }

    /**
     * Plays the anchor again after the user's own publishing stopped.
     */
    public void rePlay() {
        if (!isAnchor()) {
            playHost();
        }
    }

    /**
     * The user's own seat video stopped.
     */
    public void endVideo() {
        publishingVideo = false;
        showPublishingVideo = false;
        RoomApiManager.trtcMuteLocalVideo(true);
        stopLocalPreview();
    }

    /**
     * The big view shows the anchor's video again.
     */
    public void showBigView() {
        ViewLive viewLive = getVlBigView();
        if (viewLive != null) {
            viewLive.setVisibility(View.VISIBLE);
        }
        // The anchor's own preview is not restarted here; only the audience replays the anchor.
        if (!isAnchor()) {
            playHost();
        }
    }

    // ---------------------------------------------------------------- live <-> voice

    /**
     * The anchor of a voice room opens the start-live layout: the camera previews.
     */
    public void changToLive() {
        ViewLive viewLive = getVlBigView();
        if (viewLive != null) {
            viewLive.setVisibility(View.VISIBLE);
            startLocalPreview(viewLive);
        }
    }

    public void cancelToLive() {
        stopLocalPreview();
    }

    /**
     * The anchor ended the live and stays in the room as a voice room.
     */
    public void changeToVoice() {
        // Setting roomType makes isVoiceRoom true for later calls. The engine room is kept, and
        // only the push, video and preview stop.
        roomType = "voice";
        roomStateType = RoomStateType.ROOM_VOICE;
        RoomApiManager.trtcStopPublishCDNStream();
        RoomApiManager.trtcMuteLocalVideo(true);
        stopLocalPreview();
    }

    public void changeToVoiceAudience() {
        roomType = "voice";
        RoomApiManager.trtcStopRemoteView(getHostUid());
    }

    public void changeToLiveAudience() {
        // The type must be live before playHost, which draws nothing in a voice room.
        roomType = "live";
        playHost();
    }

    public void voiceToLiveConfirm() {
        if (!isAnchor()) {
            playHost();
        }
    }

    /**
     * The anchor's video ended: the big view stops showing it.
     */
    public void beEndedVideo() {
        RoomApiManager.trtcStopRemoteView(getHostUid());
        // A seat video in the big view also stops, so showBackViewLive afterwards falls back to
        // the anchor.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID)) {
            stopPlay(currentPlayingVideoStreamID);
            currentPlayingVideoStreamID = null;
        }
    }

    public void changeViewToWindow() {
        ViewLive viewLive = getVlBigView();
        if (viewLive != null) {
            viewLive.setBigView(false);
            // The room's video stays put: a drag on it slides the room (BaseRoomActivity).
            viewLive.setCanMove(false);
        }
    }

    public void changeViewToFullScreen() {
        ViewLive viewLive = getVlBigView();
        if (viewLive != null) {
            viewLive.setBigView(true);
            // Passing the view itself rebuilds its display in full-screen mode.
            viewLive.splitDisplayView(viewLive);
        }
    }

    // ---------------------------------------------------------------- voice room video seats

    public String getCurrentPlayingVideoStreamID() {
        return currentPlayingVideoStreamID;
    }

    public void setCurrentPlayingVideoStreamID(String currentPlayingVideoStreamID) {
        this.currentPlayingVideoStreamID = currentPlayingVideoStreamID;
    }

    public boolean isShowPublishingVideo() {
        return showPublishingVideo;
    }

    public void setShowPublishingVideo(boolean showPublishingVideo) {
        this.showPublishingVideo = showPublishingVideo;
    }

    public boolean isPublishingVideo() {
        return publishingVideo;
    }

    /**
     * Starts the user's own seat video: the camera is published and shown.
     */
    public void startVideo() {
        publishingVideo = true;
        showSmallViewPublish();
        RoomApiManager.trtcMuteLocalVideo(false);
        showPublishingVideo = true;
    }

    /**
     * Shows the user's own published camera in the video view.
     */
    public void showSmallViewPublish() {
        // Any seat video in the big view stops first, so the user's camera replaces it.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID)) {
            stopPlay(currentPlayingVideoStreamID);
            currentPlayingVideoStreamID = null;
        }
        ViewLive viewLive = getVlBigView();
        if (viewLive != null) {
            viewLive.setVisibility(View.VISIBLE);
            startLocalPreview(viewLive);
        }
    }

    /**
     * Puts the anchor's or the playing seat's video back into the big view.
     */
    public void showBackViewLive() {
        showPublishingVideo = false;
        // A seat video in view is restored by its recorded uid. With none, the audience replays
        // the anchor and an anchor leaves the view as it is.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID)) {
            ViewLive viewLive = getVlBigView();
            if (viewLive != null) {
                String uid = videoStreamUids.get(currentPlayingVideoStreamID);
                RoomApiManager.trtcStartRemoteView(uid != null ? uid : currentPlayingVideoStreamID, viewLive);
            }
        } else if (!isAnchor()) {
            playHost();
        }
    }

    /**
     * show true plays the stream in the video view (replacing the one on screen); false stops it.
     */
    public void switchVideoPlay(String uid, String streamId, boolean show) {
        // An empty stream id does nothing for either show or hide.
        if (TextUtils.isEmpty(streamId)) return;
        if (show) {
            // Switching to a different stream stops the old one; the same stream again is only
            // redrawn.
            if (!TextUtils.isEmpty(currentPlayingVideoStreamID) && !TextUtils.equals(currentPlayingVideoStreamID, streamId)) {
                stopPlay(currentPlayingVideoStreamID);
            }
            ViewLive viewLive = getVlBigView();
            if (viewLive != null) {
                viewLive.setVisibility(View.VISIBLE);
                viewLive.setUid(uid);
                RoomApiManager.trtcStartRemoteView(uid, viewLive);
            }
            // The stream and uid are recorded even when no view exists, so a later stopPlay can
            // still find the uid.
            activeVideoStreams.add(streamId);
            videoStreamUids.put(streamId, uid);
            currentPlayingVideoStreamID = streamId;
            showPublishingVideo = false;
        } else {
            stopPlay(streamId);
            // Hiding clears the playing id even when streamId was not the stream on screen.
            currentPlayingVideoStreamID = null;
        }
    }

    /**
     * Marks whether the stream's video is received; inactive streams are not shown.
     */
    public void activateVideoPlayStream(String streamId, boolean active) {
        if (TextUtils.isEmpty(streamId)) return;
        if (active) {
            activeVideoStreams.add(streamId);
        } else {
            activeVideoStreams.remove(streamId);
        }
    }

    public void stopPlay(String streamId) {
        if (TextUtils.isEmpty(streamId)) return;
        // The mapping is removed, so the uid is used once. Without a mapping, the stream id itself
        // is passed as the uid.
        String uid = videoStreamUids.remove(streamId);
        RoomApiManager.trtcStopRemoteView(uid != null ? uid : streamId);
        activeVideoStreams.remove(streamId);
    }

    // ---------------------------------------------------------------- mic list

    /**
     * The engine learns who is on the mic, so it plays their audio.
     */
    public void trtcUpdateUserInfoList(TalkUserList talkUserList) {
        List<TRTCUserInfo> list = new ArrayList<>();
        if (talkUserList != null && talkUserList.getSeat_list_data() != null) {
            for (TalkUserList.SeatData seatData : talkUserList.getSeat_list_data()) {
                // Seats with uid 0 or less are empty and left out; an empty list is still sent to
                // the engine.
                if (seatData.getUid() > 0) {
                    list.add(new TRTCUserInfo(String.valueOf(seatData.getUid()), seatData.getStream_id()));
                }
            }
        }
        RoomApiManager.trtcUpdateUserInfoList(list);
    }

    public void setPlayVolume(int volume, String streamId) {
        if (TextUtils.isEmpty(streamId)) return;
        // Only the sign matters: any volume of 0 or below mutes, and 1 and 100 both unmute.
        RoomApiManager.trtcMuteRemoteAudio(streamId, volume <= 0);
    }

    public void muteRemoteAudioStream(String uid, boolean mute) {
        if (TextUtils.isEmpty(uid)) return;
        RoomApiManager.trtcMuteRemoteAudio(uid, mute);
    }

    public float getSoundLevelOfStream(String streamId) {
        // The map is keyed by the uids from volume reports; an unknown or null key gives 0.
        Float level = streamId == null ? null : soundLevels.get(streamId);
        return level == null ? 0 : level;
    }

    public float getCaptureSoundLevel() {
        return captureSoundLevel;
    }

    private void addVolume(int volume) {
        volumeQueue.add(volume);
        // For example, the eleventh report drops the first one, leaving the last ten.
        while (volumeQueue.size() > VOLUME_QUEUE_SIZE) {
            volumeQueue.removeFirst();
        }
    }

    /**
     * The user's last captured volumes, oldest first, joined by commas (e.g. "0,12,30").
     */
    public String getVolumeQueue() {
        return TextUtils.join(",", volumeQueue);
    }

    // ---------------------------------------------------------------- PK

    public String getPkHostUid() {
        return pkHostUid;
    }

    public void setPkHostUid(String pkHostUid) {
        this.pkHostUid = pkHostUid;
    }

    public String getPkHostStreamId() {
        return pkHostStreamId;
    }

    public void setPkHostStreamId(String pkHostStreamId) {
        this.pkHostStreamId = pkHostStreamId;
    }

    public String getPkHostRoomServer() {
        return pkHostRoomServer;
    }

    public void setPkHostRoomServer(String pkHostRoomServer) {
        this.pkHostRoomServer = pkHostRoomServer;
    }

    public SimpleDraweeView getSdvPkAnchorBg() {
        return sdvPkAnchorBg;
    }

    public SimpleDraweeView getSdvPkNegativeSideBg() {
        return sdvPkNegativeSideBg;
    }

    public View getLlPkBothBg() {
        return llPkBothBg;
    }

    /**
     * Joins the opponent anchor's room, so both anchors see and hear each other.
     */
    public void startPlayPKStream(TalkUserList micList) {
        if (TextUtils.isEmpty(pkHostUid)) return;
        if (isAnchor()) {
            // Only the anchor connects to the other room. The opponent's uid serves as both roomId
            // and userId, and since roomId goes in unquoted, the uid must be numeric.
            RoomApiManager.trtcConnectOtherRoom("{\"roomId\":" + pkHostUid + ",\"userId\":\"" + pkHostUid + "\"}");
        }
        if (llPkBothBg != null) {
            llPkBothBg.setVisibility(View.VISIBLE);
        }
        // The opponent's audio follows the current PK shield from the start.
        muteRemoteAudioStream(pkHostUid, shieldPkHostAudio);
    }

    public void stopPlayPKStream(TalkUserList micList) {
        if (!TextUtils.isEmpty(pkHostUid)) {
            RoomApiManager.trtcStopRemoteView(pkHostUid);
            if (isAnchor()) {
                RoomApiManager.trtcDisconnectOtherRoom();
            }
        }
        if (llPkBothBg != null) {
            llPkBothBg.setVisibility(View.GONE);
        }
        // All PK fields and both opponent shields reset, so the next PK starts unshielded;
        // shieldPkOwnAudio is kept.
        pkHostUid = null;
        pkHostStreamId = null;
        pkHostRoomServer = null;
        shieldPkHostAudio = false;
        shieldPkHostVideo = false;
    }

    /**
     * The opponent anchor entered: the audio follows the shield settings.
     */
    public void trtcOnUserEnter(String uid) {
        if (TextUtils.isEmpty(uid)) return;
        // The uid is muted if either the PK shield or its own anchor shield is set.
        muteRemoteAudioStream(uid, shieldPkHostAudio || isShieldAnchorAudio(uid));
    }

    public boolean isShieldPkHostAudio() {
        return shieldPkHostAudio;
    }

    public void switchShieldPKHostAudio() {
        // The toggle applies at once; with no opponent, the empty uid makes the mute call return
        // early.
        shieldPkHostAudio = !shieldPkHostAudio;
        muteRemoteAudioStream(pkHostUid, shieldPkHostAudio);
    }

    public boolean isShieldPkHostVideo() {
        return shieldPkHostVideo;
    }

    public void switchShieldPKHostVideo() {
        shieldPkHostVideo = !shieldPkHostVideo;
    }

    public boolean isShieldPkOwnAudio() {
        return shieldPkOwnAudio;
    }

    public void setShieldPkOwnAudio(boolean shieldPkOwnAudio) {
        this.shieldPkOwnAudio = shieldPkOwnAudio;
    }

    // ---------------------------------------------------------------- audio shields

    /**
     * from "pk" toggles the PK opponent's audio; otherwise the user's audio.
     */
    public void operateShieldUserAudio(String uid, String from) {
        // The match ignores case, and for "pk" the uid is ignored.
        if ("pk".equalsIgnoreCase(from)) {
            switchShieldPKHostAudio();
            return;
        }
        if (TextUtils.isEmpty(uid)) return;
        // remove returns false when the uid is absent, so one call toggles it in or out. The
        // engine mute then follows the set.
        if (!shieldUserAudioIds.remove(uid)) {
            shieldUserAudioIds.add(uid);
        }
        muteRemoteAudioStream(uid, shieldUserAudioIds.contains(uid));
    }

    public boolean isShieldUserAudio(String uid) {
        return shieldUserAudioIds.contains(uid);
    }

    public void clearShieldUserAudioIds() {
        shieldUserAudioIds.clear();
    }

    public void operateShieldAnchorAudio(String uid, boolean shield) {
        if (TextUtils.isEmpty(uid)) return;
        if (shield) {
            // Only the set changes here; trtcOnUserEnter applies the mute when that uid enters.
            shieldAnchorAudioIds.add(uid);
        } else {
            shieldAnchorAudioIds.remove(uid);
        }
    }

    public boolean isShieldAnchorAudio(String uid) {
        return shieldAnchorAudioIds.contains(uid);
    }

    public void clearShieldAnchorAudioIds() {
        shieldAnchorAudioIds.clear();
    }
}
