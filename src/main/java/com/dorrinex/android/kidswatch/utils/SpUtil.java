/*
 * A lazily created singleton that reads string settings from a private preferences file, opened
 * with the application context.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrinex.android.kidswatch.main.WatchApplication;

/**
 * 保存字符串配置（视频通话SDK的appid、服务器地址和端口）
 */
public class SpUtil {
    private static final String PREF_NAME = "sp_util";
    private static SpUtil sInstance;

    private final SharedPreferences mPref;

    private SpUtil(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance;
     * WatchApplication.getAppContext() must already return a context on the first call.
     */
    public static synchronized SpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SpUtil(WatchApplication.getAppContext());
        }
        return sInstance;
    }

    public String getKeyString(String key) {
        // A key that was never written returns an empty string, not null.
        return mPref.getString(key, "");
    }
}
