package com.dravaren.vtbrsdk.download.listener;

import com.dravaren.vtbrsdk.base.AbstractVTDownload;

/**
 * What DownloadMgr reports to its owner: the same events as a download backend's callback.
 */
public interface IVTDownloadListener extends AbstractVTDownload.IVTDownloadCallback {
}
