/*
 * Serializable pair of an access token and an openid as Strings, set and returned unchanged with
 * no validation or expiry tracking.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class OpenQQInfo implements Serializable {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
