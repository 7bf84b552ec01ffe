/*
 * Filters log calls by a debug switch and a minimum level, then sends each accepted message to
 * Android's Log and to the shared LogDumper. The Builder fills one instance field by field. Each
 * level method formats the caller's method name and line through a per-thread Formatter and hands
 * tag, level and text to the dumper, which writes them only after it has been started.
 */
package com.dravaren.basesdk.logger;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.Formatter;

public class VTLogger {
    /**
     * A call passes when level is at most its constant, so level 3 lets i, w and e through and
     * level 5 only e; an unset level stays 0 and lets every call through.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private boolean debuggable;
    private int level;
    private String appID = "";
    private String moduleName;
    private LogDumper logDumper;

    /**
     * Each thread gets its own MessageFormatter on first use, so the StringBuilder a Formatter
     * writes into is never shared between threads.
     */
    private final ThreadLocal<MessageFormatter> threadLocalFormatter = new ThreadLocal<MessageFormatter>() {

        @Override
        protected MessageFormatter initialValue() {
            return createFormatter();
        }

        protected MessageFormatter createFormatter() {
            return new MessageFormatter();
        }
    };

    private VTLogger() {
        logDumper = LogDumper.getInstance();
    }

    private class MessageFormatter {
        private StringBuilder buffer;
        private Formatter formatter;

        public MessageFormatter() {
            buffer = new StringBuilder();
            formatter = new Formatter(buffer);
        }

        public String format(String format, Object... args) {
            formatter.format(format, args);

            String str = buffer.toString();
            // Resetting the buffer makes the next call on this thread start empty; without it each
            // result would also contain every earlier message.
            buffer.setLength(0);
            return str;
        }
    }

    public void i(StackTraceElement element, String tag, String msg) {
        if (debuggable && (level <= LEVEL_INFO)) {
            Log.i(tag, generateMsg(element, msg));
            // Logcat gets the caller text and message joined, while the dumper gets the caller
            // text (generateMsg with an empty message) and the message as separate fields; only e
            // prefixes the type with moduleName.
            logDumper.recordLog(generateLogcatTag(null, tag), Log.INFO,
                    tag, generateMsg(element, ""), msg, null);
        }
    }

    public void v(StackTraceElement element, String tag, String msg) {
        if (debuggable && (level <= LEVEL_VERBOSE)) {
            Log.v(tag, generateMsg(element, msg));
            logDumper.recordLog(generateLogcatTag(null, tag), Log.VERBOSE,
                    tag, generateMsg(element, ""), msg, null);
        }
    }

    public void d(StackTraceElement element, String tag, String msg) {
        if (debuggable && (level <= LEVEL_DEBUG)) {
            Log.d(tag, generateMsg(element, msg));
            logDumper.recordLog(generateLogcatTag(null, tag), Log.DEBUG,
                    tag, generateMsg(element, ""), msg, null);
        }
    }

    public void w(StackTraceElement element, String tag, String msg) {
        if (debuggable && (level <= LEVEL_WARN)) {
            Log.w(tag, generateMsg(element, msg));
            logDumper.recordLog(generateLogcatTag(null, tag), Log.WARN,
                    tag, generateMsg(element, ""), msg, null);
        }
    }

    public void e(StackTraceElement element, String tag, String msg) {
        if (debuggable && (level <= LEVEL_ERROR)) {
            Log.e(tag, generateMsg(element, msg));
            // With moduleName "basesdk" and tag "LoginInitializer", the type becomes
            // "basesdk-LoginInitializer".
            logDumper.recordLog(generateLogcatTag(moduleName, tag), Log.ERROR,
                    tag, generateMsg(element, ""), msg, null);
        }
    }

    @SuppressLint("DefaultLocale")
    private String generateMsg(StackTraceElement element, String msg) {
        return format("%s(Line:%d) %s",
                element.getMethodName(),
                element.getLineNumber(),
                msg);
    }

    private String generateLogcatTag(@Nullable String moduleName, @NonNull String tag) {
        if (moduleName != null) {
            tag = moduleName + "-" + tag;
        }
        return tag;
    }

    public static StackTraceElement getCallerStackTraceElement() {
        // The fixed index skips the frames of the stack-trace call itself, this method and the
        // LogUtil wrapper, so it assumes exactly that call depth; from any other depth it returns
        // a different frame.
        return Thread.currentThread().getStackTrace()[4];
    }

    public String format(String pattern, Object... args) {
        MessageFormatter messageFormatter = threadLocalFormatter.get();
        if (messageFormatter != null) {
            return messageFormatter.format(pattern, args);
        } else {
            return "";
        }
    }

    public static class Builder {
        private VTLogger logger;

        public Builder() {
            // The builder holds one VTLogger from the start; each setter writes straight into it
            // and build returns that same object, so a setter called after build still changes it.
            logger = new VTLogger();
        }

        public Builder setDebuggable(boolean debuggable) {
            logger.debuggable = debuggable;
            return this;
        }

        public Builder setLogLevel(int level) {
            logger.level = level;
            return this;
        }

        public Builder setAppID(String appID) {
            logger.appID = appID;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            logger.moduleName = moduleName;
            return this;
        }

        public VTLogger build() {
            return logger;
        }
    }
}
