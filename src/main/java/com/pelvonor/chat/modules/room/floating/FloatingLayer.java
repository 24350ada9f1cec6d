package com.pelvonor.chat.modules.room.floating;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * The process-wide small window of a room left open in the background. ImageUrl holds the room's
 * cover; close() takes the window down.
 */
public class FloatingLayer {
    private static FloatingLayer sFloatingLayer;
    public static String ImageUrl = "";

    private final WindowManager mWindowManager;
    private View mPopView;

    private FloatingLayer(Context context) {
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatingLayer getInstance(Context context) {
        if (sFloatingLayer == null) {
            synchronized (FloatingLayer.class) {
                if (sFloatingLayer == null) {
                    sFloatingLayer = new FloatingLayer(context);
                }
            }
        }
        return sFloatingLayer;
    }

    public void close() {
        if (mPopView != null && mPopView.getParent() != null) {
            try {
                mWindowManager.removeView(mPopView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPopView = null;
    }
}
