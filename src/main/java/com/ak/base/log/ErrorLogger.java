/*
 * Sends many named logging calls through two print methods. Throwables become their stack trace
 * text, and then a level check and a tag lookup decide what reaches Log.println. configure and
 * setTagProvider set the shared static state that those checks read.
 */
package com.ak.base.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's logger, on android.util.Log. Warnings and errors are always written; the lower levels
 * only once configure has enabled logging or debugging.
 */
public final class ErrorLogger {
    /**
     * Debug mode, set by configure; callers read it to skip loops that only print diagnostics.
     */
    public static boolean debugEnabled = false;
    private static boolean enabled = false;
    private static LogTagProvider tagProvider;

    public static void configure(boolean enable, boolean debug) {
        enabled = enable;
        debugEnabled = debug;
    }

    public static void setTagProvider(LogTagProvider provider) {
        tagProvider = provider;
    }

    public static void log(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void log(Throwable t) {
        print(Log.DEBUG, t);
    }

    public static void logMessage(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void verbose(String msg) {
        print(Log.VERBOSE, msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void debug(Throwable t) {
        print(Log.DEBUG, t);
    }

    public static void logDebug(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void info(String msg) {
        print(Log.INFO, msg);
    }

    public static void logInfo(String msg) {
        print(Log.INFO, msg);
    }

    public static void warn(String msg) {
        print(Log.WARN, msg);
    }

    public static void warn(Throwable t) {
        print(Log.WARN, t);
    }

    public static void error(String msg) {
        print(Log.ERROR, msg);
    }

    public static void error(Throwable t) {
        print(Log.ERROR, t);
    }

    public static void logError(Throwable t) {
        print(Log.ERROR, t);
    }

    public static void logException(Throwable t) {
        print(Log.ERROR, t);
    }

    private static void print(int priority, Throwable t) {
        print(priority, Log.getStackTraceString(t));
    }

    private static void print(int priority, String msg) {
        // Log.WARN is 5, so VERBOSE 2, DEBUG 3 and INFO 4 fall below it; info with both flags
        // false returns here, while either flag alone lets it through.
        if (priority < Log.WARN && !enabled && !debugEnabled) return;
        // The tag is asked for on every line, so a provider can change it between calls; a missing
        // provider, or a null or empty tag, falls back to TORCH.
        String tag = tagProvider == null ? null : tagProvider.getLogTag();
        // String.valueOf turns a null message into the text "null" instead of passing null on to
        // Log.println.
        Log.println(priority, TextUtils.isEmpty(tag) ? "TORCH" : tag, String.valueOf(msg));
    }
}
