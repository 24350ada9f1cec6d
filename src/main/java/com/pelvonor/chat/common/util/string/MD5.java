/*
 * Hashes bytes with MD5 and writes each digest byte as two lower-case hex digits, giving 32
 * characters; any exception yields an empty string.
 */
package com.pelvonor.chat.common.util.string;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 digests.
 */
public class MD5 {

    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask makes negative bytes print as two digits, so -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMD5(String text) {
        // getBytes() with no argument encodes with the platform default charset.
        return getMD5(text.getBytes());
    }
}
