/*
 * One-method callback, run once a password check has passed.
 */
package com.pelvonor.chat.modules.room;

public interface CheckPwdCallBack {
    void onPwdOK();
}
