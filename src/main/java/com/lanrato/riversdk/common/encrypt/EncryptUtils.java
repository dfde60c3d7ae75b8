/*
 * Passes straight to MD5Util, so the result is the 32-character lower-case hex MD5 of the string.
 */
package com.lanrato.riversdk.common.encrypt;

public class EncryptUtils {
    public static final String TAG = "EncryptUtils";

    /**
     * One-way digest of the string, used to make ids (the data monitor's play id).
     */
    public static String encrypt(String str) {
        return MD5Util.getMd5(str);
    }
}
