/*
 * Gates static pass-throughs to the WTSDK beauty engine and to WTCameraController behind the
 * static flag wtEnabled. The flag starts false and is set only by wtEnabled(Context), so that
 * method must run before start, resume or any other call; otherwise each call returns at once, and
 * the getters return 0. start and resume choose a validation code from the app's package name
 * through getPackageNameType and getValidateCode. setCameraListener links the camera controller to
 * the SDK by starting a preview whenever the controller reports an opened camera.
 */
package com.torvalia.wtbeautylibrary;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.View;

import com.torvalia.wtbeautylibrary.camera.WTCameraController;
import com.torvalia.wtbeautylibrary.camera.WTCameraListener;
import com.benqu.wutasdk.FaceType;
import com.benqu.wutasdk.RenderCallback;
import com.benqu.wutasdk.WTSDK;
import com.benqu.wutasdk.view.WTTextureView;
import com.pelvonor.common.log.Log;

import java.nio.ByteBuffer;
import java.util.Map;

public class WTBeautyApiManager {
    private static final String TAG = WTBeautyApiManager.class.getSimpleName();

    private static WTSDK mWTSDK = WTSDK.sdk;
    /**
     * Shares its name with the wtEnabled(Context) method that assigns it. Every wrapper below
     * reads this field, never the method.
     */
    public static boolean wtEnabled = false;

    // Picks the SDK validation code that belongs to the current package
    private static int[] getValidateCode(Context context) {
        int getValidateCodeCode;
        int[] validateCode = {0, 0, 0}; // placeholder
        int[] getValidateCodeCode_Type1 = {0, 0, 0}; // placeholder
        int[] getValidateCodeCode_Type3 = {0, 0, 0}; // placeholder
        switch (getPackageNameType(context)) {
            case 1:
                getValidateCodeCode = 1;
                break;
            case 2:
                getValidateCodeCode = 2;
                break;
            case 3:
                getValidateCodeCode = 3;
                break;
            default:
                getValidateCodeCode = 0;
                break;
        }
        switch (getValidateCodeCode) {
            case 1:
                validateCode = getValidateCodeCode_Type1;
                break;
            case 3:
                validateCode = getValidateCodeCode_Type3;
                break;
            default:
                break;
        }
        return validateCode;
    }

    /**
     * Four known package names map to codes 0 to 3, and anything else maps to -1. The second
     * switch then folds both 0 and -1 into type 0, so the first listed package and an unknown
     * package get the same result.
     */
    public static int getPackageNameType(Context context) {
        String packageName = context.getPackageName();
        int packageNameType = 0;
        int packageNameCode;
        switch (packageName) {
            case "com.pelvonor.chat":
                packageNameCode = 0;
                break;
            case "com.torvalia.huakui":
                packageNameCode = 1;
                break;
            case "com.torvalia.liaoke":
                packageNameCode = 2;
                break;
            case "com.quavovia.huadeng":
                packageNameCode = 3;
                break;
            default:
                packageNameCode = -1;
                break;
        }
        switch (packageNameCode) {
            case 1:
                packageNameType = 1;
                break;
            case 2:
                packageNameType = 2;
                break;
            case 3:
                packageNameType = 3;
                break;
            default:
                packageNameType = 0;
                break;
        }
        return packageNameType;
    }

