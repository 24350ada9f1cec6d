/*
 * Saves on whatever thread runs it, and the listener is called on that same thread, so UI work in
 * the listener must move to the main thread itself.
 */
package com.pelvonor.chat.modules.face;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as JPEG to a file, then reports the path. Nothing is reported when it fails.
 */
public class SaveBitmapRunnable implements Runnable {
    private final String filePath;
    private final Bitmap bitmap;
    private final OnSaveBitmapListener listener;

    public SaveBitmapRunnable(String filePath, Bitmap bitmap, OnSaveBitmapListener listener) {
        this.filePath = filePath;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (bitmap == null) return;
        File file = new File(filePath);
        // Creates any missing parent folders; if that fails, opening the stream throws and the
        // IOException path returns.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 of 100. A false return from compress skips the callback, and
            // try-with-resources still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after the stream has been closed, so the file is complete when the listener
        // reads the path.
        if (listener != null) listener.onSaveBitmapSucceed(filePath);
    }
}
