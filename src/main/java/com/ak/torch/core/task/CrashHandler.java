/*
 * Puts a logging step in front of the process's default uncaught-exception handler; install()
 * wraps whatever default is set at that moment.
 */
package com.ak.torch.core.task;

import com.ak.base.log.ErrorLogger;

/**
 * Logs uncaught exceptions, then hands them on to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void install() {
        // Calling install() twice wraps the first CrashHandler in a second one, so each crash is
        // logged twice.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ErrorLogger.error(throwable);
        // With no earlier default the throwable is only logged and nothing else runs.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
