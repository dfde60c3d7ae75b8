/*
 * Delegates to StringUtils, so only null or zero-length strings count as empty.
 */
package com.lanrato.riversdk.common.utils;

public class StringVerifyUtil {
    public static final String TAG = "StringVerifyUtil";

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }
}
