package com.pelvonor.chat.utils;

import com.pelvonor.chat.MyApplication;

/**
 * Version of the installed app.
 */
public class VersionUtil {

    public static int getAppVersionCode() {
        return OtherUtils.getVersionCode(MyApplication.applicationContext);
    }
}
