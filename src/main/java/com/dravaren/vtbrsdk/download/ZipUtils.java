/*
 * Extracts ZIP archives into a directory and reports progress as a percentage of the archive's
 * summed uncompressed entry sizes. unzipSingleThread is static and streams entries one after
 * another. unzipMultiThread is an instance method: it checks every entry path, creates the folders
 * and sizes a CountDownLatch to the entry count, then hands each entry to a two-thread pool as a
 * MultiThreadEntry and waits on the latch. Progress from those tasks is summed under a static lock
 * shared by all instances. resolveEntry confines every entry path to the output directory in both
 * modes, and a failing entry makes the call throw.
 */
package com.dravaren.vtbrsdk.download;

import com.dravaren.vtbrsdk.download.listener.ZipProgressCallback;
import com.dravaren.vtbrsdk.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 说明：解压ZIP文件
 *
 */
public class ZipUtils {

    private final static String TAG = ZipUtils.class.getSimpleName();

    /** 单线程解压文件 */
    public static void unzipSingleThread(String zipFileString, String outPutPath, ZipProgressCallback zipProgressCallback) throws IOException {
        ZipInputStream inZip = null;
        FileInputStream fis = null;
        FileOutputStream out = null;
        long sumLength = 0;
        // The denominator comes from a separate ZipFile pass summing each entry's uncompressed
        // size, so it matches the bytes the read loop counts.
        long ziplength = getZipTrueSize(zipFileString);

        try {
            fis = new FileInputStream(zipFileString);
            inZip = new ZipInputStream(fis);
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {

                String szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {

                    // get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = resolveEntry(outPutPath, szName);
                    folder.mkdirs();

                } else {

                    File file = resolveEntry(outPutPath, szName);
                    // Parent folders are created even when the archive has no entry for them.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    // get the output stream of the file
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        sumLength += len;
                        // Cumulative across all files, e.g. 250 of 1000 bytes read gives 25.
                        int progress = (int) (sumLength * 100 / ziplength);
                        if (zipProgressCallback != null) {
                            zipProgressCallback.progressUpdate(progress);
                        }
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    // Closed per file. The finally block only closes the stream that was open when
                    // an exception broke off a file.
                    out.close();
                } // end of if
            } // end of while

        } catch (ZipException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            // If one close throws, the later closes are skipped; the empty catch swallows the
            // exception.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (inZip != null) {
                    inZip.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        } // end of try-catch-finally
    }

