// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): LoginPageInListener.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject jsonObject);
}
