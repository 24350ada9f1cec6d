// Stand-in for the PLDroid player (com.pili.pldroid.player): a plain view with no media; it prepares and "plays" through the listeners.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoTextureView extends FrameLayout {
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    /** Info code for "the first frame is being shown". */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private PLOnPreparedListener onPrepared;
    private PLOnInfoListener onInfo;
    private View bufferingIndicator;
    private String path;
    private boolean prepared;
    private boolean playing;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * These setters and seekTo do nothing in this stub, whereas the PLDroid view applies each
     * setting to its player.
     */
    public void setAVOptions(AVOptions options) { }
    public void setMediaController(MediaController controller) { }
    public void setDisplayAspectRatio(int ratio) { }
    public void setDisplayOrientation(int degrees) { }
    public void setLooping(boolean looping) { }
    public void setVolume(float left, float right) { }
    public void setCoverView(View view) { }
    public void setOnErrorListener(PLOnErrorListener listener) { }
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) { }
    public void seekTo(long position) { }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfo = listener;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    /** Prepares the source: the prepared listener hears of it on the next loop. */
    public void setVideoPath(String path) {
        removeCallbacks(prepare);
        this.path = path;
        prepared = false;
        post(prepare);
    }

    public void start() {
        if (path == null) {
            return;
        }
        playing = true;
        if (prepared) {
            removeCallbacks(renderingStart);
            post(renderingStart);
        }
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        removeCallbacks(prepare);
        removeCallbacks(renderingStart);
        path = null;
        prepared = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** No media: the length and position are 0. */
    public long getDuration() {
        // The PLDroid view reports the stream's real length here, not a fixed 0.
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    private final Runnable prepare = () -> {
        prepared = true;
        if (onPrepared != null) {
            // The prepare time passed is always 0 here, whereas PLDroid reports the measured
            // preparation time.
            onPrepared.onPrepared(0);
        }
        if (playing) {
            removeCallbacks(this.renderingStart);
            post(this.renderingStart);
        }
    };

    private final Runnable renderingStart = () -> {
        if (!playing) {
            return;
        }
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
        if (onInfo != null) {
            onInfo.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    };
}
