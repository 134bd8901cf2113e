package com.ak.executor.task;

/**
 * A splash loading job run through TaskManager.submit; its name and priority are not read.
 */
public abstract class SplashTask implements Runnable {
    public SplashTask(String name, int priority) {
    }
}
