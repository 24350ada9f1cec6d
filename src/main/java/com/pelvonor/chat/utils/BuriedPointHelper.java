package com.pelvonor.chat.utils;

import android.text.TextUtils;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.log.Log;

import java.util.UUID;

/**
 * Funnel events (login, gender chosen, real-name steps ...) of this install, tagged with a uuid
 * kept for the install. Events only go to the log: there is no analytics service.
 */
public class BuriedPointHelper {
    private static final String TAG = "BuriedPoint";

    public static void doBuriedPoint(String eventId) {
        String uuid = PreferenceManager.getInstance().getBuriedPointUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceManager.getInstance().setBuriedPointUuid(uuid);
        }
        Log.d(TAG, "event " + eventId + " uuid " + uuid + " uid " + PreferenceManager.getInstance().getUserId());
    }
}
