// Stand-in for the Tencent LiteAV video view (com.tencent.rtmp.ui): a plain surface, no video.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        this(context, (AttributeSet) null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Wraps a surface the caller has placed on screen itself. */
    public TXCloudVideoView(SurfaceView surfaceView) {
        this(surfaceView.getContext());
    }
}
