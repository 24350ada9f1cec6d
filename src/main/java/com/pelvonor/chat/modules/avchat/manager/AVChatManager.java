/*
 * Runs the media side of a one-to-one call through static RoomApiManager calls. initViews must run
 * first, since it stores the activity, both views and the peer id that the other methods depend
 * on. doBusiness then logs into the room named after the host, and a successful login starts
 * publishing. startPlay attaches the peer's stream to the big view once the call connects, and
 * logoutRoom stops everything and drops the stored references. The mic, speaker and camera-facing
 * choices live in fields here, so each toggle flips the remembered value and publishing reapplies
 * it.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.app.Activity;
import android.view.View;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.common.log.Log;
import com.torvalia.roomlibrary.RoomApiManager;
import com.torvalia.roomlibrary.callback.IZegoLoginCompletionCallback;
import com.torvalia.wtbeautylibrary.widgets.ViewLive;

/**
 * The media side of a 1:1 call on RoomApiManager: joins the call's room, previews and publishes
 * the own camera into the small view and shows the peer in the big view once connected.
 */
public class AVChatManager {
    private static final String TAG = AVChatManager.class.getSimpleName();

    /**
     * Only setVisibilityVideoSwitch notifies the listener. It becomes true after startPlay of a
     * video call and false after logoutRoom.
     */
    public boolean isVisibilityVideoSwitch = false;

    private OnVisibilityVideoSwitchListener onVisibilityVideoSwitchListener;
    private Activity activity;
    private ViewLive bigView, smallView;
    /**
     * These three start true. startPublish reapplies micState and frontCam, so a choice made
     * before login still takes effect when publishing begins.
     */
    private boolean micState = true;
    private boolean speakerState = true;
    private boolean frontCam = true;
    /**
     * Set by startPlay and cleared by logoutRoom.
     */
    private boolean playSucc = false;
    /**
     * Set in initViews and used by startPlay and logoutRoom to start and stop the remote view.
     */
    private String peerId;

    public interface OnVisibilityVideoSwitchListener {
        void onVisibilityVideoSwitch(boolean visibilityVideoSwitch);
    }

    public void setOnVisibilityVideoSwitchListener(OnVisibilityVideoSwitchListener listener) {
        this.onVisibilityVideoSwitchListener = listener;
    }

    /**
     * Keeps the public field and the listener in step; the listener is skipped when none is set.
     */
    private void setVisibilityVideoSwitch(boolean visible) {
        isVisibilityVideoSwitch = visible;
        if (onVisibilityVideoSwitchListener != null)
            onVisibilityVideoSwitchListener.onVisibilityVideoSwitch(visible);
    }

    /**
     * Looked up through the controller singleton on every call, so this always follows the helper
     * the controller currently holds.
     */
    private AVChatHelper helper() {
        return AVChatController.getInstance().getAvChatHelper();
    }

    /**
     * The big view shows the peer, the small one this user.
     */
    public void initViews(Activity activity, ViewLive bigView, ViewLive smallView) {
        this.activity = activity;
        this.bigView = bigView;
        this.smallView = smallView;
        // When this user is the host, the peer is the helper's identifier; otherwise the peer is
        // the host.
        peerId = helper().isHost() ? helper().getIdentifier() : helper().getHostId();
        bigView.setUid(peerId);
        // The small view is tagged with this user's own id, as a string.
        smallView.setUid(String.valueOf(PreferenceManager.getInstance().getUserId()));
    }

    public void doBusiness() {
        // Same login flow, with no caller callback.
        doBusiness(null);
    }

    /**
     * Logs into the call's room (named after the host) and starts publishing.
     */
    public void doBusiness(final IZegoLoginCompletionCallback callback) {
        final int uid = PreferenceManager.getInstance().getUserId();
        // Both sides build the room id from the host id, so for host 42 the caller and the callee
        // both join "avchat_42".
        final String roomId = "avchat_" + helper().getHostId();
        RoomApiManager.initUserInfo(String.valueOf(uid), PreferenceManager.getInstance().getUserNickName());
        // Publishing starts only when errorCode is 0. The caller's callback receives every
        // outcome, and it runs after publishing has started.
        boolean result = RoomApiManager.loginRoom(uid, roomId, 1, (errorCode, streamList) -> {
            Log.w(TAG, "onLoginCompletion: " + errorCode);
            if (errorCode == 0) startPublish(uid);
            if (callback != null) callback.onLoginCompletion(errorCode, streamList);
        });
        // The return value of loginRoom is only logged; the real outcome arrives in the callback.
        Log.w(TAG, "loginRoom: " + roomId + " " + result);
    }