    private static File resolveEntry(String outputDir, String entryName) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before comparing.
        String basePath = new File(outputDir + File.separator).getCanonicalPath();
        // Comparing against the base plus a separator stops a sibling like "/data/outside" from
        // passing as inside "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File target = new File(outputDir + File.separator + entryName).getCanonicalFile();
        // For example, base "/data/out" and entry "../x" resolve to "/data/x", which fails both
        // tests and throws. An entry that resolves to the base itself is allowed.
        if (!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix)) {
            throw new ZipException("Entry is outside of the target dir: " + entryName);
        }
        return target;
    }

    public static long getZipTrueSize(String filePath) throws IOException {
        long size=0;
        try {
            ZipFile f = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> en = f.entries();
            while (en.hasMoreElements()) {
                // Sizes are uncompressed sizes from the archive's central directory, so the total
                // matches what extraction writes.
                size += en.nextElement().getSize();
            }
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return size;
    }

    public static int threadCount = 0;
    private CountDownLatch latch;
    private List<ZipEntry> entries = new ArrayList<ZipEntry>();
    private long totalsize = 0;
    private long sumsize = 0;
    public int fileCounts = 0;
    private boolean unzipOk = true;
    private int num = 0;

    /**多线程解压*/
    public void unzipMultiThread(String filePath, String outputDirectory, final ZipProgressCallback zipProgressCallback) throws IOException {
        entries.clear();
        num = 0;
        totalsize = 0;
        sumsize = 0;
        // Instance fields are reset on every call, so one instance handles one extraction at a
        // time.
        unzipOk = true;
        File desDir = new File(outputDirectory);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zipFile = new ZipFile(filePath);
        Enumeration<ZipEntry> enu = (Enumeration<ZipEntry>) zipFile.entries();
        while (enu.hasMoreElements()) {
            ZipEntry entry = enu.nextElement();
            try {
                // Every entry is checked before any task starts, so a path outside the target
                // stops the call with nothing extracted.
                resolveEntry(outputDirectory, entry.getName());
            } catch (IOException e) {
                zipFile.close();
                throw e;
            }
            totalsize += entry.getSize();
            if (entry.isDirectory()) {
                String fileName = entry.getName();
                fileName = fileName.substring(0, fileName.length() - 1);
                String directoryPath = outputDirectory + File.separator + fileName;
                File directory = new File(directoryPath);
                directory.mkdir();
            }
            String path = "";
            if (entry.getName().length() > 0) {
                String[] temp = entry.getName().split("/");
                // The last segment is skipped as the file's own name. For example, "a/b/c.txt"
                // splits into three parts and creates "a/" then "a/b/".
                for (int i = 0; i < temp.length && i != temp.length - 1; i++) {
                    path += temp[i] + "/";
                    File file = new File(outputDirectory + File.separator + path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                }
            }
            entries.add(entry);
        }

        // One count per entry; with no entries the latch starts at zero and the await returns at
        // once.
        latch = new CountDownLatch(entries.size());
        unzipMultiThread(zipFile, outputDirectory,zipProgressCallback);
    }

    private void unzipMultiThread(final ZipFile zipFile, final String outputDirectory,final ZipProgressCallback zipProgressCallback) throws IOException {
        BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(3);
        // Two threads and a three-slot queue. When both threads are busy and the queue is full,
        // CallerRunsPolicy runs the task on the calling thread, which also holds back further
        // submissions. For example, with 10 entries the sixth runs on the caller.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.HOURS, queue, new ThreadPoolExecutor.CallerRunsPolicy());
        for (int i = 0; i < entries.size(); i++) {
            final ZipEntry zipEntry = entries.get(i);
            try {
                MultiThreadEntry e = new MultiThreadEntry(latch, zipFile, zipEntry, outputDirectory, new UnzipCallBack() {
                    @Override
                    public void getUnzipSize(long size) {
                        // The lock is static, so progress sums from every ZipUtils instance are
                        // serialized together. For example, sumsize 300 of totalsize 1200 reports
                        // 25.
                        lock.lock();
                        sumsize += size;
                        if (zipProgressCallback != null) {
                            int progress = (int) (sumsize * 100 / totalsize);
                            zipProgressCallback.progressUpdate(progress);
                        }
                        lock.unlock();
                    }

                    @Override
                    public void onUnzipError(IOException e) {
                        // Only marks the run failed; the other entries still go ahead, and the
                        // failure is thrown after the latch opens.
                        unzipOk = false;
                    }

                });
                executor.execute(e);
            } catch (Exception e) {
                e.printStackTrace();
                unzipOk = false;
                // this entry never runs, so it is counted down here
                latch.countDown();
            }

        }
        // Accepts no new tasks but lets queued ones finish; the latch, not the executor, decides
        // when waiting ends.
        executor.shutdown();
        try {
            latch.await();
            LogUtil.e(TAG, "解压完成");
            Thread.sleep(200);
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checked after the wait, so a failed entry surfaces as an IOException only once the other
        // tasks are done.
        if (!unzipOk) {
            throw new IOException("unzip failed: " + zipFile.getName());
        }
    }

    static Lock lock = new ReentrantLock();

    /**
     * Implemented in the submit loop above: getUnzipSize adds a byte count to the shared progress,
     * and onUnzipError marks the whole extraction failed.
     */
    public interface UnzipCallBack {
        void getUnzipSize(long size);

        void onUnzipError(IOException e);
    }

}
