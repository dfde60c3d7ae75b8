/*
 * Maps a UserType to the fixed lowercase name sent in login events.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The login type names the data monitor reports.
 */
public class CallLoginType {
    public static final String TAG = "CallLoginType";

    /**
     * Any type not listed yields "unknown"; a null userType throws NullPointerException, as
     * switching on a null enum always does.
     */
    public static String get(UserType userType) {
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return "guest";
            case FACEBOOK_TYPE:
                return "facebook";
            case GOOGLE_TYPE:
                return "google";
            case TWITTER_TYPE:
                return "twitter";
            case MIGRATE_CODE:
                return "migrate_code";
            default:
                return "unknown";
        }
    }
}
