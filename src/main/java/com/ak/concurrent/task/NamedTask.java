package com.ak.concurrent.task;

import java.util.concurrent.Callable;

/**
 * A background job with a name and a priority, run through AsyncExecutor.
 */
public abstract class NamedTask implements Callable<Object> {
    protected final String name;
    protected final int priority;

    public NamedTask(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }
}
