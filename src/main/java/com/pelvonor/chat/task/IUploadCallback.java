package com.pelvonor.chat.task;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Outcome of an upload: the uploaded files with their server names, or a failure.
 */
public interface IUploadCallback {
    void onSuccess(int taskId, ArrayList<UploadFile> files);

    void onFailure(int taskId, int errorCode, int status);
}
