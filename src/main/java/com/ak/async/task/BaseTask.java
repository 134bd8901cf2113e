package com.ak.async.task;

import com.ak.concurrent.task.NamedTask;

/**
 * A NamedTask run through TaskExecutor.
 */
public abstract class BaseTask extends NamedTask {
    public BaseTask(String flag, int priority) {
        super(flag, priority);
    }
}
