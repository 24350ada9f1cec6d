package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Playback controls shown over the video player's view.
 */
public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
