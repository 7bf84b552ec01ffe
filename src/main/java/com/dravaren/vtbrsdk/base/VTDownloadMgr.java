/*
 * Forwards every call to the one AbstractVTDownload given at construction. If that backend is
 * null, every operation does nothing and hasCurrentTask returns false. The private field has no
 * setter, so using a different download implementation means passing a different
 * AbstractVTDownload to the constructor.
 */
package com.dravaren.vtbrsdk.base;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

public class VTDownloadMgr {
    private AbstractVTDownload mAbstractVTDownload;
    private static final String TAG = VTDownloadMgr.class.getSimpleName();

    /**
     * VTDownloadMgr构造函数
     *
     * @param abstractVTDownload AbstractVTDownload
     */
    public VTDownloadMgr(AbstractVTDownload abstractVTDownload) {
        mAbstractVTDownload = abstractVTDownload;
    }

    /**
     * 开始下载
     *
     * @param url   资源的下载链接
     * @param taskId  用于区分不同的下载任务
     * @param dstPath 目标目录路径
     */
    @SuppressLint("DefaultLocale")
    public void startDownload(@NonNull String url, int tag, String dstPath, int taskId) {
        // Arguments go on in the order url, tag, dstPath, taskId, matching
        // AbstractVTDownload.startDownload.
        if (mAbstractVTDownload != null) {
            mAbstractVTDownload.startDownload(url, tag, dstPath, taskId);
        }
    }

    /**
     * 停止所有下载
     *
     * @param needReset 是否需要重置
     */
    public void stopDownloadAll(boolean needReset) {
        if (mAbstractVTDownload != null) {
            mAbstractVTDownload.stopDownloadAll(needReset);
        }
    }

    /**
     * 停止下载
     *
     * @param downloadId downloadId
     */
    public void stopDownload(int downloadId) {
        if (mAbstractVTDownload != null) {
            mAbstractVTDownload.stopDownload(downloadId);
        }
    }

    /**
     * 判断taskId是否还在执行中
     * @param taskId
     * @return true：执行中，false：未执行
     */
    public boolean hasCurrentTask(int taskId) {
        if (mAbstractVTDownload != null) {
            return mAbstractVTDownload.hasCurrentTask(taskId);
        }else {
            return false;
        }
    }

    /**
     * 断开Callback
     */
    public void onDetach() {
        // Only clears the backend's callback and does not call stopDownloadAll, so stopping work
        // needs a separate call.
        if (mAbstractVTDownload != null) {
            mAbstractVTDownload.onDetach();
        }
    }
}
