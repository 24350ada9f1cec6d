// Stand-in for the Reyun Tracking SDK (com.reyun.tracking): ad attribution, which does nothing here.
package com.reyun.tracking.sdk;

import android.content.Context;

public final class Tracking {
    private Tracking() {
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void exitSdk() {
    }
}
