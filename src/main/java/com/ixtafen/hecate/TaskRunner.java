/*
 * Runs tasks on a fixed pool of two worker threads and posts runnables to the main looper, for the
 * sale manager's queries, banner loads and UI updates.
 */
package com.ixtafen.hecate;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器：后台线程池执行任务，主线程 Handler 回调。
 */
public final class TaskRunner {
    final ExecutorService executor = Executors.newFixedThreadPool(2);
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    void runInBackground(final Runnable runnable) {
        // Once the pool is shut down, tasks are dropped without any error instead of being
        // rejected.
        if (executor.isShutdown() || executor.isTerminated()) return;
        executor.execute(runnable);
    }

}
