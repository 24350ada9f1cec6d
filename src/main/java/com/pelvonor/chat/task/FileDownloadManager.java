package com.pelvonor.chat.task;

/**
 * Download callbacks of the file download helpers.
 */
public class FileDownloadManager {

    public interface DownloadListener {
        /** @param progress whole percent, 0 to 100 */
        void onDownloadProgress(int progress);

        void onDownloadSuccess();

        void onDownloadFailed();
    }
}
