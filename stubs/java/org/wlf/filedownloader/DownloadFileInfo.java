/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader): the in-memory record of one
 * download, one per URL. Sizes are in bytes; the file size is -1 while the server has not told it.
 */
package org.wlf.filedownloader;

import java.io.File;

public class DownloadFileInfo {

    /** The first five are the active states: the download is queued or running. */
    enum Status { WAITING, PREPARING, PREPARED, DOWNLOADING, RETRYING, PAUSED, COMPLETED, FAILED }

    private final String url;
    private final String saveDir;
    private final String fileName;
    volatile long fileSize = -1;
    volatile long downloadedSize;
    /** Changed by FileDownloader under its lock. */
    volatile Status status;
    /** Counts starts, pauses and deletes; a running download stops when it no longer matches. */
    volatile int run;

    DownloadFileInfo(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    File file() {
        return new File(saveDir, fileName);
    }

    File tempFile() {
        return new File(saveDir, fileName + ".temp");
    }

    boolean isActive() {
        return status != null && status.compareTo(Status.RETRYING) <= 0;
    }
}
