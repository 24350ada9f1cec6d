// Stand-in for Glide's WebP integration (native libwebp): the drawable type; no decoder produces it here.
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import java.util.ArrayList;
import java.util.List;

public class WebpDrawable extends Drawable implements Animatable2Compat {
    private final Bitmap frame;
    private final List<AnimationCallback> callbacks = new ArrayList<>();
    private int loopCount;
    private boolean running;

    public WebpDrawable(Bitmap frame) {
        this.frame = frame;
    }

    /**
     * The count is stored but never read here, while Glide's drawable ends its animation after
     * this many loops.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void registerAnimationCallback(AnimationCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public boolean unregisterAnimationCallback(AnimationCallback callback) {
        return callbacks.remove(callback);
    }

    @Override
    public void clearAnimationCallbacks() {
        callbacks.clear();
    }

    @Override
    public void start() {
        running = true;
        for (AnimationCallback c : new ArrayList<>(callbacks)) c.onAnimationStart(this);
        running = false;   // a single frame: the animation ends at once
        for (AnimationCallback c : new ArrayList<>(callbacks)) c.onAnimationEnd(this);
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) canvas.drawBitmap(frame, null, getBounds(), null);
    }

    /**
     * Alpha and color filter are dropped here, while Glide's WebpDrawable applies them to its
     * paint.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
