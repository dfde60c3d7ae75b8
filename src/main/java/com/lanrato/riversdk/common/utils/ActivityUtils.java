/*
 * Runs the same test as CommonUtils.isValidActivity: the activity is non-null, not finishing and
 * not destroyed.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;

public class ActivityUtils {
    public static final String TAG = "ActivityUtils";

    public static boolean isActivityAlive(Activity activity) {
        return CommonUtils.isValidActivity(activity);
    }
}
