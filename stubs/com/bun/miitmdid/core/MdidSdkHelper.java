// Stand-in for the MSA OAID SDK (com.bun.miitmdid): this device has no id provider, so it answers "unsupported device".
package com.bun.miitmdid.core;

import android.content.Context;

public final class MdidSdkHelper {
    /** Return code for a device without an id provider; no ids are delivered. */
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
