package com.ak.base.task;

import com.ak.base.log.ErrorLogger;
import com.ak.concurrent.executor.AsyncExecutor;

import java.io.File;
import java.io.IOException;

/**
 * Polls PollingTasks and runs BackgroundTasks on AsyncExecutor's threads.
 */
public final class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void add(final PollingTask task) {
        repeat(task.getTaskDir(), task.name, task.delay, task.interval, new Runnable() {
            @Override
            public void run() {
                if (task.started) {
                    task.poll();
                }
            }
        });
    }

    public void submit(final BackgroundTask task) {
        AsyncExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                task.doTask();
            }
        }, task.delay, 0);
    }

    /**
     * Runs job every period, first after delay but not before a period has passed since the run
     * recorded as the modified time of the file dir/name, so the period holds across restarts.
     */
    static void repeat(String dir, String name, long delay, long period, final Runnable job) {
        final File record = new File(dir, name);
        long wait = Math.max(delay, record.lastModified() + period - System.currentTimeMillis());
        AsyncExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    record.getParentFile().mkdirs();
                    record.createNewFile();
                    record.setLastModified(System.currentTimeMillis());
                } catch (IOException e) {
                    ErrorLogger.error(e);
                }
                job.run();
            }
        }, wait, period);
    }
}
