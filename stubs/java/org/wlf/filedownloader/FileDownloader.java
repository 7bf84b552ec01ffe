/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader): a static facade that really
 * downloads over HttpURLConnection. It keeps one in-memory record per URL; a download writes
 * "<saveDir>/<fileName>.temp", resumes it with a Range header when started again, and renames it
 * to "<saveDir>/<fileName>" when complete. Status changes reach every registered listener on the
 * main thread.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.DownloadFileInfo.Status;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener.DetectBigUrlFileFailReason;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {

    private static final int PROGRESS_STEP = 64 * 1024;
    private static final Map<String, DownloadFileInfo> RECORDS = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static FileDownloadConfiguration sConfig;
    private static ExecutorService sPool;
    private static Handler sMainHandler;

    /** One status change, given to each listener in turn. */
    private interface Event {
        void deliver(OnFileDownloadStatusListener listener);
    }

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (sPool != null) {
            sPool.shutdown();
        }
        sConfig = configuration;
        sPool = Executors.newFixedThreadPool(configuration.downloadTaskSize);
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.addIfAbsent(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.remove(listener);
    }

    /** The record whose temp file is at tempPath, or null. */
    public static DownloadFileInfo getDownloadFileByTempPath(String tempPath) {
        File wanted = new File(tempPath);
        for (DownloadFileInfo info : RECORDS.values()) {
            if (info.tempFile().equals(wanted)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Tells whether url already has a record; if not, asks the server (HEAD) for the size and
     * names the file after the last segment of the URL path, to be saved in the configured folder.
     */
    public static void detect(String url, OnDetectBigUrlFileListener listener) {
        if (RECORDS.containsKey(url)) {
            sMainHandler.post(() -> listener.onDetectUrlFileExist(url));
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = open(url);
                String path = connection.getURL().getPath();
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                long size = connection.getContentLength();
                connection.disconnect();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                sMainHandler.post(() -> listener.onDetectNewDownloadFile(url, fileName, sConfig.fileDownloadDir, size));
            } catch (IOException | RuntimeException e) {
                sMainHandler.post(() -> listener.onDetectUrlFileFailed(url, new DetectBigUrlFileFailReason(failType(e))));
            }
        }).start();
    }

    /** Creates the record for url, unless it has one already, and starts it. */
    public static synchronized void createAndStart(String url, String saveDir, String fileName) {
        if (!RECORDS.containsKey(url)) {
            DownloadFileInfo info = new DownloadFileInfo(url, saveDir, fileName);
            // A leftover temp file may belong to an older download, so a new record starts from 0.
            info.tempFile().delete();
            RECORDS.put(url, info);
        }
        start(url);
    }

    /** Queues the record of url, unless it is queued or running already. */
    public static synchronized void start(String url) {
        DownloadFileInfo info = RECORDS.get(url);
        if (info == null || info.isActive()) {
            return;
        }
        int run = ++info.run;
        report(info, run, Status.WAITING, listener -> listener.onFileDownloadStatusWaiting(info));
        sPool.execute(() -> download(info, run));
    }

    public static synchronized void pauseAll() {
        for (DownloadFileInfo info : RECORDS.values()) {
            if (info.isActive()) {
                info.run++;
                info.status = Status.PAUSED;
                post(listener -> listener.onFileDownloadStatusPaused(info));
            }
        }
    }

    /** Stops and forgets the record of url; with deleteDownloadedFile also deletes its files. */
    public static synchronized void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = RECORDS.remove(url);
        if (info == null) {
            return;
        }
        info.run++;
        if (deleteDownloadedFile) {
            info.file().delete();
            info.tempFile().delete();
        }
    }

    private static void download(DownloadFileInfo info, int run) {
        // An earlier run of the same record may still be stopping; it must not write at the same time.
        synchronized (info) {
            if (!report(info, run, Status.PREPARING, listener -> listener.onFileDownloadStatusPreparing(info))) {
                return;
            }
            info.tempFile().getParentFile().mkdirs();
            if (!report(info, run, Status.PREPARED, listener -> listener.onFileDownloadStatusPrepared(info))) {
                return;
            }
            for (int retries = 0; ; retries++) {
                try {
                    transfer(info, run);
                    return;
                } catch (IOException | RuntimeException e) {
                    boolean retryable = e instanceof IOException && !(e instanceof MalformedURLException);
                    if (!retryable || retries >= sConfig.retryDownloadTimes) {
                        FileDownloadStatusFailReason reason =
                                new FileDownloadStatusFailReason(info.getUrl(), e.getMessage(), e, failType(e));
                        report(info, run, Status.FAILED,
                                listener -> listener.onFileDownloadStatusFailed(info.getUrl(), info, reason));
                        return;
                    }
                    int retryTimes = retries + 1;
                    if (!report(info, run, Status.RETRYING,
                            listener -> listener.onFileDownloadStatusRetrying(info, retryTimes))) {
                        return;
                    }
                }
            }
        }
    }

    /** One attempt: continues the temp file and renames it when complete. Returns early when the run is stopped. */
    private static void transfer(DownloadFileInfo info, int run) throws IOException {
        File temp = info.tempFile();
        long startSize = temp.length();
        HttpURLConnection connection = open(info.getUrl());
        try {
            if (startSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + startSize + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                startSize = 0; // no range was asked, or the server ignored it and sends the whole file
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + info.getUrl());
            }
            long length = connection.getContentLength();
            info.fileSize = length < 0 ? -1 : startSize + length;
            info.downloadedSize = startSize;
            long startNanos = System.nanoTime();
            long reportedSize = startSize;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, startSize > 0)) {
                for (int count; (count = in.read(buffer)) != -1; ) {
                    if (info.run != run) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    info.downloadedSize += count;
                    if (info.downloadedSize - reportedSize >= PROGRESS_STEP) {
                        reportedSize = info.downloadedSize;
                        if (!reportProgress(info, run, startSize, startNanos)) {
                            return;
                        }
                    }
                }
            }
            if (info.fileSize >= 0 && info.downloadedSize < info.fileSize) {
                throw new IOException("Connection closed early for " + info.getUrl());
            }
            info.fileSize = info.downloadedSize;
            File file = info.file();
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp + " to " + file);
            }
            if (reportProgress(info, run, startSize, startNanos)) {
                report(info, run, Status.COMPLETED, listener -> listener.onFileDownloadStatusCompleted(info));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static boolean reportProgress(DownloadFileInfo info, int run, long startSize, long startNanos) {
        double seconds = Math.max(System.nanoTime() - startNanos, 1) / 1e9;
        double bytesPerSecond = (info.downloadedSize - startSize) / seconds;
        float speedKBps = (float) (bytesPerSecond / 1024);
        long remainingSeconds = info.fileSize < 0 || bytesPerSecond <= 0
                ? -1 : (long) ((info.fileSize - info.downloadedSize) / bytesPerSecond);
        return report(info, run, Status.DOWNLOADING,
                listener -> listener.onFileDownloadStatusDownloading(info, speedKBps, remainingSeconds));
    }

    /** Sets the status and posts the event, unless this run was paused, restarted or deleted meanwhile. */
    private static synchronized boolean report(DownloadFileInfo info, int run, Status status, Event event) {
        if (info.run != run) {
            return false;
        }
        info.status = status;
        post(event);
        return true;
    }

    private static void post(Event event) {
        sMainHandler.post(() -> {
            for (OnFileDownloadStatusListener listener : LISTENERS) {
                event.deliver(listener);
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new MalformedURLException("Not an HTTP URL: " + url);
        }
        connection.setConnectTimeout(sConfig.connectTimeout);
        connection.setReadTimeout(sConfig.connectTimeout);
        // Uncompressed, so that Content-Length is the file size.
        connection.setRequestProperty("Accept-Encoding", "identity");
        return (HttpURLConnection) connection;
    }

    private static String failType(Exception e) {
        if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            return FileDownloadStatusFailReason.TYPE_URL_ILLEGAL;
        }
        if (e instanceof SocketTimeoutException) {
            return FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT;
        }
        if (e instanceof UnknownHostException || e instanceof SocketException || e instanceof SecurityException) {
            return FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
        }
        String message = String.valueOf(e.getMessage());
        if (message.contains("ENOSPC") || message.contains("No space")) {
            return FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL;
        }
        return null;
    }
}
