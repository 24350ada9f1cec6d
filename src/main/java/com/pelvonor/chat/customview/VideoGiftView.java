package com.pelvonor.chat.customview;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.ss.ugc.android.alpha_player.IMonitor;
import com.ss.ugc.android.alpha_player.IPlayerAction;

/**
 * Holder of the transparent mp4 gift effects. The alpha video player is a stand-in that draws
 * nothing, so a started effect shows this view for the length of the file (3 s when it can not be
 * read) and then reports its end to the IPlayerAction, which lets the callers' queues go on.
 */
public class VideoGiftView extends FrameLayout {

    private static final long DEFAULT_LENGTH = 3000;

    private IPlayerAction mPlayerAction;
    private IMonitor mMonitor;

    private final Runnable mEndRunnable = () -> {
        if (mPlayerAction != null) mPlayerAction.endAction();
    };

    public VideoGiftView(Context context) {
        this(context, null);
    }

    public VideoGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initPlayerController(Context context, LifecycleOwner owner, IPlayerAction playerAction, IMonitor monitor) {
        mPlayerAction = playerAction;
        mMonitor = monitor;
    }

    public void startVideoGift(String path) {
        removeCallbacks(mEndRunnable);
        setVisibility(VISIBLE);
        long length = DEFAULT_LENGTH;
        boolean ok = true;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null && Long.parseLong(duration) > 0) length = Long.parseLong(duration);
        } catch (Exception e) {
            ok = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        if (mMonitor != null) mMonitor.monitor(ok, "VideoGiftView", 0, 0, ok ? null : "can not read " + path);
        if (mPlayerAction != null) mPlayerAction.startAction();
        postDelayed(mEndRunnable, length);
    }

    public void endView() {
        removeCallbacks(mEndRunnable);
        setVisibility(GONE);
    }

    public void releasePlayerController() {
        removeCallbacks(mEndRunnable);
        mPlayerAction = null;
        mMonitor = null;
    }
}
