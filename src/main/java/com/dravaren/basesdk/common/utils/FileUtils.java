package com.dravaren.basesdk.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its missing parent directories.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        createDir(file.getParent());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Entries of the directory, least recently modified first; null when it cannot be listed.
     */
    public static List<File> sortByTimeAscend(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return Long.compare(left.lastModified(), right.lastModified());
            }
        });
        return list;
    }

    /**
     * Entries of the directory, most recently modified first; null when it cannot be listed.
     */
    public static List<File> sortByTimeDescend(String dirPath) {
        List<File> list = sortByTimeAscend(dirPath);
        if (list != null) {
            Collections.reverse(list);
        }
        return list;
    }
}
