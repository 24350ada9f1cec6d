// Stand-in for Fresco's IterativeBoxBlurPostProcessor (nativeimagefilters): the same box blur in plain Java.
package com.facebook.imagepipeline.postprocessors;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class IterativeBoxBlurPostProcessor extends BasePostprocessor {
    private final int iterations;
    private final int blurRadius;

    /**
     * No check that iterations and blurRadius are positive here, unlike Fresco, which rejects zero
     * or negative values; here zero iterations leaves the bitmap unchanged.
     */
    public IterativeBoxBlurPostProcessor(int iterations, int blurRadius) {
        this.iterations = iterations;
        this.blurRadius = blurRadius;
    }

    @Override
    public void process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) {
            blur(px, w, h, 1, w);   // rows
            blur(px, h, w, w, 1);   // columns
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Box blur along lines of length n (step), for m lines (line step). */
    private void blur(int[] px, int n, int m, int step, int lineStep) {
        int[] out = new int[n];
        for (int line = 0; line < m; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - blurRadius); k <= Math.min(n - 1, i + blurRadius); k++) {
                    int c = px[base + k * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
                out[i] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
            for (int i = 0; i < n; i++) px[base + i * step] = out[i];
        }
    }
}
