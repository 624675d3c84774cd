/*
 * Converts latitude/longitude pairs between GPS coordinates and the offset coordinates named in
 * the method names. Results go into a caller-supplied array as out[0] latitude and out[1]
 * longitude, so it needs length at least 2. Both public methods go through transform. It leaves
 * points outside a fixed rectangle unchanged and otherwise adds an offset built from transformLat
 * and transformLon. The reverse direction is a one-step approximation, not an exact inverse.
 */
package com.dorrinex.android.kidswatch.utils;

/**
 * GPS校正工具类
 */

public class GpsCorrect {

    static final double pi = 3.14159265358979324;
    /**
     * a and ee act as the ellipsoid's semi-major axis and squared eccentricity in transform's
     * radius-of-curvature terms.
     */
    static final double a = 6378245.0;
    static final double ee = 0.00669342162296594323;

    //GPS --> 高德
    public static void gpsTransformToGaode(double gpsLat, double gpsLon, double[] out) {
        transform(gpsLat, gpsLon, out);
    }

    //高德 --> GPS
    public static void gaodeTransformToGps(double gaodeLat, double gaodeLon, double[] out) {
        double[] tempData = new double[2];
        transform(gaodeLat, gaodeLon, tempData);
        // Computes the forward shift at the already-offset point and subtracts it, assuming the
        // shift barely changes over that distance. For example, if the forward shift there is
        // +0.002 in latitude, the result is the input minus 0.002. Points outside the rectangle
        // come back unchanged because their shift is zero.
        double dLat = tempData[0] - gaodeLat;
        double dLon = tempData[1] - gaodeLon;
        out[0] = gaodeLat - dLat;
        out[1] = gaodeLon - dLon;
    }

    private static void transform(double lat, double lon, double[] out) {
        if (outOfChina(lat, lon)) {
            out[0] = lat;
            out[1] = lon;
            return;
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;
        out[0] = mgLat;
        out[1] = mgLon;
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x
                * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math
                .sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math
                .sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math
                .sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x
                * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math
                .sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math
                .sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math
                .sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

}
