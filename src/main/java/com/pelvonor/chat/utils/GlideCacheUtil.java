/*
 * Clears Glide's caches for the whole app through one shared instance. It works on the application
 * context, so the worker thread holds no activity.
 */
package com.pelvonor.chat.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's image caches: memory on the main thread, disk on a worker thread.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    public void clearImageAllCache(Context context) {
        final Context appContext = context.getApplicationContext();
        // Glide's clearMemory must run on the main thread, so a call from any other thread leaves
        // the memory cache alone and clears only the disk.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
        }
        // clearDiskCache must stay off the main thread; any failure is only printed.
        new Thread(() -> {
            try {
                Glide.get(appContext).clearDiskCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
