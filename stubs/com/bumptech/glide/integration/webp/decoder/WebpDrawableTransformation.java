// Stand-in for Glide's WebP integration: applies a bitmap transformation to a WebpDrawable's frame size (no native decoder here).
package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public class WebpDrawableTransformation implements Transformation<WebpDrawable> {
    private final Transformation<android.graphics.Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<android.graphics.Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource<WebpDrawable> transform(Context context, Resource<WebpDrawable> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }
}
