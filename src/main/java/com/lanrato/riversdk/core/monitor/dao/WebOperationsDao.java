/*
 * Lazily created singleton whose only operation, init, writes a log line; it keeps no state.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Storage for the web operations the monitor sees. Nothing in this build records any (the
 * web-view cache interceptor is left out), so starting it only logs.
 */
public class WebOperationsDao {
    public static final String TAG = "WebOperationsDao";

    private static volatile WebOperationsDao instance;

    private WebOperationsDao() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that already see an instance skip
     * the lock, and the second null check inside it stops two threads each creating one.
     */
    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        LogHelper.i(TAG, "init");
    }
}
