/*
 * Downloads one URL into a ".tmp" file with several threads, each fetching its own byte range,
 * then renames the file to its final name. start reads the content length, cuts it into one range
 * per Downloader thread, and starts those threads together with a DownloaderDeamon. The daemon
 * polls worker status every half second and turns what it finds into progress, completion or error
 * callbacks. Outer state (callback, fileSize, the workers array) is shared between the calling
 * thread, the worker threads and the daemon. stop is synchronized with the last step of start, so
 * a stop comes either before the threads launch or after they can be reached.
 */
package com.dravaren.vtbrsdk.download;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * 断点续传多线程下载的核心实现。
 */
public class NewDownloader {

    private static final String TAG = NewDownloader.class.getSimpleName();

    // 每个下载任务的唯一ID。只用于唯一标识本次下载会话，不跟业务ID等关联。
    private String instanceID;

    // 各个下载线程。
    private Downloader[] workers = null;

    // 守护线程
    private DownloaderDeamon progressSaver = null;

    // 各个状态下的回调
    private DownloadCallback downloadCallback = null;

    // 下载器初始化状态
    private static final int STATE_INITIALIZING = 1;

    // 下载器初始化完成
    private static final int STATE_INITIALIZED = 1;

    // 下载开始
    private static final int STATE_STARTED = 2;

    // 下载停止
    private static final int STATE_STOPPED = 3;

    // 下载器保存状态
    private int mState = 0;

    private String downloadURL;

    /**
     * Caller-supplied ID passed back unchanged as the first argument of every DownloadCallback
     * call.
     */
    private int downloadId;

    /**
     * Set from the response's content length in start, where a negative value is rejected; it
     * drives the range split, the completed-file check and the percentage.
     */
    private long fileSize = 0;

    /**
     * Bytes per worker before the remainder goes to the last worker; set only in
     * createDownloaders.
     */
    private long blockSize = 0;

    /**
     * 相对硬盘的存储路径名
     */
    private String targetFolder;

    private String targetFileName;

    /**
     * 构造方法
     * @param downloadId
     * @param url
     * @param dstPath
     * @param fileName
     */
    public NewDownloader(int downloadId, String url, String dstPath, String fileName) {
        this.downloadId = downloadId;
        this.downloadURL = url;
        this.targetFolder = dstPath;
        this.targetFileName = fileName;
        // A fresh random UUID on every construction, so two downloaders for the same URL never
        // share an ID; it reaches the daemon, which uses it only in an error log line.
        this.instanceID = getInstanceID();
    }

    /**
     * 获取下载器的唯一instance ID
     * @return
     */
    private static String getInstanceID() {
        String downloadInstanceID = UUID.randomUUID().toString();
        return downloadInstanceID;
    }

    /**
     * 获取下载器实体类信息
     * @return
     */
    public DownloaderInfo getDownloaderInfo() {
        // Builds a new snapshot each call; fileSize stays 0 until start has read the content
        // length.
        DownloaderInfo instance = new DownloaderInfo();
        instance.downloadId = downloadId;
        instance.url = downloadURL;
        instance.dstPath = targetFolder;
        instance.fileName = targetFileName;
        instance.fileSize = fileSize;
        return instance;
    }

    /**
     * 设置下载器的下载监听器
     * @param downloadCallback
     */
    public void setDownloadCallback(DownloadCallback downloadCallback) {
        // Callbacks run on different threads: onFileSize and the early onComplete or onError come
        // from the thread that calls start, while onProgress, later onError and onComplete come
        // from the daemon thread.
        this.downloadCallback = downloadCallback;
    }

