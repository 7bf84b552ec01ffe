/*
 * Gives this SDK its own logging entry points with the same names as the base logger's. init
 * passes through to the base logger, but every level method here has an empty body, so calls made
 * through this class print nothing.
 */
package com.dravaren.vtbrsdk.utils;

public class LogUtil extends com.dravaren.basesdk.logger.LogUtil {

    private static final String TAG = "VTBRSdk";
    private static boolean allowD = true;
    private static boolean allowV = true;
    private static boolean allowI = true;
    private static boolean allowW = true;
    private static boolean allowE = true;
    private static boolean allowWtf = true;

    public static void init() {
        com.dravaren.basesdk.logger.LogUtil.init();
    }

    public static void i(String key, String msg) {
    }

    public static void v(String key, String msg) {
    }

    public static void d(String key, String msg) {
    }

    public static void w(String key, String msg) {
    }

    public static void e(String key, String msg) {
    }

    public static void wtf(String key, String msg) {
    }
}
