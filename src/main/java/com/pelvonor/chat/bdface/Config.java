package com.pelvonor.chat.bdface;

/**
 * Keys of the face recognition service; filled from user/info baidu_key after login.
 */
public class Config {
    public static String apiKey = "";
    public static String secretKey = "";
    public static String licenseID = "";
    public static String licenseFileName = "";
    public static String groupID = "";
}
