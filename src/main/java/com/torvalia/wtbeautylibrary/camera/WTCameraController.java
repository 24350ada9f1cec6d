/*
 * Keeps one process-wide camera handle. It opens the first front-facing camera it finds, or index
 * 0 when none is front-facing, and reports opening, closing and open failures to a single
 * WTCameraListener. Opening and closing are synchronized on the instance, so the camera and its id
 * change together. The face count comes only from the face-detection callback installed at open.
 * It is read without the lock and reset to zero on close.
 */
package com.torvalia.wtbeautylibrary.camera;

import android.hardware.Camera;

import com.pelvonor.common.log.Log;

/**
 * Opens the front camera for the beauty renderer and counts the faces the camera detects.
 */
public class WTCameraController {
    private static final String TAG = WTCameraController.class.getSimpleName();

    private Camera camera;
    /**
     * Stays -1 while no camera is open; a failed open and closeCamera both set it back to -1.
     */
    private int cameraId = -1;
    private WTCameraListener cameraListener;
    /**
     * Volatile because the face-detection callback writes it and getFaceCount reads it without
     * taking the lock.
     */
    private volatile int faceCount = 0;

    private WTCameraController() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily, and the JVM's class initialisation makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final WTCameraController INSTANCE = new WTCameraController();
    }

    public static WTCameraController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setCameraListener(WTCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * Does nothing if a camera is already open, so repeated resumes keep the same handle.
     */
    public synchronized void resumeCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Example: two cameras with the front one at index 1 gives id 1; with no front camera,
            // id stays 0 and the first camera is opened.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            cameraId = id;
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    faceCount = faces == null ? 0 : faces.length;
                }
            });
            // The listener runs while the lock is held. If onCameraOpened throws, the catch below
            // releases the just-opened camera and reports a failure.
            if (cameraListener != null) {
                cameraListener.onCameraOpened(camera, cameraId);
            }
        } catch (Exception e) {
            Log.e(TAG, "resumeCamera: " + e);
            // The camera is non-null here only when a step after Camera.open failed, so the handle
            // is released rather than left open.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception releaseError) {
                    Log.e(TAG, "resumeCamera release: " + releaseError);
                }
            }
            camera = null;
            cameraId = -1;
            if (cameraListener != null) {
                cameraListener.onCameraOpenFailed(true);
            }
        }
    }

    /**
     * Does nothing when no camera is open, so onCameraClosed is only sent after a real close.
     */
    public synchronized void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            // Detaching the face callback before release stops late callbacks from writing a count
            // after the reset below.
            camera.setFaceDetectionListener(null);
            camera.release();
        } catch (Exception e) {
            Log.e(TAG, "closeCamera: " + e);
        }
        // State is cleared even if release threw, so the next resumeCamera opens the camera again.
        camera = null;
        cameraId = -1;
        faceCount = 0;
        if (cameraListener != null) {
            cameraListener.onCameraClosed(true);
        }
    }

    /**
     * Returns 0 when no camera is open or its parameters cannot be read.
     */
    public int getPreviewCameraWidth() {
        Camera.Size size = getPreviewSize();
        return size == null ? 0 : size.width;
    }

    public int getPreviewCameraHeight() {
        Camera.Size size = getPreviewSize();
        return size == null ? 0 : size.height;
    }

    /**
     * Synchronized so the camera cannot be closed between the null check and the parameter read.
     */
    private synchronized Camera.Size getPreviewSize() {
        try {
            return camera == null ? null : camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            return null;
        }
    }

    public int getFaceCount() {
        return faceCount;
    }
}
