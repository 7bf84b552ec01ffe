/*
 * Base for download backends. It holds the callback that receives start, progress, size,
 * completion, error and unzip events, and declares the start, stop and task-query operations that
 * subclasses implement. onDetach nulls the callback, so a subclass must check it for null before
 * reporting.
 */
package com.dravaren.vtbrsdk.base;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

public abstract class AbstractVTDownload {
    /**
     * Public and nulled by onDetach; events reported after detaching have no receiver.
     */
    public IVTDownloadCallback mIVTDownloadCallback;

    public interface IVTDownloadCallback {
        void onStart(int taskId, int tag);

        void onProgress(int downloadId, int progress, int tag);

        void onComplete(int taskId, DownloaderInfo downloaderInfo, int tag);

        void onError(int taskId, int type, DownloaderInfo downloaderInfo, int tag);

        void onFileSize(int downloadId, long fileSize, int tag);

        void onUnzipStart(int taskId, DownloaderInfo downloaderInfo, int tag);

        void onUnzipComplete(int taskId, DownloaderInfo downloaderInfo, int tag);

        void onUnzipError(int taskId, String error, DownloaderInfo downloaderInfo, int tag);
    }

    public AbstractVTDownload(IVTDownloadCallback ivtDownloadCallback) {
        mIVTDownloadCallback = ivtDownloadCallback;
    }

    @SuppressLint("DefaultLocale")
    public abstract void startDownload(@NonNull String url, int tag, String dstPath, int taskId);

    public abstract void stopDownloadAll(boolean needReset);

    public abstract void stopDownload(int downloadId);

    public abstract boolean hasCurrentTask(int taskId);

    /**
     * Only drops the callback; it does not call either stop method.
     */
    public void onDetach() {
        mIVTDownloadCallback = null;
    }
}
