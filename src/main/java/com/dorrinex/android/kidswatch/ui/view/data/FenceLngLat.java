/*
 * Holds one fence point as latitude and longitude strings; Serializable so it can be written along
 * with the FenceModel whose lists contain it.
 */
package com.dorrinex.android.kidswatch.ui.view.data;

import java.io.Serializable;

/**
 * 电子围栏的一个点（高德坐标，字符串形式）
 */
public class FenceLngLat implements Serializable {

    private String lat;
    private String lon;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
