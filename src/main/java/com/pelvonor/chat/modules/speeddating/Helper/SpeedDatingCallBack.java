/*
 * One-method callback, endDatingSuccess, for code that has to react to a dating ending.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

public interface SpeedDatingCallBack {
    void endDatingSuccess();
}
