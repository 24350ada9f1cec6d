package com.pelvonor.chat.config;

/**
 * Package names this app is built under.
 */
public enum PackageNameEnum {
    COM_QUAVOVIA_HUADENG("com.quavovia.huadeng");

    private final String packageName;

    PackageNameEnum(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
