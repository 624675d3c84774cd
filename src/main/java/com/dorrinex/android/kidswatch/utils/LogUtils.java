/*
 * Builds prefixed log tags from class names and passes debug and error messages to
 * android.util.Log.
 */
package com.dorrinex.android.kidswatch.utils;

import android.util.Log;

/**
 * 日志工具：按类名生成TAG
 */
public class LogUtils {
    private static final String LOG_PREFIX = "kidswatch_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        // Tags are cut to 23 characters, which leaves 13 for the class name after the 10-character
        // prefix; SharedPreferenceUtil becomes "kidswatch_SharedPrefere".
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
