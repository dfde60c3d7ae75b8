/*
 * Writes debug logs under the single tag MGame; a null message prints as the text null.
 */
package com.jalderio.mgame.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "MGame";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
