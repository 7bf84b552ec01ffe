package com.dravaren.vtbrsdk.download.listener;

public interface ZipProgressCallback {
    /**
     * @param progress unzipped share of the archive, 0-100
     */
    void progressUpdate(int progress);
}
