/*
 * Front end for two image libraries. Requests with a listener go through Universal Image Loader,
 * whose callbacks reach the app's LoadImgListener through adapt; requests without one go straight
 * to Glide. init sets up the Universal Image Loader singleton once, with memory and disk caching
 * as the default options. The calls here use those defaults when they pass null options.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading entry point: loads with listeners through Universal Image Loader, plain views through Glide.
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;

    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    public void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // Repeated init calls keep the first configuration.
        if (!uil.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            uil.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
    }

    /**
     * Shows the loader's url in its image view; with a listener through Universal Image Loader, which tells it
     * how the load went.
     */
    public void loadImage(Context context, ImageLoader imageLoader) {
        // A missing request or view ends the call with nothing loaded and no callback.
        if (imageLoader == null || imageLoader.getImgView() == null) {
            return;
        }
        if (imageLoader.getLoadImgListener() != null) {
            // Null options fall back to the default display options set in init.
            displayImage(imageLoader.getUrl(), imageLoader.getImgView(), null, imageLoader.getLoadImgListener());
            return;
        }
        // Glide.with(view) ties the load to the view's lifecycle; no listener is told how the load
        // went.
        Glide.with(imageLoader.getImgView()).load(imageLoader.getUrl()).into(imageLoader.getImgView());
    }

    public void loadImage(String url, DisplayImageOptions options, LoadImgListener listener) {
        // Loads without a target view; the bitmap arrives only through the listener's
        // onLoadingComplete.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, options, adapt(listener));
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options, LoadImgListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, adapt(listener));
    }

    /**
     * Maps the library's callbacks one to one onto LoadImgListener. A null listener gives
     * callbacks that do nothing, and the failure reason is dropped.
     */
    private static SimpleImageLoadingListener adapt(final LoadImgListener listener) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null) listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) listener.onLoadingFailed(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) listener.onLoadingCancelled(imageUri, view);
            }
        };
    }
}
