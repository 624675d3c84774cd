/*
 * Hashes strings to lowercase hex MD5 and checks email addresses against a simple pattern.
 */
package com.dorrinex.android.kidswatch.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** 字符串的MD5值（32位小写十六进制） */
    public static String stringToMD5(String string) {
        if (string == null) {
            return null;
        }
        try {
            // The UTF-8 bytes are hashed, so the digest does not depend on the device's default
            // charset.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The high nibble comes first, then the low one. Masking with 0xF drops the sign
                // extension of negative bytes, so byte 0xA5 gives "a" then "5".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
