// Stand-in for Tencent Bugly's upgrade module (com.tencent.bugly.beta): there is no upgrade server, so a check finds nothing.
package com.tencent.bugly.beta;

public final class Beta {
    public static boolean autoInit;
    public static boolean autoCheckUpgrade;
    public static long upgradeCheckPeriod;
    public static long initDelay;
    public static boolean showInterruptedStrategy;

    private Beta() {
    }

    public static void checkUpgrade() {
    }
}
