package com.dravaren.vtbrsdk.download;

/**
 * What a downloader fetched and where it put it.
 */
public class DownloaderInfo {
    public int downloadId;
    public String url;
    public String dstPath;
    public String fileName;
    public long fileSize;
}
