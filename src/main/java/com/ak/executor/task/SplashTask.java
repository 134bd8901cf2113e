package com.ak.executor.task;

/**
 * A splash loading job with a name and a priority, run through TaskManager.submit.
 */
public abstract class SplashTask implements Runnable {
    protected final String name;
    protected final int priority;

    public SplashTask(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }
}
