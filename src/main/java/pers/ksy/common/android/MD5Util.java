/*
 * Hashes text with MD5 and writes the 16-byte digest as 32 lowercase hex characters. The tests
 * hash passwords with it before register, login and password change.
 */
package pers.ksy.common.android;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of text.
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @param text 原文，按UTF-8编码
     * @return 32位小写十六进制MD5
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask keeps only the high nibble, because >> on a signed byte fills with
                // ones: 0xAB is -85, -85 >> 4 is -6, and -6 & 0xf is 10, which gives 'a'.
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0xf];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0xf];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform provides MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
