/*
 * A lazily made singleton that runs tasks on the SDK's shared SDKExecutorService and does no work
 * of its own.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.core.executors.SDKExecutorService;

public class TaskExecutor {
    public static final String TAG = "TaskExecutor";
    private static volatile TaskExecutor instance;

    public static TaskExecutor getInstance() {
        // Double-checked locking on a volatile field ensures only one instance is ever created
        // across threads.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        SDKExecutorService.getInstance().execute(task);
    }
}
