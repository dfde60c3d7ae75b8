/*
 * Copies every property of the bundled riversdk_config.properties asset into a given DataMap,
 * using the context kept by RiverSDKApplicationProxy.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the SDK config file shipped in the app's assets.
 */
public class ConfigLoader {

    public static final String TAG = "ConfigLoader";
    private static final String CONFIG_FILE = "riversdk_config.properties";

    public static void load(DataMap dataMap) {
        // Null until RiverSDKApplicationProxy.init has run, so init must come first.
        Context context = RiverSDKApplicationProxy.getContext();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            LogHelper.e(TAG, "load " + CONFIG_FILE + " failed: " + e);
            // A missing or unreadable file leaves the map as it was.
            return;
        }
        for (String name : properties.stringPropertyNames()) {
            // Existing keys with the same name are overwritten, and the values stored are strings.
            dataMap.put(name, properties.getProperty(name));
        }
    }
}
