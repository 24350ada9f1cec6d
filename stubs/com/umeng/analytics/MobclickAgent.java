// Stand-in for Umeng analytics (com.umeng.analytics): events are not reported anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty, while Umeng records and uploads the calls.
 */
public final class MobclickAgent {
    private MobclickAgent() {
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onKillProcess(Context context) {
    }
}
