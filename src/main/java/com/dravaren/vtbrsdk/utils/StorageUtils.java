/*
 * Reports how many bytes this app can use on the filesystem that holds the given path.
 */
package com.dravaren.vtbrsdk.utils;

import java.io.File;

public class StorageUtils {
    public static long getUsableSpace(String path) {
        File file = new File(path);
        return file.getUsableSpace();
    }
}
