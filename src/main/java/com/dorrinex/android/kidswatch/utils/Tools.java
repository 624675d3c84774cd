/*
 * Normalizes and validates phone numbers and converts dp to pixels with a context's density.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * 手机号码与尺寸工具
 */
public class Tools {

    /** 中国大陆手机号码：1开头，第二位3-9，共11位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Accepts any 11 digits with no check on the leading digits, unlike MOBILE.
     */
    private static final Pattern PHONE = Pattern.compile("^\\d{11}$");

    /** 去掉号码中的空格、横线和国家码 */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        // Removes whitespace, hyphens and parentheses, then at most one leading country code: "+86
        // (138) 0000-0000" becomes "13800000000".
        String number = phoneNumber.replaceAll("[\\s\\-()]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("0086")) {
            number = number.substring(4);
        }
        return number;
    }

    public static boolean isMobileNO(String mobiles) {
        // Both checks match the whole string exactly as given, so separators or a +86 prefix make
        // them fail.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /** 是否已输入完整的11位号码 */
    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way as SystemUtils.dip2px, but uses this context's density.
        return (int) (dpValue * scale + 0.5f);
    }
}