    private void startPublish(int uid) {
        RoomApiManager.setFrontCam(frontCam);
        // The camera is enabled only for video calls; an audio call still publishes with the mic.
        RoomApiManager.enableCamera(helper().isVideo());
        RoomApiManager.enableMic(micState);
        // The preview needs both a small view and a video call; without a view, publishing goes
        // ahead with no local preview.
        if (smallView != null && helper().isVideo()) {
            RoomApiManager.setPreviewView(smallView.getTextureView());
            RoomApiManager.startPreview();
        }
        // The stream name comes from the user id, so uid 7 publishes "avchat_7".
        RoomApiManager.startPublishing("avchat_" + uid, "avchat", 0);
    }

    /**
     * The call is connected: the peer's stream goes into the big view.
     */
    public void startPlay() {
        // The remote view is attached only after initViews; playSucc is set either way.
        if (bigView != null && peerId != null) {
            RoomApiManager.trtcStartRemoteView(peerId, bigView.getTextureView());
        }
        playSucc = true;
        // Screen changes are skipped unless the activity is an AVChatActivity that is not
        // finishing.
        if (activity instanceof AVChatActivity && !activity.isFinishing()) {
            AVChatActivity avChatActivity = (AVChatActivity) activity;
            avChatActivity.hideLoadingAnimLeft();
            avChatActivity.hideLoadingAnimRight();
            // The call background is hidden only when helper().isMan() is false.
            if (!helper().isMan()) avChatActivity.avBgVisibility(View.GONE);
        }
        // The video switch is shown only for video calls.
        setVisibilityVideoSwitch(helper().isVideo());
    }

    public boolean isPlaySucc() {
        return playSucc;
    }

    public void onResume() {
        // Reattaches this user's preview texture, for video calls only.
        if (smallView != null && helper().isVideo()) RoomApiManager.setPreviewView(smallView.getTextureView());
    }

    public void logoutRoom() {
        // Preview and publishing stop before the preview view is cleared and the room is left. The
        // remote view is stopped only when a peer id is known.
        RoomApiManager.stopPreview();
        RoomApiManager.stopPublishing();
        RoomApiManager.setPreviewView(null);
        if (peerId != null) RoomApiManager.trtcStopRemoteView(peerId);
        RoomApiManager.logoutRoom();
        playSucc = false;
        // With these cleared, startPlay and onResume skip all view work until initViews runs
        // again.
        activity = null;
        bigView = null;
        smallView = null;
        setVisibilityVideoSwitch(false);
    }

    public void enableSpeaker(boolean enable) {
        // The stored value lets changeSpeaker flip from the last requested state.
        speakerState = enable;
        RoomApiManager.trtcEnableSpeaker(enable);
    }

    public void enableMic(boolean enable) {
        micState = enable;
        RoomApiManager.enableMic(enable);
    }

    public void changeMic() {
        // Flips the stored state, so with micState true this calls enableMic(false).
        enableMic(!micState);
    }

    public boolean getMicState() {
        return micState;
    }

    public void changeSpeaker() {
        enableSpeaker(!speakerState);
    }

    public boolean getSpeakerState() {
        return speakerState;
    }

    public void switchCamera() {
        // The flipped value is also what startPublish applies at the next login.
        frontCam = !frontCam;
        RoomApiManager.setFrontCam(frontCam);
    }

    /**
     * Whether this user watches the peer's video.
     */
    public void updatePlayViewKanTa(boolean kanTa) {
        // false makes the peer's container INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (bigView != null) bigView.getContainer().setVisibility(kanTa ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A mask over this user's own picture.
     */
    public void updatePublishViewMask(boolean mask) {
        // This works the opposite way to updatePlayViewKanTa: true hides this user's own
        // container.
        if (smallView != null) smallView.getContainer().setVisibility(mask ? View.INVISIBLE : View.VISIBLE);
    }

    public void enableVideo() {
        RoomApiManager.enableVideo();
    }

    public void disableVideo() {
        // Only turns the camera off; it does not mirror enableVideo's RoomApiManager.enableVideo
        // call.
        RoomApiManager.enableCamera(false);
    }

    public void enableCamera(boolean enable) {
        RoomApiManager.enableCamera(enable);
    }

    public void startPreview() {
        RoomApiManager.startPreview();
    }

    public void stopPreview() {
        RoomApiManager.stopPreview();
    }

    public void trtcStartLocalPreview() {
        // Passes a null texture when no small view is set.
        RoomApiManager.trtcStartLocalPreview(frontCam, smallView == null ? null : smallView.getTextureView());
    }

    public void trtcStopLocalPreview() {
        RoomApiManager.trtcStopLocalPreview();
    }

    public void trtcMuteLocalVideo(boolean mute) {
        RoomApiManager.trtcMuteLocalVideo(mute);
    }
}
