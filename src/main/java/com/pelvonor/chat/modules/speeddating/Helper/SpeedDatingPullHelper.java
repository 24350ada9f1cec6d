/*
 * Plays a remote dating stream in one of two ways. The first is a PLVideoTextureView: setOptions
 * configures it and it starts once prepared. The second is TRTCLivePlayer, which renders into a
 * FrameLayout keyed by a stream id. Both report through OnPlayCallback.onPlay: 0 when video starts
 * rendering, and -1 when the TRTC FLV playback fails. The view, URL and mic value must be set
 * before playVideo, because setOptions reads them at that moment.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.torvalia.roomlibrary.TRTCListener;
import com.torvalia.roomlibrary.TRTCLivePlayer;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class SpeedDatingPullHelper {
    private String playUrl;
    /**
     * The default of "0" leaves the PL player at zero volume, as set in setOptions.
     */
    private String mic = "0";
    private PLVideoTextureView pl_video;
    private OnPlayCallback onPlayCallback;

    public void setOnPlayCallback(OnPlayCallback onPlayCallback) {
        this.onPlayCallback = onPlayCallback;
    }

    public void setPLVideoTextureView(PLVideoTextureView view) {
        this.pl_video = view;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    private void setOptions(PLVideoTextureView videoView) {
        AVOptions options = new AVOptions();
        // 连接超时时间
        options.setInteger("timeout", 10 * 1000);
        // 是否开启直播优化，0 为关闭，1 为开启
        options.setInteger("live-streaming", 1);
        // 1 -> hw codec enable, 0 -> disable
        int codec = 0;
        options.setInteger("mediacodec", codec);
        // 日志等级
        options.setInteger("log-level", 5);
        videoView.setAVOptions(options);
        // 设置是否开启扬声器
        boolean isMute = "1".equals(getMic());
        // Both channels get the same volume: 1.0 when mic is "1" and 0.0 otherwise. Calling setMic
        // afterwards has no effect until playVideo runs again.
        videoView.setVolume(isMute ? 1.0f : 0.0f, !isMute ? 0.0f : 1.0f);
        // 设置为 MediaController 或者其派生类的实例，以启用内置的播放控制界面。设置为 null 为关闭内置的播放控制界面。
        videoView.setMediaController(null);
        // 设置视频显示的缩放策略
        videoView.setDisplayAspectRatio(2);
        // 用于监听发生的错误
        videoView.setOnErrorListener(errorCode -> false);
        // 设置prepare监听器，当prepare完成后会回调
        videoView.setOnPreparedListener(player -> {
            // Playback starts automatically once preparation finishes, so playVideo only needs to
            // set the path.
            videoView.start();
        });
        videoView.setOnInfoListener((event, data) -> {
            switch (event) {
                case 1:
                    break;
                case 3:
                    // 视频开始渲染
                    if (onPlayCallback != null) onPlayCallback.onPlay(0);
                    break;
                default:
                    break;
            }
        });
        // 设置视频分辨率变化监听器，当播放中视频分辨率变化后会回调
        videoView.setOnVideoSizeChangedListener((width, height) -> {
            // Wider-than-tall frames are rotated 270 degrees and others are not. For example,
            // 1280x720 gives 270 and 720x1280 gives 0.
            if (width > height) {
                videoView.setDisplayOrientation(270);
            } else {
                videoView.setDisplayOrientation(0);
            }
        });
    }

    /**
     * Does nothing without a view. Without a URL, the options are still applied but no path is
     * set, so playback never starts.
     */
    public void playVideo() {
        if (pl_video != null) {
            setOptions(pl_video);
            if (playUrl != null) {
                pl_video.setVideoPath(playUrl);
            }
        }
    }

    public void stopPlay() {
        if (pl_video != null) {
            // The path is cleared before stopPlayback.
            pl_video.setVideoPath(null);
            pl_video.stopPlayback();
        }
    }

    /**
     * All four arguments must be present; otherwise the call does nothing and no callback fires.
     */
    public void startPlay(Context context, FrameLayout video_layout, String id, String playUrl) {
        if (context != null && video_layout != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(playUrl)) {
            TRTCLivePlayer.startPlay(context, video_layout, id, playUrl, true, new TRTCListener() {
                @Override
                public void onFirstVideoFrame(String userId, int width, int height, int firstFrame) {
                    super.onFirstVideoFrame(userId, width, height, firstFrame);
                    if (onPlayCallback != null) onPlayCallback.onPlay(0);
                }

                @Override
                public void onUserFlvPlayFail() {
                    if (onPlayCallback != null) onPlayCallback.onPlay(-1);
                }
            });
        }
    }

    /**
     * Stops only the TRTC player for this id. The PL view is stopped by the no-argument stopPlay.
     */
    public void stopPlay(String id) {
        if (!TextUtils.isEmpty(id)) {
            TRTCLivePlayer.stopPlay(id);
        }
    }

    public interface OnPlayCallback {
        void onPlay(int code);
    }
}