    /**
     * Scans only the root of the assets folder, comparing names case-insensitively with
     * "component_wuta.json". If the file is present, the flag becomes true only on API 19 or
     * newer. If it is absent or listing throws, the flag keeps whatever value it already had, so
     * an earlier true is never reset here.
     */
    public static boolean wtEnabled(Context context) {
        try {
            String[] list = context.getAssets().list("");
            if (list.length != 0) {
                for (String s : list) {
                    if (s.equalsIgnoreCase("component_wuta.json")) {
                        wtEnabled = (Build.VERSION.SDK_INT >= 19);
                        Log.i(TAG, "wtEnabled: " + wtEnabled);
                        return wtEnabled;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wtEnabled;
    }

    public static void start(Context context) {
        if (!wtEnabled) return;
        try {
            // Only start catches SDK exceptions; resume and the other wrappers let them reach the
            // caller.
            mWTSDK.start(context, getValidateCode(context));
            Log.i(TAG, "start: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resume(Context context) {
        if (!wtEnabled) return;
        mWTSDK.resume(context, getValidateCode(context));
        Log.i(TAG, "resume: ");
    }

    public static void pause() {
        if (!wtEnabled) return;
        mWTSDK.pause();
        Log.i(TAG, "pause: ");
    }

    public static void destroy() {
        if (!wtEnabled) return;
        mWTSDK.destroy();
        Log.i(TAG, "destroy: ");
    }

    public static void setDebug(boolean debug) {
        if (!wtEnabled) return;
        mWTSDK.setDebug(debug);
        Log.i(TAG, "setDebug: debug: " + debug);
    }

    public static void setRenderFPS(int fps) {
        if (!wtEnabled) return;
        mWTSDK.setRenderFPS(fps);
        Log.i(TAG, "setRenderFPS: var1: " + fps);
    }

    public static void setBackgroundColor(float red, float green, float blue, float alpha) {
        if (!wtEnabled) return;
        mWTSDK.setBackgroundColor(red, green, blue, alpha);
        Log.i(TAG, "setBackgroundColor: var1: " + red + " var2: " + green + " var3: " + blue + " var4: " + alpha);
    }

    public static void registerEncodeSurface(Surface surface, int width, int height) {
        if (!wtEnabled) return;
        mWTSDK.registerEncodeSurface(surface, width, height);
        Log.i(TAG, "registerEncodeSurface: var1: " + surface + " var2: " + width + " var3: " + height);
    }

    public static void unregisterEncodeSurface(Surface surface) {
        if (!wtEnabled) return;
        mWTSDK.unregisterEncodeSurface(surface);
        Log.i(TAG, "unregisterEncodeSurface: var1: " + surface);
    }

    public static void updateDisplayView(View view) {
        if (!wtEnabled) return;
        // Views of any other type are skipped without a log, so the display target stays
        // unchanged.
        if (view != null && view instanceof WTTextureView) {
            mWTSDK.updateDisplayView((WTTextureView) view);
            Log.i(TAG, "updateDisplayView: view: " + view);
        }
    }

    public static void startPreview(Camera camera, int cameraId, RenderCallback renderCallback) {
        if (!wtEnabled) return;
        mWTSDK.startPreview(camera, cameraId, renderCallback);
        Log.i(TAG, "startPreview: var1: " + camera + " var2: " + cameraId + " renderCallback: " + renderCallback);
    }

    /**
     * Used by the camera listener below. It passes a callback that does nothing, so
     * render-finished events are dropped.
     */
    public static void startPreview(Camera camera, int cameraId) {
        if (!wtEnabled) return;
        mWTSDK.startPreview(camera, cameraId, new RenderCallback() {
            @Override
            public void onSurfaceRenderFinished() {

            }
        });
        Log.i(TAG, "startPreview: var1: " + camera + " var2: " + cameraId);
    }

    public static void resetFaceValues() {
        if (!wtEnabled) return;
        mWTSDK.resetFaceValues();
        Log.i(TAG, "resetFaceValues: ");
    }

    public static void getFaceArgDefaultValues(Map values) {
        if (!wtEnabled) return;
        mWTSDK.getFaceArgDefaultValues(values);
        Log.i(TAG, "getFaceArgDefaultValues: var1: " + values);
    }

    public static void setFaceArg(FaceType faceType, int value) {
        if (!wtEnabled) return;
        mWTSDK.setFaceArg(faceType, value);
        Log.i(TAG, "setFaceArg: var1: " + faceType + " var2: " + value);
    }

    public static void setImageStyleEnable(boolean enable) {
        if (!wtEnabled) return;
        mWTSDK.setImageStyleEnable(enable);
        Log.i(TAG, "setImageStyleEnable: var1: " + enable);
    }

    public static void setImageStyle(String style) {
        if (!wtEnabled) return;
        mWTSDK.setImageStyle(style);
        Log.i(TAG, "setImageStyle: var1: " + style);
    }

    public static void setImageStyleAlpha(int alpha) {
        if (!wtEnabled) return;
        mWTSDK.setImageStyleAlpha(alpha);
        Log.i(TAG, "setImageStyleAlpha: var1: " + alpha);
    }

    public static void colorToI420(ByteBuffer buffer, int colorFormat, byte[] i420Data, int width, int height, int rotation) {
        if (!wtEnabled) return;
        mWTSDK.colorToI420(buffer, colorFormat, i420Data, width, height, rotation);
        Log.i(TAG, "colorToI420: ");
    }

    public static void setStickerEnable(boolean enable) {
        if (!wtEnabled) return;
        mWTSDK.setStickerEnable(enable);
        Log.i(TAG, "setStickerEnable: var1: " + enable);
    }

    public static void setSticker(String stickerId, String stickerPath) {
        if (!wtEnabled) return;
        mWTSDK.setSticker(stickerId, stickerPath);
        Log.i(TAG, "setSticker: var1: " + stickerId + " var2: " + stickerPath);
    }

    /**
     * Must be registered before the controller opens a camera, because preview is started only
     * from onCameraOpened. Close and open-failure events are ignored, so nothing here stops or
     * retries the preview.
     */
    public static void setCameraListener() {
        if (!wtEnabled) return;
        WTCameraController.getInstance().setCameraListener(new WTCameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId) {
                Log.i(TAG, "onCameraOpened: camera: " + camera + " cameraId: " + cameraId);
                // Goes through the two-argument startPreview, which checks wtEnabled again when
                // the camera actually opens.
                startPreview(camera, cameraId);
            }

            @Override
            public void onCameraClosed(boolean clean) {

            }

            @Override
            public void onCameraOpenFailed(boolean clean) {

            }
        });
        Log.i(TAG, "setCameraListener: ");
    }

    public static int getPreviewCameraWidth() {
        // Returns 0 when disabled, so callers cannot tell that case apart from a controller that
        // reports a width of 0.
        if (!wtEnabled) return 0;
        int ret = WTCameraController.getInstance().getPreviewCameraWidth();
        Log.i(TAG, "getPreviewCameraWidth: width: " + ret);
        return ret;
    }

    public static int getPreviewCameraHeight() {
        if (!wtEnabled) return 0;
        int ret = WTCameraController.getInstance().getPreviewCameraHeight();
        Log.i(TAG, "getPreviewCameraHeight: height: " + ret);
        return ret;
    }

    public static void resumeCamera() {
        if (!wtEnabled) return;
        WTCameraController.getInstance().resumeCamera();
        Log.i(TAG, "resumeCamera: ");
    }

    public static void closeCamera() {
        if (!wtEnabled) return;
        WTCameraController.getInstance().closeCamera();
        Log.i(TAG, "closeCamera: ");
    }

}
