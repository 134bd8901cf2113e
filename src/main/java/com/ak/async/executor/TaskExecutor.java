package com.ak.async.executor;

import com.ak.async.task.BaseTask;
import com.ak.concurrent.executor.AsyncExecutor;

/**
 * Runs BaseTasks on AsyncExecutor's worker threads.
 */
public final class TaskExecutor {
    public static void submit(BaseTask task) {
        AsyncExecutor.execute(task);
    }
}
