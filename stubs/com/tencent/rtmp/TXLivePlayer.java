// Stand-in for the Tencent LiteAV player (com.tencent.rtmp): no media; starting a stream reports its first frame.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;

    public TXLivePlayer(Context context) {
    }

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    public void setConfig(TXLivePlayConfig config) { }
    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) { }
    public void enableAudioVolumeEvaluation(int intervalMs) { }
    public void setMute(boolean mute) { }
    public void setVolume(int volume) { }
    public void setPlayerView(TXCloudVideoView view) { }

    public boolean enableHardwareDecode(boolean enable) {
        return enable;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** Returns 0 (started); the first-frame event follows on the main thread. */
    public int startPlay(String playUrl, int playType) {
        handler.removeCallbacksAndMessages(null);
        // This stub accepts any URL and type and posts the first-frame event without fetching
        // media, unlike the real player, which connects to the stream first.
        handler.post(() -> {
            if (listener != null) {
                listener.onPlayEvent(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }
}
