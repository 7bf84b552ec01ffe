/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader): the answer of
 * FileDownloader.detect, given on the main thread.
 */
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {

    /** The URL has no record yet; fileSize is -1 when the server does not tell it. */
    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    /** The URL already has a record. */
    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    public static class DetectBigUrlFileFailReason {

        private final String type;

        public DetectBigUrlFileFailReason(String type) {
            this.type = type;
        }

        /**
         * One of the TYPE_ constants of OnFileDownloadStatusListener.FileDownloadStatusFailReason,
         * or null when none of them fits.
         */
        public String getType() {
            return type;
        }
    }
}
