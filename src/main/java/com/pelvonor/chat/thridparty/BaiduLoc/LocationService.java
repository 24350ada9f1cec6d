package com.pelvonor.chat.thridparty.BaiduLoc;

import android.content.Context;

/**
 * Holder of the location client of LocHelper, created on the application context.
 */
public class LocationService {
    private final Context context;

    public LocationService(Context context) {
        this.context = context.getApplicationContext();
    }
}
