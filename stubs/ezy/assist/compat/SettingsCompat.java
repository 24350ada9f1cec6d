// Stand-in for SettingsCompat (ezy.assist.compat): overlay-permission check through the platform API.
package ezy.assist.compat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SettingsCompat {
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
