/*
 * Static logging entry points that pass a tag and message to one VTLogger, built once when the
 * class loads, along with the stack frame of the code that called them.
 */
package com.dravaren.basesdk.logger;

public class LogUtil {
    private static VTLogger logger;

    static {
        // With debuggable false, every VTLogger level method returns before writing anything, so
        // these wrappers produce no output; the ERROR level alone would let only e through.
        logger = new VTLogger.Builder()
                .setDebuggable(false)
                .setLogLevel(VTLogger.LEVEL_ERROR)
                .setAppID("com.dravaren.basesdk")
                .setModuleName("basesdk").build();
    }

    /**
     * Starts the dumper that writes logs to files; the logger only records through it while
     * debuggable.
     */
    public static void init() {
        LogDumper.getInstance().start();
    }

    public static void i(String tag, String msg) {
        // getCallerStackTraceElement must be called directly from each wrapper, because its fixed
        // frame index counts that wrapper's frame.
        logger.i(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void v(String tag, String msg) {
        logger.v(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void d(String tag, String msg) {
        logger.d(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void w(String tag, String msg) {
        logger.w(VTLogger.getCallerStackTraceElement(), tag, msg);
    }

    public static void e(String tag, String msg) {
        logger.e(VTLogger.getCallerStackTraceElement(), tag, msg);
    }
}
