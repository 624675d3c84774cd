/*
 * startLocation reports the newest cached fix at once, then listens on every enabled provider
 * except the passive one. Each fix is converted, saved to preferences and announced by a
 * broadcast. The manager and listener sit in static fields under the class lock, so startLocation
 * first removes any registration that an earlier call left.
 */
package com.dorrinex.android.kidswatch.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

/**
 * 手机定位：用系统 LocationManager 持续定位，把位置转换成高德坐标保存到偏好设置
 * （SharedPreferenceUtil.putLocationLatitude/putLocationLongitude），
 * 并发出 "location_update" 广播。destroyLocation() 停止定位（任一实例都可停止）。
 */
public class NewLocation {
    /**
     * The broadcast intent carries no extras, so receivers have to read the coordinates from
     * preferences.
     */
    public static final String ACTION_LOCATION_UPDATE = "location_update";

    /**
     * Minimum time between updates from each provider; the distance threshold passed with it is 0,
     * so time is the only limit.
     */
    private static final long MIN_TIME_MS = 5000;

    private static LocationManager sLocationManager;
    private static LocationListener sListener;

    public void startLocation(Context context) {
        // The listener holds on to this application context, not the caller's context, and can
        // live longer than the caller.
        final Context appContext = context.getApplicationContext();
        // Either fine or coarse permission is enough; with neither, the method returns silently
        // and registers nothing.
        if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Removing the earlier listener first keeps repeated calls from stacking up registrations.
        destroyLocation();

        Location best = null;
        // The newest cached fix by timestamp, taken from all enabled providers including the
        // passive one, is saved before the first live update comes in.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            onLocation(appContext, best);
        }

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(appContext, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // The passive provider is skipped for live updates; updates are delivered on the main
        // looper, so onLocation runs on the UI thread.
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
            }
        }
        // Manager and listener are published together under the class lock, so destroyLocation on
        // another thread sees them as a pair.
        synchronized (NewLocation.class) {
            sLocationManager = manager;
            sListener = listener;
        }
    }

    public void destroyLocation() {
        synchronized (NewLocation.class) {
            // Both fields are cleared even when nothing was registered, so calling this again does
            // no harm.
            if (sLocationManager != null && sListener != null) {
                sLocationManager.removeUpdates(sListener);
            }
            sLocationManager = null;
            sListener = null;
        }
    }

    /**
     * The converted coordinates come back in a two-element array, latitude at 0 and longitude at
     * 1, and are saved as floats. The broadcast goes out only after both are saved, and setPackage
     * limits delivery to this app's own receivers.
     */
    private static void onLocation(Context context, Location location) {
        double[] gaode = new double[2];
        GpsCorrect.gpsTransformToGaode(location.getLatitude(), location.getLongitude(), gaode);
        SharedPreferenceUtil.putLocationLatitude(context, (float) gaode[0]);
        SharedPreferenceUtil.putLocationLongitude(context, (float) gaode[1]);
        Intent intent = new Intent(ACTION_LOCATION_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
