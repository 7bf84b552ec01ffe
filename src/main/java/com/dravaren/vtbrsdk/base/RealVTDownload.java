/*
 * Connects the abstract download interface to DownloadMgr. Commands are forwarded to a DownloadMgr
 * built with this object as its listener, and that manager's events are passed on to the stored
 * callback. Each forwarding method checks its target for null: without a manager, commands do
 * nothing and hasCurrentTask reports false, and once onDetach has cleared the callback, events are
 * dropped.
 */
package com.dravaren.vtbrsdk.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;

public class RealVTDownload extends AbstractVTDownload implements IVTDownloadListener {
    private DownloadMgr downloadMgr;

    /**
     * 私有构造函数
     */
    private RealVTDownload(IVTDownloadCallback ivtDownloadCallback) {
        super(ivtDownloadCallback);
    }

    public RealVTDownload(Context context, IVTDownloadCallback ivtDownloadCallback) {
        // The callback is stored first, so it is already set when DownloadMgr receives this object
        // as its listener.
        this(ivtDownloadCallback);
        downloadMgr = new DownloadMgr(context, this);
    }

    @Override
    public void startDownload(@NonNull String url, int tag, String dstPath, int taskId) {
        if (downloadMgr != null) {
            // Arguments are passed in the same order: url, tag, destination path, then task id.
            downloadMgr.startDownload(url, tag, dstPath, taskId);
        }
    }

    @Override
    public void stopDownloadAll(boolean needReset) {
        if (downloadMgr != null) {
            // needReset is passed through unchanged; DownloadMgr decides what a reset does.
            downloadMgr.stopDownloadAll(needReset);
        }
    }

    @Override
    public void stopDownload(int downloadId) {
        if (downloadMgr != null) {
            downloadMgr.stopDownload(downloadId);
        }
    }

    @Override
    public boolean hasCurrentTask(int taskId) {
        if (downloadMgr != null) {
            return downloadMgr.hasCurrentTask(taskId);
        } else {
            return false;
        }
    }

    @Override
    public void onStart(int downloadId, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onStart(downloadId, tag);
        }
    }

    @Override
    public void onProgress(int downloadId, int progress, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onProgress(downloadId, progress, tag);
        }
    }

    @Override
    public void onComplete(int downloadId, DownloaderInfo downloaderInfo, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onComplete(downloadId, downloaderInfo, tag);
        }
    }

    @Override
    public void onError(int downloadId, int type, DownloaderInfo downloaderInfo, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onError(downloadId, type, downloaderInfo, tag);
        }
    }

    @Override
    public void onFileSize(int downloadId, long fileSize, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onFileSize(downloadId, fileSize, tag);
        }
    }

    @Override
    public void onUnzipStart(int downloadId, DownloaderInfo downloaderInfo, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onUnzipStart(downloadId, downloaderInfo, tag);
        }
    }

    @Override
    public void onUnzipComplete(int downloadId, DownloaderInfo downloaderInfo, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onUnzipComplete(downloadId, downloaderInfo, tag);
        }
    }

    @Override
    public void onUnzipError(int downloadId, String errMsg, DownloaderInfo downloaderInfo, int tag) {
        if (mIVTDownloadCallback != null) {
            mIVTDownloadCallback.onUnzipError(downloadId, errMsg, downloaderInfo, tag);
        }
    }
}
