/*
 * Runs SDK work either on a shared background pool or on the main thread, from one lazily created
 * singleton.
 */
package com.lanrato.riversdk.core.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKExecutorService {
    public static final String TAG = "SDKExecutorService";
    private static volatile SDKExecutorService instance;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks run in parallel with
     * no queue limit.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static SDKExecutorService getInstance() {
        if (instance == null) {
            synchronized (SDKExecutorService.class) {
                if (instance == null) {
                    instance = new SDKExecutorService();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task on a background thread.
     */
    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * Posts the task to the main looper.
     */
    public void executeInMainThread(Runnable task) {
        // Creates a new Handler on each call; post returns at once, and the task runs later on the
        // main thread even when called from it.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
