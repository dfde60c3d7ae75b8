/*
 * Reads the condition_event string from Firebase Remote Config and parses it with Gson into a
 * ConditionEvent on every call, keeping no cached copy.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;

/**
 * Reads the condition-event rules, a JSON value that remote config delivers.
 */
public class RemoteConfigLoader {
    public static final String TAG = "RemoteConfigLoader";

    public static final String KEY_CONDITION_EVENT = "condition_event";

    private static volatile RemoteConfigLoader instance;

    private RemoteConfigLoader() {
    }

    public static RemoteConfigLoader getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigLoader.class) {
                if (instance == null) {
                    instance = new RemoteConfigLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The rules, or null when remote config has none or they are not valid JSON.
     */
    public ConditionEvent getConditionEvent(Context context) {
        // Firebase returns an empty string for a key that has no value, and the check below turns
        // that into null.
        String json = FirebaseRemoteConfig.getInstance().getString(KEY_CONDITION_EVENT);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Unknown JSON keys are ignored and missing ones leave fields null, so a partial rule
            // set still parses.
            return GsonUtils.getGson().fromJson(json, ConditionEvent.class);
        } catch (JsonSyntaxException e) {
            // Logs a warning and returns null, so callers treat bad JSON the same as no rules.
            LogHelper.w(TAG, "condition_event is not valid JSON: " + e);
            return null;
        }
    }
}
