package com.ak.base.task;

/**
 * A job that TaskScheduler polls every interval once it is started: the first poll comes after
 * the delay, and never sooner than one interval after the last poll recorded in getTaskDir().
 */
public abstract class PollingTask {
    final String name;
    long interval;
    long delay;
    volatile boolean started;

    public PollingTask(String name, long interval) {
        this.name = name;
        this.interval = interval;
    }

    protected void setInterval(long interval) {
        this.interval = interval;
    }

    protected void setDelay(long delay) {
        this.delay = delay;
    }

    protected void start() {
        started = true;
    }

    protected void poll() {
        execute();
    }

    protected abstract void execute();

    protected abstract String getTaskDir();
}
