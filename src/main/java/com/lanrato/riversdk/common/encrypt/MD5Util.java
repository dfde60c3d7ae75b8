/*
 * Hashes a string's UTF-8 bytes with MD5 and spells out the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static final String TAG = "MD5Util";

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the string (the "sign" the SDK's servers check).
     */
    public static String getMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble comes first, and the mask after the shift drops the sign bits of
                // negative bytes. For example, byte -93 (0xA3) gives (b >> 4) & 0xf = 10 and b &
                // 0xf = 3, written as a3.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java runtime has MD5
            throw new IllegalStateException(e);
        }
    }
}
