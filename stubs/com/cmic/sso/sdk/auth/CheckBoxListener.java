// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): CheckBoxListener.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public interface CheckBoxListener {
    void onLoginClick(Context context, JSONObject jsonObj);
}
