package com.dravaren.vtbrsdk.download;

import android.content.Context;
import android.os.Environment;

import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.utils.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {
    private final AndroidHost host = new AndroidHost();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final String packUrl = AndroidHost.server().baseUrl() + "files/books/101.zip";

    {
        // the folder the reading screens give the SDK
        PathUtil.customizeAppFilesPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ar绘本");
    }

    @Test
    public void aBookPackIsDownloadedWithProgressAndUnzippedIntoTheBookFolder() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        DownloadMgr downloadMgr = new DownloadMgr(context, new Recorder());
        downloadMgr.startDownload(packUrl, DownloadMgr.TAG_FW, PathUtil.getDownloadDirPath(context), 101);
        for (int i = 0; i < 100 && !events.contains("unzipComplete"); i++) {
            host.run(50);
        }

        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("progress"));
        assertTrue(events.indexOf("complete") < events.indexOf("unzipComplete"));
        String bookDir = PathUtil.getBookFilesPath(context, 101);
        assertTrue(new File(bookDir, "unzip.txt").exists());
        assertTrue(new File(bookDir, "audio.json").exists());
        assertTrue(new File(bookDir, "finger/finger.json").exists());
        assertTrue(new File(bookDir, "简介.txt").exists());
        host.run(200);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // the unzip's pool threads (waiting on its ArrayBlockingQueue) end with it
            assertFalse(thread.getKey().getName(), !threads.contains(thread.getKey())
                    && Arrays.toString(thread.getValue()).contains("ArrayBlockingQueue.take"));
        }
    }

    @Test
    public void stoppingATaskStopsTheDownloadsOfAllItsUrls() {
        DownloadMgr downloadMgr = new DownloadMgr(context, new Recorder());
        downloadMgr.startDownload(new String[] {packUrl, packUrl}, DownloadMgr.TAG_FW, PathUtil.getDownloadDirPath(context), 101);
        for (int i = 0; i < 100 && Collections.frequency(events, "progress") < 2; i++) {
            host.run(10);
        }
        downloadMgr.stopDownload(101);
        host.run(1500);

        assertFalse(events.toString(), events.contains("complete"));
    }

    @Test
    public void aTaskOneOfWhoseServersIsDownFailsOnce() {
        DownloadMgr downloadMgr = new DownloadMgr(context, new Recorder());
        downloadMgr.startDownload(new String[] {"http://127.0.0.1:1/books/101.zip", packUrl}, DownloadMgr.TAG_FW, PathUtil.getDownloadDirPath(context), 101);
        host.run(1500);

        assertEquals(events.toString(), 1, Collections.frequency(events, "error"));
    }

    @Test
    public void theSixthStartInARowOfOneTaskIsRefused() {
        DownloadMgr downloadMgr = new DownloadMgr(context, new Recorder());
        for (int i = 0; i < 6; i++) {
            downloadMgr.startDownload(packUrl, DownloadMgr.TAG_FW, PathUtil.getDownloadDirPath(context), 101);
        }
        assertEquals(5, Collections.frequency(events, "start"));

        downloadMgr.stopDownloadAll(true);
        downloadMgr.startDownload(packUrl, DownloadMgr.TAG_FW, PathUtil.getDownloadDirPath(context), 101);
        assertEquals(6, Collections.frequency(events, "start"));
    }

    private class Recorder implements IVTDownloadListener {
        @Override
        public void onStart(int taskId, int tag) {
            events.add("start");
        }

        @Override
        public void onProgress(int downloadId, int progress, int tag) {
            events.add("progress");
        }

        @Override
        public void onComplete(int taskId, DownloaderInfo downloaderInfo, int tag) {
            events.add("complete");
        }

        @Override
        public void onError(int taskId, int type, DownloaderInfo downloaderInfo, int tag) {
            events.add("error");
        }

        @Override
        public void onFileSize(int downloadId, long fileSize, int tag) {
            events.add("size");
        }

        @Override
        public void onUnzipStart(int taskId, DownloaderInfo downloaderInfo, int tag) {
            events.add("unzipStart");
        }

        @Override
        public void onUnzipComplete(int taskId, DownloaderInfo downloaderInfo, int tag) {
            events.add("unzipComplete");
        }

        @Override
        public void onUnzipError(int taskId, String error, DownloaderInfo downloaderInfo, int tag) {
            events.add("unzipError");
        }
    }
}
