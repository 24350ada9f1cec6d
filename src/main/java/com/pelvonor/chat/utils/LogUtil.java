/*
 * Writes debug messages to the common Log under one fixed tag.
 */
package com.pelvonor.chat.utils;

import com.pelvonor.common.log.Log;

public class LogUtil {
    private static final String TAG = "quavovia";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
