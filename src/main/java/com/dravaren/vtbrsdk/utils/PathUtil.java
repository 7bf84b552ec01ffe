/*
 * Builds the file paths the SDK uses for book files, per-book audio configs, finger-audio configs
 * and downloads. All of them sit under one app files directory. That directory is a custom path if
 * one was set; otherwise it is a fixed folder on a second SD card when that card is mounted, then
 * the app's external files dir, then its internal files dir.
 */
package com.dravaren.vtbrsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static final String TAG = PathUtil.class.getSimpleName();

    public static final String EXTERNAL_STORAGE_PATH;
    private static final String STORAGE_PATH_SD2 = "/storage/sdcard1";

    public static final String FILE_NAME_UNZIP_FLAG = "unzip.txt";
    private static final String BOOK_AUDIO_CONFIG_PATH = "%s/%d/audio.json";
    private static final String FINGER_AUDIO_CONFIG_PATH = "%s/%d/finger/finger.json";
    private static final String BOOK_FILES_PATH = "%s/%d/";
    private static String appFilesDirPath = null;

    static {
        // Read once when the class loads, and returned unchanged by getApkDownloadPath.
        EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    }

    /**
     * Passing null brings back the automatic choice in getAppFilesDirPath.
     */
    public static void customizeAppFilesPath(String appFilesDirPath) {
        PathUtil.appFilesDirPath = appFilesDirPath;
    }

    public static String getAppFilesDirPath(Context context) {
        if(appFilesDirPath == null) {
            return getExternalFilesDirPath(context);
        } else {
            File dirFile = new File(appFilesDirPath);
            // A custom directory is created on demand; the path is returned even if mkdirs fails.
            if(!dirFile.exists()) {
                dirFile.mkdirs();
            }
            return appFilesDirPath;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String getBookAudioConfigPath(Context context, int bookId) {
        // Example: files dir /data/f and book 7 give /data/f/7/audio.json. null means the file
        // does not exist yet.
        String configFilePath = String.format(BOOK_AUDIO_CONFIG_PATH, getAppFilesDirPath(context), bookId);
        File file = new File(configFilePath);
        if(file.exists()) {
            return configFilePath;
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static String getFingerAudioConfigPath(Context context, int bookId) {
        // Same pattern as the audio config, one folder deeper: /data/f/7/finger/finger.json.
        String configFilePath = String.format(FINGER_AUDIO_CONFIG_PATH, getAppFilesDirPath(context), bookId);
        File file = new File(configFilePath);
        if(file.exists()) {
            return configFilePath;
        }
        return null;
    }

    public static String getApkDownloadPath() {
        return EXTERNAL_STORAGE_PATH;
    }
    public static String getExternalFilesDirPath(Context context) {
        String state = Environment.getStorageState(new File(STORAGE_PATH_SD2));
        LogUtil.d(TAG, "state="+state);
        String path;
        // When the card is mounted and the folder already exists, it is used with no write check.
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            path = "/storage/sdcard1/Android/data/com.example.reader/files";
            File dirFile = new File(path);
            if(!dirFile.exists()) {
                boolean result=dirFile.mkdirs();
                LogUtil.d(TAG, "result="+result);
                // If the folder on the card cannot be created, the path falls back the same way as
                // when no card is mounted.
                if(!result) {
                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // app's internal files dir is used then.
                    File filesDir = context.getExternalFilesDir("");
                    path = filesDir != null ? filesDir.getAbsolutePath() : getFilesDirPath(context);
                }
            }
        } else {
            File filesDir = context.getExternalFilesDir("");
            path = filesDir != null ? filesDir.getAbsolutePath() : getFilesDirPath(context);
        }
        return path;
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    @SuppressLint("DefaultLocale")
    public static String getBookFilesPath(Context context, int bookId) {
        // Gives a directory path with a trailing slash, such as /data/f/7/, or null if that book
        // has no folder.
        String bookPath = String.format(BOOK_FILES_PATH, getAppFilesDirPath(context), bookId);
        File file = new File(bookPath);
        if(file.exists()) {
            return bookPath;
        }
        return null;
    }

    public static String getDownloadDirPath(Context context) {
        // The download folder is only named here, not created.
        String downloadDirPath = getAppFilesDirPath(context) + File.separator + "download";
        return downloadDirPath;
    }

}
