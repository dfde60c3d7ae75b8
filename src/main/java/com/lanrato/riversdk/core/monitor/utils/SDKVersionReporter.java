/*
 * Sends one custom_sdk_statistics event, key sdk_version, whose map holds the fixed SDK_VERSION
 * string and the game version RiverDataMonitor gives.
 */
package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's and the game's version once a login completes.
 */
public class SDKVersionReporter {
    public static final String TAG = "SDKVersionReporter";

    /**
     * Written into the class as a constant, not read from the package.
     */
    private static final String SDK_VERSION = "1.0.0";

    public static void trackSDKVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("sdk_version", SDK_VERSION);
        params.put("game_version", RiverDataMonitor.getInstance().getGameVersion());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "sdk_version", params);
    }
}
