// Stand-in for Transferee (com.hitomi.tilibrary): ImageLoader over Universal Image Loader (served library).
package com.hitomi.tilibrary.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UniversalImageLoader implements ImageLoader {
    private final Context context;

    private UniversalImageLoader(Context context) {
        this.context = context;
    }

    public static UniversalImageLoader with(Context context) {
        return new UniversalImageLoader(context);
    }

    @Override
    public void showImage(String url, ImageView imageView, Drawable placeholder, final Callback callback) {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!uil.isInited()) uil.init(ImageLoaderConfiguration.createDefault(context));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
        uil.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                callback.onStart();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onFinish(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onFinish(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onFinish(false);
            }
        }, (imageUri, view, current, total) -> {
            if (total > 0) callback.onProgress((int) (current * 100L / total));
        });
    }
}
