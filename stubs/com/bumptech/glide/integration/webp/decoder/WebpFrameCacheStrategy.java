// Stand-in for Glide's WebP integration: the frame cache strategy option value.
package com.bumptech.glide.integration.webp.decoder;

public final class WebpFrameCacheStrategy {
    public static final WebpFrameCacheStrategy NONE = new WebpFrameCacheStrategy();
    public static final WebpFrameCacheStrategy AUTO = new WebpFrameCacheStrategy();
    public static final WebpFrameCacheStrategy ALL = new WebpFrameCacheStrategy();
}
