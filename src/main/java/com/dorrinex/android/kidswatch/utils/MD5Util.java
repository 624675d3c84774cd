/*
 * Hashes a string to a 32-character lowercase hex MD5 digest, and masks strings by XOR with a
 * fixed character.
 */
package com.dorrinex.android.kidswatch.utils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * 得到小写的md5字符串
     *
     * @param pwd
     * @return
     */
    public static String string2Md532Lowercase(String pwd) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        char[] pwdChat = pwd.toCharArray();
        byte[] pass = new byte[pwdChat.length];
        for (int i = 0; i < pwdChat.length; i++) {
            // Casting keeps only the low 8 bits of each char, so text beyond Latin-1 hashes
            // differently than its UTF-8 bytes would; U+4E2D becomes 0x2D.
            pass[i] = (byte) pwdChat[i];
        }

        byte[] digest = md5.digest(pass);

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int mByte = (0xFF & digest[i]);
            // Zero-padding gives every byte exactly two hex digits, so the 16-byte digest yields
            // 32 characters.
            if (mByte < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(mByte));
        }

        return hexString.toString();
    }

    /**
     * 每个字符与 't' 异或
     *
     * @param password
     */
    public static String convertMD5(String password) {

        char[] noncearray = password.toCharArray();

        char base = 't';

        for (int i = 0; i < noncearray.length; i++) {
            // XOR with 't' (0x74) is its own inverse, so calling this twice restores the input;
            // 'a' (0x61) becomes 0x15.
            noncearray[i] = (char) (noncearray[i] ^ base);
        }

        return new String(noncearray);
    }
}
