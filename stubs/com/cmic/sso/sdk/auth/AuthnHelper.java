// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): no SIM or carrier network here, so phone info and login report failure.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.sso.sdk.AuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    /** Result code of a failed request: neither success ("103000") nor a user cancel. */
    private static final String RESULT_NO_CARRIER = "200010";
    private static AuthnHelper instance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
    }

    public void setPageInListener(LoginPageInListener listener) {
    }

    /** No SIM: operator and network type are 0 (unknown, no mobile data). */
    public JSONObject getNetworkType(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("operatorType", "0");
            json.put("networkType", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        fail(listener, 0);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        fail(listener, 0);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        fail(listener, requestCode);
    }

    /** No login page is ever opened. */
    public void quitAuthActivity() {
    }

    private static void fail(TokenListener listener, int requestCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", RESULT_NO_CARRIER);
            json.put("desc", "one-key login is not available: no carrier network");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(requestCode, json));
    }
}
