/*
 * Holds one Gson made at class load and shared by every caller; Gson instances may be used across
 * threads.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

public class GsonUtils {
    public static final String TAG = "GsonUtils";
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
