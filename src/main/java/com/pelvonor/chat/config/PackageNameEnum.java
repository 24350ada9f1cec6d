package com.pelvonor.chat.config;

/**
 * Package names this app is built under, with the short app name ("n") the API calls carry.
 */
public enum PackageNameEnum {
    COM_QUAVOVIA_HUADENG("huadeng");

    private final String n;

    PackageNameEnum(String n) {
        this.n = n;
    }

    public String getN() {
        return n;
    }
}
