/*
 * Base hook for a build's own startup code; the default onCreate only logs the runtime class name,
 * so subclasses override it to do real work.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Start of a build's SDK part; RiverSDKApplication runs it once the SDK itself is set up.
 */
public class BaseApplication {
    public static final String TAG = "BaseApplication";

    public void onCreate(Context context) {
        LogHelper.i(TAG, "onCreate " + getClass().getName());
    }
}
