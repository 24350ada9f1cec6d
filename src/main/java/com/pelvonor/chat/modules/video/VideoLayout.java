/*
 * A black full-size FrameLayout that shows one of two things. createView builds a cover image with
 * a looping PLVideoTextureView on top. addView adopts a player view that the caller already set
 * up. The setters must run before createView, since it reads coverUri and videoUri only at that
 * point. show starts whichever player was installed last, and stopCurVideoView stops it.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * Full screen content of VideoPlayer's dialog: the cover image under the playing video. A tap or
 * dismiss stops the video and reports the reset, after which the player closes its dialog.
 */
public class VideoLayout extends FrameLayout {
    private VideoPlayer videoPlayer;
    private OnLayoutResetListener onLayoutResetListener;
    private TransferConfig transConfig;
    private String videoUri;
    private String coverUri;
    /**
     * Whichever player view createView or addView installed last; show and stopCurVideoView act on
     * it.
     */
    private PLVideoTextureView videoView;
    private ImageView coverImage;

    public interface OnLayoutResetListener {
        void onReset();
    }

    public VideoLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(v -> {
            // Does nothing until setVideoPlayer has been called.
            if (videoPlayer != null) videoPlayer.dismiss();
        });
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setOnLayoutResetListener(OnLayoutResetListener listener) {
        this.onLayoutResetListener = listener;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void apply(TransferConfig transConfig) {
        this.transConfig = transConfig;
    }

    /** Builds the cover and a player for videoUri. */
    public void createView() {
        // Clears earlier children, so calling this again does not stack old covers and players.
        removeAllViews();
        coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added before the player, and a FrameLayout draws later children on top, so the cover
        // sits underneath the video.
        addView(coverImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (coverUri != null) {
            // Without a coverUri the image view stays empty.
            Glide.with(getContext()).load(coverUri).into(coverImage);
        }
        videoView = new PLVideoTextureView(getContext());
        videoView.setCoverView(coverImage);
        // The clip restarts at its end instead of stopping.
        videoView.setLooping(true);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A null videoUri leaves the player without a source.
        if (videoUri != null) {
            videoView.setVideoPath(videoUri);
        }
    }

    /** Shows a player view the caller already set up, with its controls. */
    public void addView(PLVideoTextureView videoView, MediaController mediaController) {
        // Drops the cover from createView as well, so only the handed-in player shows.
        removeAllViews();
        this.videoView = videoView;
        // A View can have only one parent, and adding one that is still attached elsewhere throws
        // IllegalStateException, so it is detached first.
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A null controller leaves the player's current controller as it is.
        if (mediaController != null) {
            videoView.setMediaController(mediaController);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Skips start while the video is already playing, so repeated show calls do not restart
        // it.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    public void stopCurVideoView() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /** Closes the layout; index is the thumbnail the player returns to. */
    public void dismiss(int index) {
        // Stops playback before notifying, so the listener always sees a stopped player.
        stopCurVideoView();
        if (onLayoutResetListener != null) {
            onLayoutResetListener.onReset();
        }
    }
}
