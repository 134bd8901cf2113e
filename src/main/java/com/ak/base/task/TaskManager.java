package com.ak.base.task;

import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.executor.task.SplashTask;

import java.util.concurrent.Executors;

/**
 * Runs ScheduledTasks every period and SplashTasks at once, on AsyncExecutor's threads.
 */
public final class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(final ScheduledTask task) {
        TaskScheduler.repeat(task.getRecordPath(), task.name, task.delay, task.period, new Runnable() {
            @Override
            public void run() {
                task.onExecute();
            }
        });
    }

    public void submit(SplashTask task) {
        AsyncExecutor.execute(Executors.callable(task));
    }
}
