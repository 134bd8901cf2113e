package com.ak.base.task;

/**
 * A job that TaskManager runs every period: the first run comes after the delay, and never
 * sooner than one period after the last run recorded in getRecordPath().
 */
public abstract class ScheduledTask {
    final String name;
    final long period;
    long delay;

    public ScheduledTask(String name, long period) {
        this.name = name;
        this.period = period;
    }

    protected void setDelay(long delay) {
        this.delay = delay;
    }

    protected abstract void onExecute();

    protected abstract String getRecordPath();
}
