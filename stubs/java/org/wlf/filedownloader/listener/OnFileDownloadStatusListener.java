/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader): receives the status changes
 * of every download, on the main thread, and describes why a download failed.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    /** The download is about to connect to the server. */
    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /** Speed in KB/s; remaining time in seconds, -1 while the file size is unknown. */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    /** retryTimes counts from 1. */
    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    public static class FileDownloadStatusFailReason {

        public static final String TYPE_URL_ILLEGAL = "url_illegal";
        public static final String TYPE_STORAGE_SPACE_IS_FULL = "storage_space_is_full";
        public static final String TYPE_NETWORK_DENIED = "network_denied";
        public static final String TYPE_NETWORK_TIMEOUT = "network_timeout";

        private final String url;
        private final String message;
        private final Exception cause;
        private final String type;

        public FileDownloadStatusFailReason(String url, String message, Exception cause, String type) {
            this.url = url;
            this.message = message;
            this.cause = cause;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getMessage() {
            return message;
        }

        public Exception getCause() {
            return cause;
        }

        /** One of the TYPE_ constants, or null when none of them fits. */
        public String getType() {
            return type;
        }
    }
}
