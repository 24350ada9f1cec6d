/*
 * Serializable settings holder with an enable flag, a domain and an enable_prefix value. The flags
 * are strings, not booleans, so any check must compare text, and an unset field reads null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ZegoData implements Serializable {
    private String enable;
    private String domain;
    private String enable_prefix;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getEnable_prefix() {
        return enable_prefix;
    }

    public void setEnable_prefix(String enable_prefix) {
        this.enable_prefix = enable_prefix;
    }
}
