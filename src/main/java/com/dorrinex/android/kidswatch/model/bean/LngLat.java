/*
 * Immutable coordinate pair in the Baidu system, with longitude first in the constructor. Both
 * values are fixed once the object is built.
 */
package com.dorrinex.android.kidswatch.model.bean;

/**
 * 经纬度（百度坐标系）
 */
public class LngLat {
    private double longitude;
    private double lantitude;

    public LngLat(double longitude, double lantitude) {
        this.longitude = longitude;
        this.lantitude = lantitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLantitude() {
        return lantitude;
    }
}
