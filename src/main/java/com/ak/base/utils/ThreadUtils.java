package com.ak.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.ak.concurrent.executor.AsyncExecutor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named worker threads, and main-thread calls for Callables.
 */
public final class ThreadUtils {
    private static Map<String, HandlerThread> threads;

    public static synchronized void init() {
        if (threads == null) threads = new ConcurrentHashMap<>();
    }

    /**
     * Starts the worker thread of that name unless it runs already, and returns a Handler on it.
     */
    public static synchronized Handler create(String name) {
        HandlerThread thread = threads.get(name);
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            threads.put(name, thread);
        }
        return new Handler(thread.getLooper());
    }

    public static void runOnUiThread(Callable<?> task) {
        AsyncExecutor.runOnMainThread(task);
    }
}
