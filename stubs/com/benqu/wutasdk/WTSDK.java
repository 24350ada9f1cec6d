// Stand-in for the WuTa beauty SDK (com.benqu.wutasdk): no beauty engine or camera frames; the preview reports it has rendered.
package com.benqu.wutasdk;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.benqu.wutasdk.view.WTTextureView;

import java.nio.ByteBuffer;
import java.util.Map;

public class WTSDK {
    public static final WTSDK sdk = new WTSDK();

    private WTSDK() {
    }

    public void start(Context context, int[] validateCode) { }
    public void resume(Context context, int[] validateCode) { }
    public void pause() { }
    public void destroy() { }
    public void setDebug(boolean debug) { }
    public void setRenderFPS(int fps) { }
    public void setBackgroundColor(float red, float green, float blue, float alpha) { }
    public void registerEncodeSurface(Surface surface, int width, int height) { }
    public void unregisterEncodeSurface(Surface surface) { }
    public void updateDisplayView(WTTextureView view) { }
    public void resetFaceValues() { }
    public void getFaceArgDefaultValues(Map values) { }
    public void setFaceArg(FaceType faceType, int value) { }
    public void setImageStyleEnable(boolean enable) { }
    public void setImageStyle(String style) { }
    public void setImageStyleAlpha(int alpha) { }
    public void setStickerEnable(boolean enable) { }
    public void setSticker(String stickerId, String stickerPath) { }

    /** Leaves i420Data as it is: there are no frames to convert. */
    public void colorToI420(ByteBuffer buffer, int colorFormat, byte[] i420Data, int width, int height, int rotation) { }

    /**
     * Reads no frames from the camera and only posts onSurfaceRenderFinished to the main looper,
     * where the real SDK calls it only after it has rendered the camera preview.
     */
    public void startPreview(Camera camera, int cameraId, RenderCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onSurfaceRenderFinished);
        }
    }
}
