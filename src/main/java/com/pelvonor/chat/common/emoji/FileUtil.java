package com.pelvonor.chat.common.emoji;

/**
 * File name helpers.
 */
public class FileUtil {

    /**
     * Last path segment: "/a/b/c.png" gives "c.png".
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }
}
