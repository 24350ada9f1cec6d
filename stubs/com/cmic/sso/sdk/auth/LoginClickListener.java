// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): LoginClickListener.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject json);

    void onLoginClickComplete(Context context, JSONObject result);
}
