/*
 * Callback with a single method that receives a height as an int.
 */
package com.pelvonor.chat.listener;

public interface PosterHeightListener {
    void onHeightChange(int height);
}
