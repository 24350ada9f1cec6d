/*
 * Keeps one TXLivePlayer per user id, so that remote streams can be pulled by URL and reported to
 * a TRTCListener as if they came from a room member. startPlay tears down any player already
 * registered for the uid, builds a fresh TXCloudVideoView inside the caller's FrameLayout, then
 * configures and starts a new player and records it in mapPlayerItems; stopPlay stops that player
 * and forgets it. Play events and volume readings go to the listener captured by each startPlay
 * call, tagged with its uid. All state lives in the map of the single instance returned by
 * getInstance.
 */
package com.torvalia.trtclibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torvalia.trtclibrary.trtc.PlayerItem;
import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.trtclibrary.trtc.TRTCCloudDef;
import com.pelvonor.common.log.Log;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;

public class TRTCLivePlayer {

    private static final String TAG = TRTCLivePlayer.class.getSimpleName();
    /**
     * Keyed by uid, so each user has at most one entry; an entry is removed only after its
     * player's stopPlay returns 0.
     */
    private final HashMap<String, PlayerItem> mapPlayerItems = new HashMap<>();

    private TRTCLivePlayer() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds INSTANCE lazily
     * and exactly once.
     */
    private static class SingletonHolder {
        private static final TRTCLivePlayer INSTANCE = new TRTCLivePlayer();
    }

    public static TRTCLivePlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null frameLayout still starts playback, with audio only. Calling again for the same uid
     * replaces that user's player instead of adding a second one.
     */
    public void startPlay(Context mContext, final FrameLayout frameLayout, final String uid, String playUrl, boolean isMute, final TRTCListener trtcListener) {
        Log.i(TAG, "startPlay uid: " + uid + " url: " + playUrl + " mute: " + isMute + " frameLayout: " + frameLayout);
        if (mapPlayerItems.containsKey(uid)) {
            PlayerItem playerItem = mapPlayerItems.get(uid);
            if (playerItem != null) {
                // If this stop fails (non-zero), the entry stays in the map, and the put further
                // down returns it and stops it again.
                int stopPlayResult = playerItem.livePlayer.stopPlay(false);
                Log.v(TAG, "startTXLivePlayer containsKey stopPlayResult: " + stopPlayResult + " playerItem.userId: " + playerItem.userId + " playerItem.playUrl: " + playerItem.playUrl);
                if (stopPlayResult == 0)
                    mapPlayerItems.remove(uid);
            }
        }

        TXCloudVideoView cloudVideoView = null;
        if (frameLayout != null) {
            // Clears whatever the layout held, including a view left by an earlier call for this
            // uid, so only the new video view is shown.
            if (frameLayout.getChildCount() >= 1) {
                frameLayout.removeAllViews();
            }
            cloudVideoView = new TXCloudVideoView(mContext);
            cloudVideoView.setVisibility(View.VISIBLE);
            frameLayout.addView(cloudVideoView);
        }

        ITXLivePlayListener playListener = new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                Log.d(TAG, "onPlayEvent: event: " + event + " bundle: " + bundle.toString());
                // The first I-frame is reported as a first video frame with zero stream type,
                // width and height, since the real size is not read from the bundle here.
                if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
                    trtcListener.onFirstVideoFrame(uid, 0, 0, 0);
                } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    trtcListener.onUserFlvPlayFail();
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        };

        // Each volume reading is wrapped as a one-element list for this uid, so callers can use
        // the same volume callback they use for room members.
        TXLivePlayer.ITXAudioVolumeEvaluationListener audioVolumeEvaluationListener = new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int i) {
                TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo = new TRTCCloudDef.TRTCVolumeInfo();
                trtcVolumeInfo.userId = uid;
                trtcVolumeInfo.volume = i;
                ArrayList<TRTCCloudDef.TRTCVolumeInfo> trtcVolumeInfos = new ArrayList<>();
                trtcVolumeInfos.add(trtcVolumeInfo);
                trtcListener.onUserVoiceVolume(trtcVolumeInfos, 0);
            }
        };

        TXLivePlayConfig config = new TXLivePlayConfig();
        config.setAutoAdjustCacheTime(true);
        // Minimum and maximum are both 1.0, so the auto-adjusted cache has no range to move in and
        // stays at that one value.
        config.setMaxAutoAdjustCacheTime(1.0f);
        config.setMinAutoAdjustCacheTime(1.0f);

        TXLivePlayer livePlayer = new TXLivePlayer(mContext);
        livePlayer.setConfig(config);
        livePlayer.setPlayListener(playListener);
        livePlayer.setAudioVolumeEvaluationListener(audioVolumeEvaluationListener);// 声音回调
        // Asks for volume callbacks every 500 ms, which is about two per second.
        livePlayer.enableAudioVolumeEvaluation(500);// 声音回调时间间隔
        livePlayer.setMute(isMute);
        // Hardware decode and the render view are set only when there is a view to draw into.
        if (cloudVideoView != null) {
            livePlayer.enableHardwareDecode(true);// 开启硬件加速
            livePlayer.setPlayerView(cloudVideoView);
        }

        int playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        if (!playUrl.startsWith("rtmp://")) {
            if ((playUrl.startsWith("http://") || playUrl.startsWith("https://")) && playUrl.contains(".flv")) {
                playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
            }
        }
        livePlayer.startPlay(playUrl, playType);

        PlayerItem playerItem = new PlayerItem();
        playerItem.userId = uid;
        playerItem.playUrl = playUrl;
        playerItem.livePlayer = livePlayer;
        // put returns the entry that was still mapped. That happens only when the stop near the
        // top failed, and then that player is stopped here.
        PlayerItem oldPlayerItem = mapPlayerItems.put(uid, playerItem);
        if (oldPlayerItem != null) {
            if (oldPlayerItem.livePlayer != null) {
                int stopPlayResult = oldPlayerItem.livePlayer.stopPlay(true);
                Log.v(TAG, "startTXLivePlayer: stopPlay" + " old livePlayer: " + oldPlayerItem.livePlayer + " stopPlayResult: " + stopPlayResult);
            }
        }
    }

    /**
     * Unknown uids are ignored. If the stop returns non-zero, the entry is kept, so a later
     * startPlay for the uid tries to stop it again.
     */
    public void stopPlay(String uid) {
        PlayerItem oldPlayerItem = mapPlayerItems.get(uid);
        if (oldPlayerItem != null) {
            int stopPlayResult = oldPlayerItem.livePlayer.stopPlay(false);
            Log.v(TAG, "stopTXLivePlayer stopPlayResult: " + stopPlayResult + " playerItem.userId: " + oldPlayerItem.userId + " playerItem.playUrl: " + oldPlayerItem.playUrl);
            if (stopPlayResult == 0)
                mapPlayerItems.remove(uid);
        }
    }

}
