/*
 * Callback carrying two login result flags, login and isTICloginSuc.
 */
package com.pelvonor.chat.thridparty.ilive;

public interface OnLoginListener {
    void onComplete(boolean login, boolean isTICloginSuc);
}
