/*
 * Reads one application meta-data value from the manifest through the PackageManager.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.common.log.LogHelper;

public class ManifestUtil {
    public static final String TAG = "ManifestUtil";

    /**
     * The application's meta-data value under key (Boolean, String, Integer... as the manifest
     * gives it), or null when it is not there.
     */
    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and that case
            // returns null just like a missing key.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package is logged and also returns null, so callers
            // see every failure as an absent value.
            LogHelper.e(TAG, "getMetaData " + key + ": " + e);
            return null;
        }
    }
}
