// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): TokenListener.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject jsonObject);
}
