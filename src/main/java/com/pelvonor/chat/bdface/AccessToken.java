/*
 * Plain holder of an access token string and its expiresIn count, reached only through its getters
 * and setters.
 */
package com.pelvonor.chat.bdface;

public class AccessToken {
    private String accessToken;
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
