/*
 * Gives pixel sizes of the default display from the system resources, converts dp to pixels and
 * finds the status bar height.
 */
package com.pelvonor.chat.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen metrics of the default display.
 */
public class ScreenUtil {
    /**
     * Read once when the class loads; only screenWidth is refreshed, by getDisplayWidth.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dip2px(float dipValue) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform dimen is not found, 24 dp is used instead.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(24);
    }
}
