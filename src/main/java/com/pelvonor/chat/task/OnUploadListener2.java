package com.pelvonor.chat.task;

/**
 * Upload result with the first file's server name.
 */
public interface OnUploadListener2 {
    void onSuccess(String fileName);

    void onFailure(String errorMsg);
}
