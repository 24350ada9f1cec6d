// Stand-in for the ShareTrace SDK (cn.net.shoot.sharetracesdk): there is no attribution service, so an install has no parameters.
package cn.net.shoot.sharetracesdk;

import android.content.Context;

public final class ShareTrace {
    private ShareTrace() {
    }

    public static void init(Context context) {
    }

    public static void getInstallTrace(ShareTraceInstallListener listener) {
        listener.onInstall(new AppData(""));
    }
}
