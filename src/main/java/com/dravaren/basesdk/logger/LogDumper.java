/*
 * Writes log records as text lines to a file in a fixed folder on external storage, one file per
 * start. start prunes old files, opens that file in append mode and creates a single-thread
 * executor. recordLog queues each record as a task on that executor, and stop queues the close and
 * shuts the executor down. The writer and executor fields are read on the caller's thread but used
 * on the log thread, so each task keeps its own reference to the writer. Calls must go start, then
 * recordLog, then stop.
 */
package com.dravaren.basesdk.logger;

import android.os.Environment;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.common.utils.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogDumper {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/dravaren/";
    /**
     * Used only inside tasks on the single-thread executor, so this shared SimpleDateFormat, which
     * does not support concurrent use, is touched by one thread at a time.
     */
    private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    /**
     * Fields in order are time, process id, level, type, tag, method text and message; with
     * process id 1234 and Android's ERROR level 6, the middle of the line reads "1234-6/".
     */
    private static final String LOG_FORMAT = "%s %d-%d/%s: %s/%s %s";

    private ExecutorService executorService;
    private FileWriter fileWriter = null;

    public static LogDumper getInstance() {
        return LogDumper.SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: sInstance is created when getInstance first loads this class.
     */
    public static class SingletonHolder {
        private static final LogDumper sInstance = new LogDumper();
    }

    private LogDumper() {
    }

    void start() {
        // Log目录初始化
        clearLogDirs();

        executorService = Executors.newSingleThreadExecutor();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowDateStr = dateFormat.format(new Date());
        // The name is the start time to the second, so two starts within the same second share one
        // file and append to it.
        File file = new File(ROOT, String.format("%s.log", nowDateStr));
        if (!file.exists()) {
            FileUtils.createFile(file.getPath());
        }

        try {
            // If opening fails, fileWriter keeps its old value (null on the first start), and
            // recordLog then drops every record.
            fileWriter = new FileWriter(file, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void stop() {
        // The writer is closed on the log thread, after the writes already queued; later records
        // are dropped.
        final FileWriter writer = fileWriter;
        // Cleared before the close is queued, so any recordLog call after this returns at once.
        fileWriter = null;
        executorService.execute(() -> IOUtils.close(writer));
        // shutdown lets the queued writes and the close still run; it does not wait for them.
        executorService.shutdown();
        executorService = null;
    }

    void recordLog(final String type, final int level,
                   final String tag, final String method,
                   final String msg, final Throwable err) {
        // Without an open log file (it could not be opened, or the dumper is stopped) nothing is
        // written; the task keeps the writer it was queued with, which stop closes after it.
        final FileWriter fileWriter = this.fileWriter;
        if (executorService == null || fileWriter == null) {
            return;
        }
        executorService.execute(() -> {
            String timeStr = LOG_TIME_FORMAT.format(new Date());
            try {
                String log = String.format(
                        LogDumper.LOG_FORMAT,
                        timeStr, android.os.Process.myPid(), level, type, tag, method, msg
                );

                fileWriter.write(log);
                fileWriter.write("\r\n");
                // Flushing after each record keeps the file current even if the process ends
                // before stop closes it.
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void clearLogDirs() {
        List<File> sortList = FileUtils.sortByTimeDescend(ROOT);
        if (sortList == null) {
            return;
        }

        // Keeps the first five entries (indices 0 to 4), in the order sortByTimeDescend returns
        // them, and deletes the rest; with seven entries, indices 5 and 6 are deleted.
        for (int i = 0; i < sortList.size(); i++) {
            if (i > 4) {
                sortList.get(i).delete();
            }
        }
    }
}
