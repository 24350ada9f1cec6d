/*
 * A single, lazily created instance whose addFiles starts a new UploadTask2 for the given files.
 * The task runs on AsyncTask's shared thread pool, and the callback is passed as its execute
 * argument.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Uploads prepared files (UploadTask2) and reports to the callback.
 */
public class UploadFilesTaskManager {
    private static UploadFilesTaskManager instance;

    public static synchronized UploadFilesTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadFilesTaskManager();
        }
        return instance;
    }

    public void addFiles(ArrayList<UploadFile> files, IUploadCallback callback) {
        // THREAD_POOL_EXECUTOR lets several uploads run in parallel instead of queueing on
        // AsyncTask's serial default executor.
        new UploadTask2(files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
    }
}
