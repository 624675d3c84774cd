/*
 * Converts points between GPS (WGS-84) and map (GCJ-02) coordinates through GpsCorrect, which
 * fills a two-element array, and wraps the result in the map or search library's point type.
 * bd_encrypt converts further from GCJ-02 to BD-09 by a shift worked out in polar form here.
 */
package com.dorrinex.android.kidswatch.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.dorrinex.android.kidswatch.model.bean.LngLat;

/**
 * 坐标转换：手表上报的是GPS坐标（WGS-84），高德地图使用国测局坐标（GCJ-02），见 GpsCorrect
 */
public class AMapUtil {

    /**
     * π × 3000 / 180, the angle factor in bd_encrypt's sine and cosine terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /** GPS坐标 → 高德坐标 */
    public static LatLng getCorrectLatLng(double latitude, double longitude) {
        // The array receives latitude at index 0 and longitude at index 1, the order LatLng takes.
        double[] out = new double[2];
        GpsCorrect.gpsTransformToGaode(latitude, longitude, out);
        return new LatLng(out[0], out[1]);
    }

    /** GPS坐标 → 高德坐标（搜索用的点） */
    public static LatLonPoint getCorrectLatLngPoint(double latitude, double longitude) {
        double[] out = new double[2];
        GpsCorrect.gpsTransformToGaode(latitude, longitude, out);
        return new LatLonPoint(out[0], out[1]);
    }

    /** 高德坐标 → GPS坐标 */
    public static LatLng getGspLatLng(double latitude, double longitude) {
        double[] out = new double[2];
        GpsCorrect.gaodeTransformToGps(latitude, longitude, out);
        return new LatLng(out[0], out[1]);
    }

    /**
     * Only repackages the point; no conversion happens.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /** 高德坐标（GCJ-02） → 百度坐标（BD-09） */
    public static LngLat bd_encrypt(LatLng latLng) {
        // x is longitude and y latitude, so z is the point's distance from the origin in degrees
        // and theta its angle, each nudged by a small correction.
        double x = latLng.longitude;
        double y = latLng.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // Back from polar form with fixed offsets added, passing longitude first.
        return new LngLat(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }
}
