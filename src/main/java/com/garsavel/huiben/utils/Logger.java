package com.garsavel.huiben.utils;

import android.util.Log;

/**
 * App logger; callers put their tag at the start of the message.
 */
public class Logger {
    private static final String TAG = "huiben";
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
