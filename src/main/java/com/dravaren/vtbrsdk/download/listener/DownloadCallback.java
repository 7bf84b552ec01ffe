package com.dravaren.vtbrsdk.download.listener;

/**
 * Events a NewDownloader reports for its download id.
 */
public interface DownloadCallback {
    void onProgress(int downloadId, int progress);

    void onComplete(int downloadId);

    void onError(int downloadId, int type);

    void onFileSize(int downloadId, long fileSize);
}
