/*
 * Holds one shared Handler for the game's command messages; it is null until some code assigns it.
 */
package com.jalderio.mgame.plugin;

import android.os.Handler;

/**
 * The game's scripts post their command messages to this handler.
 */
public class UnityPlugin {
    public static final String TAG = "UnityPlugin";

    public static Handler sdkHandler;
}
