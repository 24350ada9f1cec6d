package com.quavovia.huadeng;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quavovia.huadeng";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "huadeng";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String TRACKING_KEY = "YOUR_TRACKING_KEY";
}
