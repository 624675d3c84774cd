package com.dorrinex.android.kidswatch.utils;

import com.amap.api.maps2d.model.LatLng;

/**
 * 地图常量
 */
public class MapCons {
    /** 上海市中心（人民广场） */
    public static final LatLng SHANGHAI = new LatLng(31.230416, 121.473701);
}
