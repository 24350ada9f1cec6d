package com.pelvonor.chat;

import android.util.Log;

/**
 * Reports a caught exception (to the log).
 */
public class EventReport {

    public static void report(Throwable e) {
        Log.w("EventReport", e);
    }
}
