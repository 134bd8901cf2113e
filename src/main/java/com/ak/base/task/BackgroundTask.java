package com.ak.base.task;

/**
 * A one-shot job that TaskScheduler runs on a worker thread, delay ms after it is submitted.
 */
public abstract class BackgroundTask {
    final long delay;

    public BackgroundTask(String name, long delay) {
        this.delay = delay;
    }

    protected abstract void doTask();

    protected abstract String getTaskDir();
}
