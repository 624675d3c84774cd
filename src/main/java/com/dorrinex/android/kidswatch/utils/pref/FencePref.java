/*
 * Stores each watch's fence radius and center in a private preferences file, with the watch id in
 * every key.
 */
package com.dorrinex.android.kidswatch.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每块手表的安全区域（圆心和半径）
 */
public class FencePref {
    private static final String PREF_NAME = "fence_pref";
    private static final String KEY_RADIUS = "fence_radius_";
    private static final String KEY_LATITUDE = "fence_latitude_";
    private static final String KEY_LONGITUDE = "fence_longitude_";

    private final SharedPreferences mPref;

    private FencePref(Context context) {
        // Each getFencePref call builds a new wrapper over the same file, opened with the
        // application context.
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static FencePref getFencePref(Context context) {
        return new FencePref(context);
    }

    public void setFenceRadius(int radius, long watchId) {
        // The key gets the id appended, so watch 42 uses "fence_radius_42"; apply writes in the
        // background.
        mPref.edit().putInt(KEY_RADIUS + watchId, radius).apply();
    }

    public void setFenceCenter(double latitude, double longitude, long watchId) {
        // SharedPreferences has no double type, so the coordinates are stored as strings;
        // String.valueOf keeps full double precision. Both keys are written in one edit.
        mPref.edit()
                .putString(KEY_LATITUDE + watchId, String.valueOf(latitude))
                .putString(KEY_LONGITUDE + watchId, String.valueOf(longitude))
                .apply();
    }
}
