// Stand-in for Tencent Bugly (com.tencent.bugly): crash reports and upgrades, which do nothing here.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    private Bugly() {
    }

    public static void init(Context context, String appId, boolean debug) {
    }
}
