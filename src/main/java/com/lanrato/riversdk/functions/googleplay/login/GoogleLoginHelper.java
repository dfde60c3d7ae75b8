/*
 * Holds only a log tag and has no behaviour of its own.
 */
package com.lanrato.riversdk.functions.googleplay.login;

/**
 * Held by GooglePlayAuthHandler; the sign-in itself runs in GoogleActivity.
 */
public class GoogleLoginHelper {
    public static final String TAG = "GoogleLoginHelper";
}
