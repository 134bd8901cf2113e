package com.ak.base.log;

/**
 * Short logging entry points used by the bridges; they write through ErrorLogger.
 */
public final class Logger {
    public static void log(String msg) {
        ErrorLogger.log(msg);
    }

    public static void report(Throwable t) {
        ErrorLogger.error(t);
    }
}
