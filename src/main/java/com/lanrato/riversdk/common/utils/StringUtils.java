/*
 * Tests for null or zero-length strings, where a blank " " counts as not empty, and turns any
 * object into JSON text for logs.
 */
package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

public class StringUtils {
    public static final String TAG = "StringUtils";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The object as JSON text, for logs.
     */
    public static String toJsonString(Object obj) {
        // A JSONObject already prints itself as JSON; passing it to Gson would serialise its
        // internal fields instead.
        if (obj instanceof JSONObject) {
            return obj.toString();
        }
        return GsonUtils.getGson().toJson(obj);
    }

    public static String describe(Object obj) {
        return toJsonString(obj);
    }
}
