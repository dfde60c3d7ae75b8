/*
 * Static helpers, each reading one entry of the map and writing its new form back under the same
 * key.
 */
package com.lanrato.riversdk.core.monitor.utils;

import java.util.Map;

/**
 * Shapes event parameters before they are sent. Both methods change the map in place.
 */
public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";

    /** Analytics services keep at most this many characters of a parameter value. */
    private static final int MAX_VALUE_LENGTH = 100;

    /**
     * A missing message is sent as "", a long one is cut to what the analytics keep.
     */
    public static void handleMsg(Map<String, Object> params) {
        // Always writes "msg", even when absent; a non-String value becomes its text, e.g. Integer
        // 404 becomes "404", and a 150-character message keeps only characters 0 to 99.
        Object msg = params.get("msg");
        String text = msg == null ? "" : String.valueOf(msg);
        if (text.length() > MAX_VALUE_LENGTH) {
            text = text.substring(0, MAX_VALUE_LENGTH);
        }
        params.put("msg", text);
    }

    /**
     * Drops the query of the "url" parameter: its values (tokens, signs) are not reported.
     */
    public static void clipGetRequsetUrl(Map<String, Object> params) {
        Object url = params.get("url");
        // Cut at the first "?": "/pay?a=1&b=2" becomes "/pay"; a non-String value or one without
        // "?" is left untouched.
        if (url instanceof String && ((String) url).contains("?")) {
            params.put("url", ((String) url).substring(0, ((String) url).indexOf('?')));
        }
    }
}
