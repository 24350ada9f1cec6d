package com.pelvonor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.pizidea.imagepicker.AndroidImagePicker;

import java.io.File;

/**
 * Where the app keeps its files (all under the app's own storage), plus small app-wide helpers.
 */
public class AppHelper {

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File base() {
        Context context = MyApplication.applicationContext;
        File base = context.getExternalFilesDir(null);
        return base != null ? base : context.getFilesDir();
    }

    /**
     * Root of every cache folder below; creating it is the first thing done after login.
     */
    public static String getLBRootCachePathDir() {
        return dir(base(), "cache");
    }

    public static String getLBImgCachePathDir() {
        return dir(new File(getLBRootCachePathDir()), "image");
    }

    public static String getLBAudioCachePathDir() {
        return dir(new File(getLBRootCachePathDir()), "audio");
    }

    public static String getLBVideoCachePathDir() {
        return dir(new File(getLBRootCachePathDir()), "video");
    }

    /**
     * Ends with a separator: callers append the file name directly.
     */
    public static String getLBApkCachePathDir() {
        return dir(new File(getLBRootCachePathDir()), "apk") + File.separator;
    }

    public static String getLBLogPathDir() {
        return dir(base(), "log");
    }

    public static String getLBTrtcLogPathDir() {
        return dir(new File(getLBLogPathDir()), "trtc");
    }

    public static String getDatabaseCachePathDir() {
        return dir(base(), "database");
    }

    /**
     * Unzipped gift effect resources.
     */
    public static String getExternalResourceDir() {
        return dir(base(), "resource");
    }

    public static String getExternalZipResourceDir() {
        return dir(base(), "resource_zip");
    }

    /**
     * Saved pictures; ends with a separator.
     */
    public static String getSaveImagePathDir() {
        Context context = MyApplication.applicationContext;
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir(pictures != null ? pictures : base(), "save") + File.separator;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the multi-photo picker for at most max photos.
     */
    public static void pickPhotos(Context context, int max, boolean showCamera, boolean showOriginal,
                                  AndroidImagePicker.OnImagePickCompleteListener listener) {
        if (max <= 0 || !(context instanceof Activity)) {
            return;
        }
        AndroidImagePicker.getInstance().pickMulti((Activity) context, showCamera, max, listener);
    }
}
