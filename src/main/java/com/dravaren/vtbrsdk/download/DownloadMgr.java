/*
 * Runs download tasks keyed by a caller-chosen task id, with one NewDownloader per url, each
 * started on its own thread. A start clears stale files for the task, reports onStart, stops and
 * forgets every running task, then registers the new downloaders in mDownloaderList. The
 * downloaders report back through the DownloadCallback methods here, which forward to the listener
 * with the tag of the latest start. A firmware task is then unzipped into the app files directory
 * before its entry is removed. mDownloadThreadNum is both the retry budget for repeated starts of
 * one id and the value handed to each downloader.
 */
package com.dravaren.vtbrsdk.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.utils.LogUtil;
import com.dravaren.vtbrsdk.utils.PathUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class DownloadMgr implements DownloadCallback{
    private static final String TAG = DownloadMgr.class.getSimpleName();
    /**
     * Task id to its downloaders; an entry leaves on completion, on error or when all tasks are
     * stopped.
     */
    public Map<Integer, List<NewDownloader>> mDownloaderList;
    private IVTDownloadListener downloadListener;

    /**
     * mContext.get() returns null once the Context is collected, and that null is what PathUtil
     * then receives.
     */
    private WeakReference<Context> mContext;

    private static final String TAG_APK_SUFFIX = "update.apk";
    private static final String TAG_FW_SUFFIX = ".zip";
    private static final String TAG_FW_TMP_SUFFIX = ".tmp";

    public static final int TAG_APK = 1;
    public static final int TAG_FW = 2;
    public static final int TAG_STORY = 3;
    public static final int TAG_KNOWLEDGE = 4;

    /**
     * Set by each start and read by every callback, so a late callback from an earlier task is
     * reported with the latest tag.
     */
    private int mTag;
    /**
     * Id of the last started task; the next start deletes its "<id>.zip.tmp", and unzipFW places
     * the unzip flag in its book directory.
     */
    private int mCurrentDownloadTaskId;
    private int mPreviousTaskId;
    private int mDownloadThreadNum;

    public static final int DEFAULT_DOWNLOAD_THREAD_NUM = 5;

    private CountDownLatch latch;

    /**
     * mPreviousTaskId starts at 0, so a first start with task id 0 already counts as a retry and
     * runs with a budget of 4.
     */
    public DownloadMgr(Context context, IVTDownloadListener downloadCallback) {
        this.downloadListener = downloadCallback;
        this.mContext = new WeakReference<Context>(context);
        this.mTag = 0;
        this.mPreviousTaskId = 0;
        this.mCurrentDownloadTaskId = 0;
        this.mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
        mDownloaderList = new ConcurrentHashMap<>();
    }

    @SuppressLint("DefaultLocale")
    public synchronized void startDownload(@NonNull final String url, final int tag, String dstPath, int taskId) {
        LogUtil.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]", url, tag, dstPath, taskId));
        startDownload(new String[] {url}, tag, dstPath, taskId);
    }

    @SuppressLint("DefaultLocale")
    public synchronized void startDownload(@NonNull String[] urls, final int tag, String dstPath, int taskId) {
        LogUtil.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]", Arrays.toString(urls), tag, dstPath, taskId));

        // An empty array returns before the retry accounting, so it uses none of the budget.
        if(urls.length == 0) {
            LogUtil.e(TAG, "<startDownload> urls is empty");
            return;
        }

        final int curTaskId = taskId;
        // Starting the same task id again counts as a retry and costs one from the budget; with
        // the default of 5, the sixth consecutive start of the same id reaches 0 and is refused.
        if(mPreviousTaskId == curTaskId) {
            mDownloadThreadNum--;
            LogUtil.w(TAG, "<startDownload> it's a retry task, mDownloadThreadNum=" + mDownloadThreadNum);
        }else {
            mPreviousTaskId = curTaskId;
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            LogUtil.w(TAG, "<startDownload> it's a new task, mDownloadThreadNum=" + mDownloadThreadNum);
        }

        if(mDownloadThreadNum <= 0) {
            LogUtil.e(TAG, "<startDownload> task="+ curTaskId +"has retry max times");
            return;
        }
        // Only regular files directly in dstPath are removed; subdirectories stay.
        if(tag == TAG_APK) {
            clearDir(dstPath);
        }
        // Runs for every tag. Example: with current task 7 and a new task 9, this removes "9.zip"
        // and then "7.zip.tmp".
        deleteFile(new File(dstPath, taskId + TAG_FW_SUFFIX));
        deleteFile(new File(dstPath, mCurrentDownloadTaskId + TAG_FW_SUFFIX + TAG_FW_TMP_SUFFIX));

        mCurrentDownloadTaskId = taskId;
        // Must be set before generateDownloader, which picks the file name from mTag.
        this.mTag = tag;


        String fileDirPath = PathUtil.getBookFilesPath(mContext.get(), taskId);
        // A null path skips the reset; otherwise the task's book directory is emptied and
        // recreated.
        if (fileDirPath != null) {
            LogUtil.e(TAG, "<startDownload> deleteDir" + fileDirPath);
            FileUtils.deleteDir(new File(fileDirPath));
            FileUtils.createDir(fileDirPath);
        }

        if(downloadListener != null) downloadListener.onStart(curTaskId, this.mTag);

        // Clears the whole map, so it must run before the new list is put; otherwise a restart of
        // the same id would lose its own entry.
        stopDownloadAll();

        List<NewDownloader> downloaders = new ArrayList<>();
        mDownloaderList.put(curTaskId, downloaders);
        for(String url : urls) {
            final NewDownloader downloader = generateDownloader(curTaskId, url, dstPath);
            // Keyed by task id; every downloader of the task is kept there, so a stop reaches all.
            downloaders.add(downloader);

            new Thread(() -> {
                // The field is read when the thread runs. For a new task it is 5, and for the
                // second retry of the same id it is 3.
                downloader.start(mDownloadThreadNum);
            }).start();
        }
    }

    public boolean hasCurrentTask(int taskId) {
        LogUtil.d(TAG, "check=" + mDownloaderList.containsKey(taskId));
        // True from start until completion, error or stop-all; a single stopDownload leaves the
        // entry in place.
        return mDownloaderList.containsKey(taskId);
    }

    public synchronized void stopDownload(int downloadId) {
        // Stops the downloaders but keeps the entry, so hasCurrentTask still reports the task.
        List<NewDownloader> downloaders = mDownloaderList.get(downloadId);
        if(downloaders != null) {
            for(NewDownloader downloader : downloaders) {
                downloader.stop();
            }
        }
    }

    /**
     * Not synchronized itself; both callers hold the lock, and stopDownload re-enters it.
     */
    private void stopDownloadAll() {
        LogUtil.d(TAG, "<stopDownloadAll-start size=" + mDownloaderList.size() + ", list=" + mDownloaderList);
        for(Integer key : mDownloaderList.keySet()) {
            LogUtil.d(TAG, "<stopDownloadAll> id=" + key + " going stop");
            stopDownload(key);
        }

        LogUtil.e(TAG, "stopDownloadAll");
        mDownloaderList.clear();
    }

    /**
     * With needReset the next start of any id counts as new, except id 0, which matches the reset
     * mPreviousTaskId and counts as a retry.
     */
    public synchronized void stopDownloadAll(boolean needReset) {
        if(needReset) {
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            mPreviousTaskId = 0;
        }
        stopDownloadAll();
        LogUtil.d(TAG, "needReset=" + needReset + ", mDownloadThreadNum=" + mDownloadThreadNum);
    }

    public static void clearDir(String dstPath) {
        if(dstPath == null) {
            return;
        }
        File dir = new File(dstPath);
        if(!dir.exists() || !dir.isDirectory()) return;

        File[] items = dir.listFiles();
        for(int i = 0; i < items.length; i++) {
            deleteFile(items[i]);
        }
    }

    /**
     * Missing paths, directories and null do nothing. A file is renamed to its path with the
     * current milliseconds appended and then deleted; a failed rename or delete is not reported.
     */
    public static void deleteFile(File file) {
        if(file == null) return;

        if(!file.exists()) {
            return;
        }

        if(!file.isFile()) {
            return;
        }

        // rename first, then delete the renamed file
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        to.delete();
    }

    @Override
    public void onProgress(int downloadId, int progress) {
        LogUtil.d(TAG, "<onProgress> [downloadId=" + downloadId + " progress="+progress+"]");
        // Forwarded with mTag, the tag of the latest start.
        if(downloadListener != null) downloadListener.onProgress(downloadId, progress, mTag);
    }

    @Override
    public void onComplete(int downloadId) {
        LogUtil.d(TAG, "<onComplete> [downloadId=" +downloadId+ "]");

        // A task that was stopped (each start stops the running ones) or that ended through another
        // of its urls is no longer in the map; its late completion is dropped.
        List<NewDownloader> downloaders = mDownloaderList.get(downloadId);
        if(downloaders == null) {
            return;
        }
        // The downloaders of a task all write the same file, so the first one's info names it.
        DownloaderInfo info = downloaders.get(0).getDownloaderInfo();
        if(downloadListener != null) downloadListener.onComplete(downloadId, info, mTag);

        // Success restores the budget but keeps mPreviousTaskId, so starting the same id again
        // runs with 4.
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;

        //apk不用进行解压
        if(mTag == TAG_FW) {
            unzipFW(info, downloadId);
        }else {
            mDownloaderList.remove(downloadId);
        }
    }

    @Override
    public void onError(int downloadId, int type) {
        // Stays null when the task is no longer registered; the listener is still told of the
        // error.
        DownloaderInfo info = null;
        List<NewDownloader> downloaders = mDownloaderList.get(downloadId);
        if(downloaders != null) {
            info = downloaders.get(0).getDownloaderInfo();
        }
        LogUtil.e(TAG, "<onError> [index=" + downloadId + "]");
        if(downloadListener != null) downloadListener.onError(downloadId, type, info, mTag);
        mDownloaderList.remove(downloadId);
    }

    @Override
    public void onFileSize(int downloadId, long fileSize) {
        // Passed straight through with the current tag; nothing is stored.
        if(downloadListener != null) downloadListener.onFileSize(downloadId, fileSize, mTag);
    }

    /**
     * index is the task id. Firmware gets "<id>.zip" (id 12 gives "12.zip"), an APK gets
     * "update.apk", and every other tag gets an empty name.
     */
    private NewDownloader generateDownloader(int index, String url, String dstPath) {
        String fileName = "";
        if(mTag == TAG_FW) {
            fileName = index + TAG_FW_SUFFIX;
        }else if(mTag == TAG_APK) {
            fileName = TAG_APK_SUFFIX;
            LogUtil.e(TAG, "");
        }

        NewDownloader downloader = new NewDownloader(index, url, dstPath, fileName);
        downloader.setDownloadCallback(this);
        return downloader;
    }

    /**
     * Reports onUnzipStart, extracts into the app files directory, deletes the archive and writes
     * the unzip flag. Any exception deletes the archive and reports onUnzipError with the path and
     * message; both paths end by removing the entry.
     */
    private void unzipFW(final DownloaderInfo info, int downloadId) {
        if (downloadListener != null) {
            downloadListener.onUnzipStart(downloadId, info, mTag);
        }
        String srcZipPath = info.dstPath + File.separator + info.fileName;
        LogUtil.d(TAG, "<unzipFW> start unzipMultiThread: " + srcZipPath);
        try {
            ZipUtils zipUtils = new ZipUtils();
            // The progress callback only logs.
            zipUtils.unzipMultiThread(srcZipPath, PathUtil.getAppFilesDirPath(mContext.get()), (progress) -> {
                LogUtil.e(TAG, "<unzipMultiThread> 解压进度 = " + progress);
            });
            LogUtil.d(TAG, "<unzipFW> unzipMultiThread complete: " + srcZipPath);
            deleteFile(new File(srcZipPath));
            // The flag goes under mCurrentDownloadTaskId, the last started task, not downloadId.
            String flagPath =  PathUtil.getBookFilesPath(mContext.get(), mCurrentDownloadTaskId);
            if (flagPath != null) {
                File unzipFlag = new File(flagPath, PathUtil.FILE_NAME_UNZIP_FLAG);
                // If the flag file already exists, createNewFile leaves it and does not throw.
                unzipFlag.createNewFile();
            }

            if (downloadListener != null) {
                downloadListener.onUnzipComplete(downloadId, info, mTag);
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "<unzipFW> unzipMultiThread error: " + srcZipPath);
            LogUtil.e(TAG, "<unzipFW> exception: " + e.getMessage());
            // The archive is deleted on failure as well, so another attempt must download it
            // again.
            deleteFile(new File(srcZipPath));
            String errMsg = "[" + srcZipPath + "] unzipMultiThread exception: " + e.getMessage();
            if (downloadListener != null) {
                downloadListener.onUnzipError(downloadId, errMsg, info, mTag);
            }
        }
        mDownloaderList.remove(downloadId);
    }
}
