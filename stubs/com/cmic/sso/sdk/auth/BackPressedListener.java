// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk): BackPressedListener.
package com.cmic.sso.sdk.auth;

public interface BackPressedListener {
    void onBackPressed();
}
