// Stand-in for Fresco's animated-image module (animated-base/animated-webp, native decoders): animated WebP in Java, frame timing from the file.
package com.facebook.fresco.animation.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.facebook.imagepipeline.animated.factory.AnimatedFactory;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.decoder.DecodeException;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fresco finds this class by name (AnimatedFactoryProvider). Animated WebP files are read chunk by
 * chunk (VP8X canvas, ANIM loop count, ANMF frames with their durations); each frame is decoded as a
 * still WebP by the platform. GIFs stay with Fresco's still decoding (no GIF decoder here).
 */
public class AnimatedFactoryV2Impl implements AnimatedFactory {

    /**
     * All four arguments are ignored here, whereas Fresco's factory builds its decoders and
     * drawables with the bitmap factory, executors and cache it is given.
     */
    public AnimatedFactoryV2Impl(PlatformBitmapFactory bitmapFactory, ExecutorSupplier executors, CountingMemoryCache cache, boolean downscale) {
    }

    @Override
    public DrawableFactory getAnimatedDrawableFactory(Context context) {
        return new DrawableFactory() {
            @Override
            public boolean supportsImageType(CloseableImage image) {
                return image instanceof AnimatedWebpImage;
            }

            @Override
            public Drawable createDrawable(CloseableImage image) {
                return new AnimatedWebpDrawable((AnimatedWebpImage) image);
            }
        };
    }

    @Override
    public ImageDecoder getGifDecoder(Bitmap.Config config) {
        return null;
    }

    @Override
    public ImageDecoder getWebPDecoder(Bitmap.Config config) {
        return (EncodedImage encoded, int length, QualityInfo quality, ImageDecodeOptions options) -> {
            try (InputStream in = encoded.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                return new AnimatedWebpImage(bytes.toByteArray());
            } catch (IOException | RuntimeException e) {
                throw new DecodeException("animated webp: " + e, encoded);
            }
        };
    }

    private static int le(byte[] b, int at, int count) {
        int v = 0;
        for (int i = count - 1; i >= 0; i--) v = (v << 8) | (b[at + i] & 0xff);
        return v;
    }

    /** The frames of one animated WebP, with their durations and how often the whole plays (0 = forever). */
    static class AnimatedWebpImage extends CloseableImage {
        final List<Bitmap> frames = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        int width = 1, height = 1, loops;
        private boolean closed;

        AnimatedWebpImage(byte[] b) {
            if (b.length < 12 || !"RIFF".equals(new String(b, 0, 4)) || !"WEBP".equals(new String(b, 8, 4))) {
                throw new IllegalArgumentException("not a WebP file");
            }
            for (int at = 12; at + 8 <= b.length; ) {
                String fourcc = new String(b, at, 4);
                int size = le(b, at + 4, 4), data = at + 8;
                if ("VP8X".equals(fourcc)) {
                    width = le(b, data + 4, 3) + 1;
                    height = le(b, data + 7, 3) + 1;
                } else if ("ANIM".equals(fourcc)) {
                    loops = le(b, data + 4, 2);
                } else if ("ANMF".equals(fourcc)) {
                    // Durations under 10 ms are raised to 10 ms here, so a 0 ms frame shows for 10
                    // ms, while Fresco's own drawables give any frame under 11 ms a duration of
                    // 100 ms.
                    durations.add(Math.max(10, le(b, data + 12, 3)));
                    // The frame's own chunks (VP8/VP8L, ALPH) make a still WebP of their own.
                    ByteArrayOutputStream still = new ByteArrayOutputStream();
                    int stillSize = 4 + size - 16;
                    still.write(new byte[]{'R', 'I', 'F', 'F', (byte) stillSize, (byte) (stillSize >> 8), (byte) (stillSize >> 16), (byte) (stillSize >> 24), 'W', 'E', 'B', 'P'}, 0, 12);
                    still.write(b, data + 16, size - 16);
                    byte[] s = still.toByteArray();
                    // The frame's offset and its blend and dispose flags are not read, so each
                    // frame becomes a bitmap of its own, while WebP draws a partial frame over the
                    // previous canvas at its offset.
                    frames.add(BitmapFactory.decodeByteArray(s, 0, s.length));
                }
                at = data + size + (size & 1);
            }
            if (durations.isEmpty()) throw new IllegalArgumentException("no frames");
        }

        @Override
        public int getSizeInBytes() {
            int n = 0;
            for (Bitmap f : frames) n += f == null ? 0 : f.getByteCount();
            return n;
        }

        @Override
        public void close() {
            // Only a flag is set and the frame bitmaps stay held, unlike Fresco's animated image,
            // which releases its decoded result on close.
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    /** Shows one frame at a time, each for its duration; stops on the last frame after the file's loop count. */
    static class AnimatedWebpDrawable extends Drawable implements Animatable, Runnable {
        private final AnimatedWebpImage image;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private int frame, played;
        private boolean running;

        AnimatedWebpDrawable(AnimatedWebpImage image) {
            this.image = image;
        }

        @Override
        public void start() {
            if (running) return;
            running = true;
            frame = 0;
            played = 0;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + image.durations.get(0));
        }

        @Override
        public void stop() {
            running = false;
            unscheduleSelf(this);
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            if (!running) return;
            if (++frame == image.durations.size()) {
                if (image.loops != 0 && ++played >= image.loops) {
                    frame--;
                    running = false;
                    return;
                }
                frame = 0;
            }
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + image.durations.get(frame));
        }

        @Override
        public void draw(Canvas canvas) {
            // Each frame is stretched over the whole bounds, even when it is smaller than the VP8X
            // canvas.
            Bitmap bitmap = image.frames.get(frame);
            if (bitmap != null) canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return image.width;
        }

        @Override
        public int getIntrinsicHeight() {
            return image.height;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
