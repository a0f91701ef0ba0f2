package com.dralalix.translate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background work, on the one executor that the whole app shares.
 */
public class TaskExecutor {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static Future<?> executeAsync(Runnable task) {
        return EXECUTOR.submit(task);
    }
}
