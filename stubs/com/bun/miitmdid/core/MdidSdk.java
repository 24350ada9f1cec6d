// Stand-in for the MSA OAID SDK (com.bun.miitmdid): this device has no id provider, so it answers "unsupported device".
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
