// Stand-in for the Shuzilm device-id SDK (cn.shuzilm.core): there is no id service here, so every id is "" (none).
package cn.shuzilm.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Main {
    private Main() {
    }

    public static void initService(Context context, String appKey) {
    }

    /** Returns no id at once, and reports "" to the listener later, as the service answers asynchronously. */
    public static String getQueryID(String channel, String message, DUListener listener) {
        answerNone(listener);
        return null;
    }

    public static void getOpenAnmsIDAsyn(DUListener listener) {
        answerNone(listener);
    }

    private static void answerNone(DUListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.handle(""));
        }
    }
}
