/*
 * Declares the notifications WTCameraController sends on camera open, close and open failure.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

public interface WTCameraListener {
    void onCameraOpened(Camera camera, int cameraId);

    void onCameraClosed(boolean clean);

    void onCameraOpenFailed(boolean clean);
}
