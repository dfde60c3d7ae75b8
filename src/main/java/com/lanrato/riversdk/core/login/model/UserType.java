/*
 * Account types whose enum names are their stored form, read back by toUserType.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * Account types. toString() is the stored and transmitted form; toUserType reads it back.
 */
public enum UserType {
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE,
    MIGRATE_CODE,
    NULL_TYPE;

    /**
     * Unknown or null text gives NULL_TYPE.
     */
    public static UserType toUserType(String type) {
        for (UserType userType : values()) {
            // Exact, case-sensitive name match: "GOOGLE_TYPE" gives GOOGLE_TYPE, but "google"
            // gives NULL_TYPE.
            if (userType.toString().equals(type)) {
                return userType;
            }
        }
        return NULL_TYPE;
    }
}
