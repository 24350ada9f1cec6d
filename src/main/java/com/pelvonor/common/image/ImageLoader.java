/*
 * Holds one image request for ImageLoaderUtil: a url, the target view and an optional listener.
 * Values are set on the Builder and copied into final fields by build, so a request cannot change
 * after it is built. Any value that is never set stays null.
 */
package com.pelvonor.common.image;

import android.widget.ImageView;

/**
 * One load request for ImageLoaderUtil: the url, the view it goes into and an optional listener.
 */
public class ImageLoader {
    private final String url;
    private final ImageView imgView;
    private final LoadImgListener loadImgListener;

    private ImageLoader(Builder builder) {
        this.url = builder.url;
        this.imgView = builder.imgView;
        this.loadImgListener = builder.loadImgListener;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public LoadImgListener getLoadImgListener() {
        return loadImgListener;
    }

    public static class Builder {
        private String url;
        private ImageView imgView;
        private LoadImgListener loadImgListener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder loadImgListener(LoadImgListener loadImgListener) {
            this.loadImgListener = loadImgListener;
            return this;
        }

        /**
         * No checks happen here; ImageLoaderUtil skips a request whose view is null.
         */
        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
