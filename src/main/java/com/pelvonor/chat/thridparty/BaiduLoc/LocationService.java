/*
 * locate reads the last known fix of every enabled provider and keeps the newest one by timestamp.
 * On success it writes latitude and longitude into ApiUtils.x and ApiUtils.y and into the
 * preferences, then calls locComplete. Without the permission or without any fix it calls
 * locFailed. It only reads cached fixes and never asks for a new one, so it finishes before
 * returning.
 */
package com.pelvonor.chat.thridparty.BaiduLoc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * Location client of LocHelper, created on the application context: takes the device's last
 * known position, stores it as the coordinates the API sends, and reports to the callback.
 */
public class LocationService {
    private final Context context;

    public LocationService(Context context) {
        // Keeps the application context, so the service does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public void locate(LocHelper.LocCallBack callBack) {
        Location best = null;
        // Only the coarse permission is checked. Without it the scan is skipped, best stays null,
        // and locFailed follows.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                // The newer fix wins: a fix with time 5000 replaces one with time 3000.
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        }
        if (best == null) {
            if (callBack != null) callBack.locFailed();
            return;
        }
        // Stored as strings, with x holding the latitude and y the longitude.
        ApiUtils.x = String.valueOf(best.getLatitude());
        ApiUtils.y = String.valueOf(best.getLongitude());
        PreferenceManager.getInstance().setLatitude(ApiUtils.x);
        PreferenceManager.getInstance().setLongitude(ApiUtils.y);
        // A null callback is allowed on both the success and the failure path.
        if (callBack != null) callBack.locComplete();
    }
}
