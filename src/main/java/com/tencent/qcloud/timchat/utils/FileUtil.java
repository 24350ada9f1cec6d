package com.tencent.qcloud.timchat.utils;

import com.pelvonor.chat.MyApplication;

import java.io.File;

/**
 * The chat's file cache: recorded and downloaded voice files live in the app's cache directory.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * The cache directory's path, created when missing.
     */
    public static String getCache() {
        File dir = new File(MyApplication.applicationContext.getCacheDir(), "chat");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheFilePath(String fileName) {
        return getCache() + File.separator + fileName;
    }

    public static boolean isCacheFileExist(String fileName) {
        return new File(getCacheFilePath(fileName)).exists();
    }

    public static boolean deleteCacheFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