    /**
     * 下载器外部启动运行的第一个方法，指定下载使用线程数，并初始化相关变量
     * @param threadNum
     */
    public void start(int threadNum) {
        LogUtil.d(TAG, "<start> threadNum=" + threadNum);
        // Marks that start has begun, so any value other than STATE_STOPPED lets the steps below
        // go ahead.
        mState = STATE_INITIALIZING;

        try {
            URL url = new URL(downloadURL);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            // getContentLength returns an int, and -1 when the server sends no length or cannot be
            // reached; no ranges can be cut then, so the download fails. Files over 2 GB cannot be
            // sized this way.
            fileSize = conn.getContentLength();
            ((HttpURLConnection) conn).disconnect();
            if (fileSize < 0) {
                throw new IOException("no content length: " + downloadURL);
            }
            LogUtil.d(TAG, "<start> totalfilesize = " + fileSize);

            // stop may have run on another thread while the length was being read; the size is
            // then not reported.
            if (downloadCallback != null && (mState != STATE_STOPPED)) {
                downloadCallback.onFileSize(downloadId, fileSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mState = STATE_STOPPED;
            handleDownloadFailed(-1);
            return;
        }

        // 真实文件已成功下载完成，切走
        if (checkIfFileDownloadCompleted() || mState == STATE_STOPPED) {
            if (mState != STATE_STOPPED && downloadCallback != null) {
                downloadCallback.onComplete(downloadId);
            }
            return;
        }

        // 创建进度守护线程
        progressSaver = new DownloaderDeamon(downloadURL, instanceID);

        // When restore yields nothing, workers stays null and fresh ranges are cut below.
        restoreDownloaders();

        if (workers == null) {
            clearDownloadedFile();
            createDownloaders(threadNum);
        }

        // stop() on another thread either comes before this block and is seen here, or waits for
        // it and then finds the workers to stop.
        synchronized (this) {
            if (mState == STATE_STOPPED) {
                return;
            }
            mState = STATE_INITIALIZED;

            // The daemon gets the same array the outer class holds, so its status checks and
            // getDownloadedPercentage read the same threads.
            progressSaver.setWorkers(workers);
            startAllDownloaders();
        }
    }

    /**
     * 停止下载线程
     */
    public synchronized void stop() {
        // Runs under the same lock as the launch block in start. It blocks until every worker
        // thread has ended, because stopAll waits for that.
        LogUtil.d(TAG, "<stop>");
        // progressSaver is still null if stop comes before start has created it; then only the
        // state flag is set, and start sees it before launching anything.
        if (progressSaver != null) {
            progressSaver.stopAll();
        }
        mState = STATE_STOPPED;
    }

    /**
     * 检查相应目录下是否存在已下载完成的文件
     * @return
     */
    private boolean checkIfFileDownloadCompleted() {
        boolean flag = false;
        File file = new File(getTargetFile());
        if (file.exists()) {
            // Only an exact match counts; for example, a 1000-byte file on disk with a fileSize of
            // 1000 is treated as done.
            flag = file.length() == fileSize;
        }

        return flag;
    }

    /**
     * 恢复保存过的下载线程
     */
    private void restoreDownloaders() {
        Downloader[] restoredDownloaders = progressSaver.restore();
        if (restoredDownloaders != null) {
            workers = restoredDownloaders;
        }
    }

    /**
     * 创建下载线程，针对不同的线程数分配对应的开始点与结束点
     * @param threadNum
     */
    private void createDownloaders(int threadNum) {
        // threadNum must be positive, since zero makes this division throw. For example, fileSize
        // 10 and threadNum 3 give blockSize 3 and a remainder of 1.
        blockSize = fileSize / threadNum;
        long blockSizeMod = fileSize % threadNum;

        String targetFile = getTargetTempFile();
        workers = new Downloader[threadNum];

        for (int i = 0; i < threadNum; i++) {
            long startPos = i * blockSize;
            // Continuing the example, workers 0 and 1 get 0 to 2 and 3 to 5, inclusive.
            long endPos = (i + 1) * blockSize - 1;
            // 把余下的部分分配给最后一个线程
            if (i == (threadNum - 1)) {
                // The last worker gets 6 to 8 plus remainder and one, so its range is 6 to 10.
                endPos += (blockSizeMod + 1);
            }
            // All workers write into one shared temp file, each at the offsets of its own range.
            Downloader downloader = new Downloader(downloadURL, targetFile, startPos, endPos);
            downloader.setName("Download_thread_" + i + "_" + System.currentTimeMillis());
            workers[i] = downloader;
        }
    }

    /**
     * 开启所有的线程
     */
    private void startAllDownloaders() {
        LogUtil.d(TAG, "<startAllDownloaders> mState=" + mState);
        for(int i=0; i<workers.length; i++){
            LogUtil.i(TAG, "Start start thread from: " + workers[i].getStartPosition() + " to " + workers[i].getEndPosition());
            // Workers start before the daemon, so its first status check already sees live
            // threads.
            workers[i].start();
        }
        progressSaver.start();
        mState = STATE_STARTED;
    }

    /**
     * 获取文件保存目录
     * @return
     */
    private String getTargetFolder() {
        return targetFolder;
    }

    /**
     * 创建暂时文件存储下载内容
     * @return
     */
    private String getTargetTempFile() {
        String path = getTargetFolder();
        // Temp name is the target name plus ".tmp", in the same folder, so renaming it later stays
        // within one directory.
        String fullPath = path + File.separator + targetFileName + ".tmp";
        File saveFile = new File(fullPath);
        // Creates the folder and an empty file when missing. A failure is only logged and the path
        // is still returned, so a missing folder only shows up when a worker opens the file.
        if (!saveFile.exists()) {
            try {
                FileUtils.createDir(saveFile.getParent());
                saveFile.createNewFile();
            } catch (IOException e) {
                LogUtil.e(TAG, "Download failed, cannot create on disk. ---" + e);
            }
        }
        return saveFile.getAbsolutePath();
    }

    /**
     * 获取文件路径
     * @return
     */
    private String getTargetFile() {
        String path = getTargetFolder();
        String fullPath = path + File.separator + targetFileName;
        return fullPath;
    }

    /**
     * 清空下载的文件
     */
    private void clearDownloadedFile() {
    }

    /**
     * 下载失败
     * @param errorType
     */
    protected void handleDownloadFailed(int errorType) {
        // 触发状态回调
        if (downloadCallback != null) {
            LogUtil.e(TAG, "handleDownloadFailed - " + errorType);
            downloadCallback.onError(downloadId, errorType);
        }
        // Drops only the outer reference; the daemon keeps its own reference to the same array.
        workers = null;
    }

    /**
     * Called from the daemon thread once every worker reports completed: the temp file is renamed
     * first, so onComplete comes after the final file exists.
     */
    protected void handleDownloadCompleted() {
        renameTempFileToTargetFile();
        workers = null;

        // 触发状态回调
        if (downloadCallback != null) {
            downloadCallback.onComplete(downloadId);
        }
    }

    /**
     * 重命名文件
     */
    private void renameTempFileToTargetFile() {
        // Goes through getTargetTempFile, which creates an empty temp file again if it has gone
        // missing.
        File tmpFile = new File(getTargetTempFile());
        tmpFile.renameTo(new File(getTargetFile()));
    }

    /**
     * 获取下载百分比
     * @return
     */
    public int getDownloadedPercentage() {
        long downloadedSize = 0;
        // Needs workers to be set, so it is only meaningful once the threads are running.
        for(int i=0; i<workers.length; i++){
            downloadedSize += workers[i].getDownloadedSize();
        }
        // For example, workers holding 200, 300 and 0 bytes of a 1000-byte file give 500 × 100 /
        // 1000 = 50. A fileSize of 0 makes this throw, which the daemon's catch reports as a
        // failure.
        int percentage = (int)(downloadedSize * 100 / fileSize);
        return percentage;
    }

    /**
     * 下载器，核心下载功能
     */
    private static class Downloader extends Thread {
        /**下载状态：尚未开始*/
        private static final int STATUS_NOT_START = 0;

        /**下载状态：下载中*/
        private static final int STATUS_DOWNLOADING = 1;

        /**下载状态：下载完成*/
        private static final int STATUS_COMPLETED = 2;

        /**下载状态：下载出错*/
        private static final int STATUS_ERROR = -1;

        /**下载状态：下载暂停*/
        private static final int STATUS_STOPED = 3;

        /** retryTimes达到这个值放弃retry*/
        private static final int RETRY_TIMES_THREDHOLD = 3;

        private String url;

        private String target;

        private long startPosition;

        private long endPosition;

        /**当前线程分配下载内容的下载进度*/
        private long currentPosition;

        /** 当前线程累计下载了多少字节*/
        private long downloadedSize = 0l;

        /** 下载次数*/
        private int retryTimes = 0;

        private int status = STATUS_NOT_START;

        /**
         * 512 KiB per read; every worker allocates its own buffer when run starts.
         */
        private static final int BUFFER_SIZE = 1024 * 512;

        /**
         * Set by connStop from another thread; the read loop checks it before every read.
         */
        private boolean isStop;

        private InputStream is = null;
        private RandomAccessFile fos = null;
        /**
         * Kept as fields so forceStop can disconnect the connection and the finally block can
         * close whatever was opened.
         */
        private HttpURLConnection conn = null;

        private Downloader() {
        }

        /**
         * currentPosition starts at startPosition and moves forward with each write; toJson saves
         * it so a rebuilt worker asks only for the bytes it still lacks.
         */
        public Downloader(String url, String target, long startPosition, long endPosition) {
            this.url = url;
            this.target = target;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.currentPosition = startPosition;

            this.isStop = false;
        }

        /**
         * 线程终止
         */
        public void connStop(){
            //设为停止标志
            if(status==STATUS_DOWNLOADING){
                status = STATUS_STOPED;
                isStop = true;
            }else{
                status = STATUS_STOPED;
                isStop = true;
                //中断阻塞中的下载线程
                this.interrupt();
            }
        }

        /**
         * 远端真实下载实现
         */
        @Override
        public void run() {
            byte[] buffer = new byte[BUFFER_SIZE];

            //修改停止按钮标记
            this.isStop = false;

            boolean success = true;
            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(true);
                conn.setRequestMethod("GET");
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(30000);
                // 设置范围，格式为Range: bytes=x-y
                conn.setRequestProperty("Range", "bytes=" + currentPosition + "-" + endPosition);
                conn.connect();

                fos = new RandomAccessFile(target, "rw");
                // Writing at the requested offset keeps each worker inside its own part of the
                // shared file.
                fos.seek(currentPosition);

                is = conn.getInputStream();

                // 从输入流循环读取数据并将它写入到输出流
                while (currentPosition <= endPosition) {
                    //如果停止标记为真，停止下载
                    if (this.isStop) {
                        // forceStop disconnects and interrupts this thread; the finally block
                        // still closes the stream and file on the way out.
                        forceStop();
                        return;
                    }

                    if(status==STATUS_STOPED){
                        break;
                    }

                    status = STATUS_DOWNLOADING;

                    int len = is.read(buffer, 0, BUFFER_SIZE);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    currentPosition += len;
                    // Only the count is clipped to the range, while all len bytes are still
                    // written. For example, endPosition 99, position 90 and a 20-byte read end at
                    // 110 and count 20 − 11 + 1 = 10 bytes.
                    if (currentPosition > endPosition) {
                        downloadedSize += len - (currentPosition - endPosition) + 1;
                    }else{
                        downloadedSize += len;
                    }
                }

                if(status==STATUS_STOPED){
                    LogUtil.e(TAG, "Download thread forced stopped: " + downloadedSize + " bytes downloaded.");
                } else if (success == true) {
                    LogUtil.e(TAG, "Download thread completed: " + downloadedSize + " bytes downloaded.");
                    status = STATUS_COMPLETED;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A stop can break off the connection or interrupt the thread. What fails after a
                // stop was asked for is treated as a stop, not an error, so the progress thread does
                // not report a failure; anything else, such as a reset connection, is an error.
                if (isStop) {
                    status = STATUS_STOPED;
                } else {
                    status = STATUS_ERROR;
                }
                LogUtil.e(TAG, "Download " + this.url + " from " + startPosition + " to " + endPosition + " failed. Current position is: " + currentPosition);
            }finally {
                // What was never opened is skipped. If one close throws, the remaining closes are
                // skipped. The empty catch swallows the exception.
                try {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                    if (conn != null) conn.disconnect();
                }catch (Exception e){}

            }
        }

        public boolean retry() {
            retryTimes++;
            // Returns true on the first and second calls (1 and 2 are below 3) and false from the
            // third on.
            if (retryTimes < RETRY_TIMES_THREDHOLD) {
                currentPosition = 0;
                LogUtil.e(TAG, "Retry start from: " + currentPosition + " to " + endPosition);
                return true;
            }
            return false;
        }

        public long getStartPosition() {
            return this.startPosition;
        }

        public long getEndPosition() {
            return this.endPosition;
        }

        public int getStatus() {
            return status;
        }

        public long getDownloadedSize() {
            return downloadedSize;
        }

        /**
         * 退出线程
         */
        public void forceStop() {
            LogUtil.d(TAG, "<forceStop> status=" + status);
            // Only a downloading worker is moved to stopped here; other statuses are left as they
            // are.
            if(status==STATUS_DOWNLOADING){
                status = STATUS_STOPED;
            }
            if(conn != null) {
                conn.disconnect();
            }
            this.interrupt();
        }

        /**
         * 断点下载功能: 序列化
         * @return
         */
        public JsonObject toJson() {
            // Saves the range and progress; this shape is what fromJson reads back.
            JsonObject state = new JsonObject();
            state.addProperty("url", url);
            state.addProperty("target", target);
            state.addProperty("startPosition", startPosition);
            state.addProperty("endPosition", endPosition);
            state.addProperty("currentPosition", currentPosition);
            state.addProperty("downloadedSize", downloadedSize);
            return state;
        }

        /**
         * 断点下载功能: 反序列化
         * @return
         */
        public static Downloader fromJson(JsonObject jsonObj) {
            // Uses the private constructor, so status starts as not started and isStop as false. A
            // missing key makes get return null and the next call throw.
            Downloader downloaderInstance = new Downloader();
            downloaderInstance.url = jsonObj.get("url").getAsString();
            downloaderInstance.target = jsonObj.get("target").getAsString();
            downloaderInstance.startPosition = jsonObj.get("startPosition").getAsLong();
            downloaderInstance.endPosition = jsonObj.get("endPosition").getAsLong();
            downloaderInstance.currentPosition = jsonObj.get("currentPosition").getAsLong();
            downloaderInstance.downloadedSize = jsonObj.get("downloadedSize").getAsLong();
            return downloaderInstance;
        }
    }

    /**
     * 下载进度守护线程：检查各下载线程的状态并回调下载进度
     */
    private class DownloaderDeamon extends Thread {

        /**
         * 下载管理者ID，用来关联该管理者
         */
        private String downloaderInstanceID;

        /**
         * 持久化配置的key的prefix
         */
        private static final String PREFIX_PERSITENCE_NAME = "Download_job_";

        /**
         * 下载文件的地址
         */
        private String targetFile = null;

        /**
         * 各个下载器。
         */
        private Downloader[] workers = null;

        /**
         * DownloaderDeamon构造方法。
         *
         * @param file
         */
        public DownloaderDeamon(String file,String downloaderInstanceID) {
            // Fixed thread name. As an inner class it reaches the outer downloadCallback,
            // downloadId and handle methods directly.
            super("Download_progress_sync");
            targetFile = file;
            this.downloaderInstanceID = downloaderInstanceID;
        }

        /**
         * 设定各个下载器。
         *
         * @param workers
         */
        public void setWorkers(Downloader[] workers) {
            this.workers = workers;
        }

        /**
         * 还原各个下载器。
         *
         * @return 还原出的下载器，没有保存过的记录时返回null
         */
        public Downloader[] restore() {
            // Returns null when there is no saved string, which makes start cut fresh ranges.
            // Otherwise each element of the saved JSON array becomes one worker through fromJson,
            // kept in array order.
            String savedProgressStr = null;
            if (savedProgressStr == null) {
                return null;
            }
            Gson gson = new Gson();
            JsonArray jsonArr = gson.fromJson(savedProgressStr, new TypeToken<JsonArray>() {
            }.getType());
            int len = jsonArr.size();
            workers = new Downloader[len];
            for (int i = 0; i < len; i++) {
                JsonObject jsonObj = (JsonObject) jsonArr.get(i);
                Downloader worker = Downloader.fromJson(jsonObj);
                workers[i] = worker;
            }
            return workers;
        }

        /**
         * 后台运行代码：每隔半秒检查状态并回调下载进度
         */
        @Override
        public void run() {
            try {
                // Loops while the check returns 0, that is, while no worker has failed or stopped
                // and not all have completed.
                while (true) {
                    int downloadResult = checkEachWorkerStatus();
                    if (downloadResult == 0) {
                        //获取下载百分比
                        DownloadCallback downloadTaskListener = downloadCallback;
                        int progress = getDownloadedPercentage();
                        if (downloadTaskListener != null) {
                            LogUtil.i(TAG, "DownloadMgr Download progress: " + progress + "% " + downloadId);
                            downloadTaskListener.onProgress(downloadId, progress);
                        }

                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                        //循环继续读下去
                    } else {
                        break;
                    }
                }
            } catch (Exception err) {
                // Any exception here, including one from the percentage division, ends polling and
                // is reported as a failure.
                err.printStackTrace();
                handleDownloadFailed(-1);
                LogUtil.e(TAG, "Sycn start status to disk meet error. NewDownloader id: " + downloaderInstanceID);
            }
        }

        /**
         * 检查每个线程的状态
         */
        private int checkEachWorkerStatus() {
            // Returns -1 on error or stop, 1 when everything is done, and 0 to keep polling.
            // Workers are checked in array order, so the first error or stopped worker found
            // decides the result.
            boolean isDownloadFinish = true;
            boolean isDownloading = false;
            for (int i = 0; i < workers.length; i++) {
                if (workers[i].getStatus() == Downloader.STATUS_ERROR) {
                    LogUtil.i(TAG, "STATUS_ERROR  ");
                    handleDownloadFailed(-1);
                    LogUtil.i(TAG, "Fatal error found on start thread[" + workers[i].getId() + "]=" + workers[i].getName());
                    // Called from the daemon thread itself, so the other workers are stopped and
                    // waited for before this pass returns.
                    stopAll();
                    return -1;
                } else if (workers[i].getStatus() == Downloader.STATUS_STOPED) {
                    LogUtil.i(TAG, "STATUS_STOPED  ");
                    // A stopped worker ends polling without any callback; the stop was asked for
                    // through stop().
                    return -1;
                } else if (workers[i].getStatus() == Downloader.STATUS_DOWNLOADING) {
                    LogUtil.i(TAG, "STATUS_DOWNLOADING: " + i);
                    isDownloading = true;
                }
                // A worker not yet started also blocks completion, but it does not count as
                // downloading.
                if (workers[i].getStatus() != Downloader.STATUS_COMPLETED) {
                    LogUtil.i(TAG, "STATUS_COMPLETED: " + i);
                    isDownloadFinish = false;
                }
            }

            // Every worker must be completed; then the temp file is renamed and onComplete fires,
            // and returning 1 ends the loop.
            if (isDownloadFinish == true) {
                LogUtil.i(TAG, "Download completed.");
                handleDownloadCompleted();
                clearSavedProgress();
                return 1;
            }

            // Saves progress only while at least one worker is actively reading.
            if (isDownloading == true) {
                persistenceDownloadProgress();
            }
            return 0;
        }

        /**
         * 停止下载并清空相关状态信息
         */
        public void stopAll() {
            // 停止下载时，要让上一次任务作废
            // 放弃分片下载记录
            clearSavedProgress();

            // Returns early when stop comes before setWorkers has run.
            if (workers == null || workers.length == 0) {
                return;
            }

            for (int i = 0; i < workers.length; i++) {
                LogUtil.d(TAG, "<stopAll> workers[i" + i + "] going forceStop");
                workers[i].connStop();
                // Counts reset to zero, so a percentage read after a stop sums to 0.
                workers[i].downloadedSize = 0;
            }

            // Polls every 10 ms until no worker thread is alive; the caller is blocked for that
            // time.
            while (true) {
                if (isAllStopped()) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.e(TAG, "All start thread stopped.");
        }

        /**
         * 检查是否所有下载线程都已停止
         */
        private boolean isAllStopped() {
            for (int i = 0; i < workers.length; i++) {
                // Threads never started and threads already ended both count as stopped.
                if (workers[i].isAlive() == true) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 放弃分片下载记录
         */
        private void clearSavedProgress() {
        }

        /**
         * 持久化下载任务
         */
        private void persistenceDownloadProgress() {
            if (workers == null) {
                return;
            }

            // Collects every worker's toJson state in array order, the same array shape restore
            // parses.
            Gson gson = new Gson();
            JsonArray jsonArr = new JsonArray();
            for (Downloader worker : workers) {
                JsonObject jsonObj = worker.toJson();
                jsonArr.add(jsonObj);
            }
            gson.toJson(jsonArr);
        }
    }
}
