package com.pelvonor.chat.config;

/**
 * Keys of the third-party services. The real keys are not part of the source; these placeholders
 * make each service refuse, as it would with a wrong key.
 */
public class Constants {
    public static final String _WE_CHAT_APP_ID_ = "YOUR_WECHAT_APP_ID";
    public static String _WE_CHAT_PAY_APP_ID_ = "YOUR_WECHAT_PAY_APP_ID";
    public static String _WE_CHAT_PAY_PARTNER_ID_ = "YOUR_WECHAT_PAY_PARTNER_ID";
    public static final String _TENCENT_APP_ID_ = "YOUR_TENCENT_APP_ID";
    public static final String _UM_APP_KEY_ = "YOUR_UMENG_APP_KEY";
    public static final String _BUGLY_APP_ID_ = "YOUR_BUGLY_APP_ID";
    public static final String _CM_APP_ID_ = "YOUR_CMCC_APP_ID";
    public static final String _CM_APP_KEY_ = "YOUR_CMCC_APP_KEY";
}
