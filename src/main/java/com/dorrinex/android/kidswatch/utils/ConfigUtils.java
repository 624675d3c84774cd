/*
 * Reads and writes boolean flags in a private SharedPreferences file named config; each call opens
 * it by name.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;

/**
 * 应用配置项（如已读过的系统消息）
 */
public class ConfigUtils {
    private static final String PREF_NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() saves in the background, but a read straight after in the same process already
        // sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
