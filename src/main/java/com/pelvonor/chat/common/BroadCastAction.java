package com.pelvonor.chat.common;

/**
 * Actions of the app's local broadcasts.
 */
public class BroadCastAction {
    public static final String ACTION_LOGIN_CODE = "com.quavovia.huadeng.ACTION_LOGIN_CODE";
    public static final String ACTION_REFRESH_COINS = "com.quavovia.huadeng.ACTION_REFRESH_COINS";
    public static final String ACTION_REFRESH_UNREAD = "com.quavovia.huadeng.ACTION_REFRESH_UNREAD";
    public static final String ACTION_RELOAD_MENU_CONFIG = "com.quavovia.huadeng.ACTION_RELOAD_MENU_CONFIG";
    public static final String ACTION_REFRESH_FILE_UPLOAD_PROGRESS = "com.quavovia.huadeng.ACTION_REFRESH_FILE_UPLOAD_PROGRESS";
    public static final String ACTION_REFRESH_FILE_UPLOAD_SUCCESS = "com.quavovia.huadeng.ACTION_REFRESH_FILE_UPLOAD_SUCCESS";
    /** The conversation list finished loading from the database. */
    public static final String ACTION_LOAD_FINISH = "com.quavovia.huadeng.ACTION_LOAD_FINISH";
    /** A system notice arrived over MQTT; extra "msg" holds its JSON. */
    public static final String ACTION_SYSTEM_NOTICE = "com.quavovia.huadeng.ACTION_SYSTEM_NOTICE";
}
