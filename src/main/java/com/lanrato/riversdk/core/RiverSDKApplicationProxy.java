/*
 * Holds the application context in a static field, so SDK code that has no context of its own can
 * reach one.
 */
package com.lanrato.riversdk.core;

import android.content.Context;

/**
 * Keeps the application context for SDK parts that are not handed one.
 */
public class RiverSDKApplicationProxy {
    public static final String TAG = "RiverSDKApplicationProxy";

    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
