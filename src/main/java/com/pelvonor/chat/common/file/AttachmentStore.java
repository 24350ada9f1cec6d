package com.pelvonor.chat.common.file;

import android.text.TextUtils;

import java.io.File;

/**
 * Local attachment files.
 */
public class AttachmentStore {

    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
