package com.dralalix.translate;

import java.util.concurrent.Future;

/**
 * The screens' names for TaskExecutor's work: all of it runs on TaskExecutor.EXECUTOR.
 */
public class AsyncTaskRunner extends TaskExecutor {

    public static void enqueue(Runnable task) {
        execute(task);
    }

    public static Future<?> submit(Runnable task) {
        return executeAsync(task);
    }
}
