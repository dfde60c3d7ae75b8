/*
 * Click hook: drops repeat clicks, lets AopUtil fill a parameter map from the invoker and view,
 * and sends it as a view_click event under custom_sdk_ui.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.view.View;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a click on a view with what identifies it (id, type, text, screen, container).
 */
public class RiverAutoTrackHelper {
    public static final String TAG = "RiverAutoTrackHelper";

    public static void trackViewOnClick(Object invoker, View view) {
        if (MonitorUtil.isDoubleClick(view)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Every click counts, whatever the checked state of a check box or switch.
        if (AopUtil.injectClickInfo(invoker, view, params, true)) {
            // An event goes out only when injectClickInfo returns true.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "view_click", params);
        }
    }
}
