/*
 * Base login manager with shared helpers: failure reports to the data monitor, and a check for
 * third-party account types.
 */
package com.lanrato.riversdk.core.login.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a build's login manager.
 */
public class LoginManager {
    public static final String TAG = "LoginManager";

    /**
     * Reports a login failure to the data monitor. level 1: platform sign-in failed, 2: server request failed.
     */
    protected static void report(Context context, int level, String type, String msg) {
        LogHelper.e(TAG, "report level=" + level + " type=" + type + " msg=" + msg);
        // For example, level 2, type "fb" and msg "timeout" send custom_sdk_failed with action
        // "fb" and {level:"2", msg:"timeout"}; the level is turned into a string.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", String.valueOf(level));
        params.put("msg", msg);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_failed", type, params);
    }

    /**
     * True only for Facebook, Google and Twitter; anonymous, migrate code and NULL_TYPE give
     * false.
     */
    protected static boolean isThirdPlatLogin(UserType userType) {
        return userType == UserType.FACEBOOK_TYPE || userType == UserType.GOOGLE_TYPE
                || userType == UserType.TWITTER_TYPE;
    }
}
