package com.ak.concurrent.executor;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads: execute/submit/runTask run work on a worker pool, and
 * post/dispatch/runCallback/runOnMainThread queue it on the main thread in order. A failing
 * task is logged.
 */
public final class AsyncExecutor {
    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ak-async");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService POOL = Executors.newCachedThreadPool(FACTORY);
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(FACTORY);

    public static void execute(final Callable<?> task) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                call(task);
            }
        });
    }

    public static void submit(Callable<?> task) {
        execute(task);
    }

    public static void runTask(Callable<?> task) {
        execute(task);
    }

    /**
     * A worker of its own that runs the tasks given to it one at a time, in the order given.
     */
    public static ExecutorService newSerialExecutor() {
        return Executors.newSingleThreadExecutor(FACTORY);
    }

    public static void post(final Callable<?> task) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                call(task);
            }
        });
    }

    public static void dispatch(Callable<?> task) {
        post(task);
    }

    public static void runCallback(Callable<?> task) {
        post(task);
    }

    public static void runOnMainThread(Callable<?> task) {
        post(task);
    }

    /**
     * Runs the task on the worker pool after delay ms, then every period ms after each start
     * when period is positive.
     */
    public static void schedule(Runnable task, long delay, long period) {
        final Callable<?> callable = Executors.callable(task);
        Runnable start = new Runnable() {
            @Override
            public void run() {
                execute(callable);
            }
        };
        if (period > 0) {
            TIMER.scheduleAtFixedRate(start, delay, period, TimeUnit.MILLISECONDS);
        } else {
            TIMER.schedule(start, delay, TimeUnit.MILLISECONDS);
        }
    }

    private static void call(Callable<?> task) {
        try {
            task.call();
        } catch (Throwable t) {
            ErrorLogger.error(t);
        }
    }
}
