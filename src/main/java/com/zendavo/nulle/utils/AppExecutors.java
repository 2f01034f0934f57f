/*
 * Gives the app one shared pair of thread pools: three threads for network work and two for
 * scheduled tasks.
 */
package com.zendavo.nulle.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    private final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(2);

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    /**
     * The pool is handed out typed as Executor, so callers see only execute.
     */
    public Executor networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }
}
