package com.ak.concurrent.task;

import java.util.concurrent.Callable;

/**
 * A background job run through AsyncExecutor; its name and priority are not read.
 */
public abstract class NamedTask implements Callable<Object> {
    public NamedTask(String name, int priority) {
    }
}
