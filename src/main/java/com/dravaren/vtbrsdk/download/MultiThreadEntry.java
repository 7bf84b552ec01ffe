package com.dravaren.vtbrsdk.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts one zip entry on its own thread and counts the latch down when done, whether it
 * succeeded or failed.
 */
class MultiThreadEntry implements Runnable {
    public static final int BUFFER_SIZE = 8 * 1024;

    private String outputDirectory;
    private ZipEntry zipEntry;
    private BufferedInputStream bis;
    private ZipUtils.UnzipCallBack unzipCallBack;
    /**
     * Bytes written for this entry, reported through the callback once the entry finishes.
     */
    private long sumLength = 0;
    /**
     * fire after finish unzip
     */
    private CountDownLatch latch;
    private ZipFile zipFile;

    /**
     * constructor
     *
     * @param zipFile        original zipFile
     * @param zipEntry       zipEntry
     * @param outputDirectory the dir want to store unzip file
     * @throws IOException if there has a ioException
     */
    public MultiThreadEntry(CountDownLatch latch, ZipFile zipFile, ZipEntry zipEntry, String outputDirectory, ZipUtils.UnzipCallBack unzipCallBack) throws IOException {
        this.unzipCallBack = unzipCallBack;
        this.zipEntry = zipEntry;
        this.outputDirectory = outputDirectory;
        this.latch = latch;
        // The entry stream is opened at construction, so it is open before run is called and is
        // closed on every path out of run.
        this.bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
    }

    @Override
    public void run() {
        try {
            unzipFiles(zipEntry, outputDirectory);
        } catch (IOException e) {
            e.printStackTrace();
            if (unzipCallBack != null) {
                unzipCallBack.onUnzipError(e);
            }
            try {
                bis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Counted down before the callback, so a waiter may wake up before this entry's size
            // is reported.
            latch.countDown();
            try {
                if (unzipCallBack != null) {
                    unzipCallBack.getUnzipSize(sumLength);
                }
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * unzipFiles
     * <p>
     *
     * @param zipEntry        zipEnty
     * @param outputDirectory outputDirectory
     * @throws IOException
     */
    public void unzipFiles(ZipEntry zipEntry, String outputDirectory) throws IOException {
        byte[] b = new byte[BUFFER_SIZE];
        int readCount = 0;
        if (!zipEntry.isDirectory()) {
            String entryName = zipEntry.getName();
            // Re-encodes the entry name through GBK bytes and decodes them as GBK too, so a name
            // that GBK can hold stays as the zip gives it, whatever the default charset.
            entryName = new String(entryName.getBytes("GBK"), "GBK");
            // reject entries that would be written outside the output directory
            String canonicalDir = new File(outputDirectory).getCanonicalPath();
            String canonicalTarget = new File(outputDirectory, entryName).getCanonicalPath();
            // The separator suffix stops a sibling dir like "out2" from matching the prefix "out".
            if (!canonicalTarget.startsWith(canonicalDir + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + entryName);
            }
            // Parent directories are not created here, so an entry inside a folder that does not
            // exist yet fails with an IOException.
            FileOutputStream fos = new FileOutputStream(outputDirectory + File.separator + entryName);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
            try {
                while ((readCount = this.bis.read(b, 0, BUFFER_SIZE)) != -1) {
                    sumLength += readCount;
                    bos.write(b, 0, readCount);
                }
                bos.flush();
            } finally {
                bos.close();
            }
            this.bis.close();
        }
    }
}
