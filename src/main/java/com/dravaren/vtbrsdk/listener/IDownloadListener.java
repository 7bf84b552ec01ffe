package com.dravaren.vtbrsdk.listener;

/**
 * Steps of a book resource download; isForeground tells whether it is the book on screen.
 */
public interface IDownloadListener {
    void onDownloadPrepare(int downloadId, boolean isForeground);

    void onDownloadStart(int downloadId, boolean isForeground);

    /**
     * @param progress 0-100
     */
    void onDownloading(int progress, int downloadId, boolean isForeground);

    void onDownloadEnd(int downloadId, boolean isForeground);

    void onDownloadFail(int downloadId, boolean isForeground);

    void onUnzipStart(int downloadId, boolean isForeground);

    boolean onUnzipComplete(int downloadId, boolean isForeground);

    void onUnzipError(int downloadId, String errMsg, boolean isForeground);
}
