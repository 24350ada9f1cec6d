package com.torvalia.trtclibrary;

public class TRTCTestInfo {
    /**
     * Mutable process-wide statics that hold 0 until code assigns them.
     */
    public static int sdkAppId = 0; // placeholder for the SDKAppId
    public static int appid = 0; // placeholder for the app id
    public static int bizid = 0; // placeholder for the biz id
}
