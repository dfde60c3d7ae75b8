/*
 * Thin wrappers over android.util.Log that take the caller's tag and pass the message through
 * String.valueOf, so a null message logs as the text null.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

public class LogHelper {
    public static final String TAG = "LogHelper";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Network log line; level is an android.util.Log priority (HttpLoggingInterceptor's default 2 is VERBOSE).
     */
    public static void net(int level, String tag, String msg) {
        // Log.println uses the level directly as the priority, so callers must pass one of the Log
        // constants, from 2 (VERBOSE) to 7 (ASSERT).
        Log.println(level, tag, String.valueOf(msg));
    }
}
