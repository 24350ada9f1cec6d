package com.pelvonor.chat.task;

import android.os.AsyncTask;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Starts upload tasks: each UploadFileTask2 prepares its files and then hands them on to
 * UploadFilesTaskManager, which uploads them.
 */
public class UploadTaskManager {
    private static UploadTaskManager instance;

    public static synchronized UploadTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadTaskManager();
        }
        return instance;
    }

    public void addTask(UploadFileTask2 task, IUploadCallback callback) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
    }

    /**
     * For callers that want only the first file's server name.
     */
    public void addTask(UploadFileTask2 task, final OnUploadListener2 listener) {
        addTask(task, new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, ArrayList<UploadFile> files) {
                if (files != null && !files.isEmpty()) {
                    listener.onSuccess(files.get(0).getFile_name());
                } else {
                    listener.onFailure("上传失败");
                }
            }

            @Override
            public void onFailure(int taskId, int errorCode, int status) {
                listener.onFailure("上传失败");
            }
        });
    }
}
