/*
 * Callback that SaveBitmapRunnable calls with the written file's path once a save succeeds.
 */
package com.pelvonor.chat.modules.face;

public interface OnSaveBitmapListener {
    void onSaveBitmapSucceed(String filePath);
}
