/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader): the settings that
 * FileDownloader.init takes, made with a Builder.
 */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {

    String fileDownloadDir;
    int downloadTaskSize = 2;
    int retryDownloadTimes = 0;
    int connectTimeout = 15000;

    private FileDownloadConfiguration() {
    }

    public static class Builder {

        private final FileDownloadConfiguration configuration = new FileDownloadConfiguration();

        /** The download folder defaults to the app's files folder. */
        public Builder(Context context) {
            configuration.fileDownloadDir = context.getFilesDir().getAbsolutePath();
        }

        public Builder configFileDownloadDir(String fileDownloadDir) {
            configuration.fileDownloadDir = fileDownloadDir;
            return this;
        }

        /** How many downloads run at the same time. */
        public Builder configDownloadTaskSize(int downloadTaskSize) {
            configuration.downloadTaskSize = downloadTaskSize;
            return this;
        }

        /** How many times a download that failed with an I/O error is tried again. */
        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            configuration.retryDownloadTimes = retryDownloadTimes;
            return this;
        }

        /** Accepted for the callers; this stand-in writes no debug output either way. */
        public Builder configDebugMode(boolean debugMode) {
            return this;
        }

        /** Connect and read timeout, in milliseconds. */
        public Builder configConnectTimeout(int connectTimeout) {
            configuration.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return configuration;
        }
    }
}
