/*
 * Tests whether two fence edges cross, using longitude as x and latitude as y in a flat cross
 * product.
 */
package com.dorrinex.android.kidswatch.utils;

import com.amap.api.maps2d.model.LatLng;

/**
 * 多边形计算：围栏的边是否交叉
 */
public class PolygonUtil {

    /**
     * 线段 ab 与线段 cd 是否规范相交（交点在两条线段内部，端点相接或共线不算）
     */
    public boolean SegmentProperIntersection(LatLng a, LatLng b, LatLng c, LatLng d) {
        double c1 = cross(a, b, c);
        double c2 = cross(a, b, d);
        double c3 = cross(c, d, a);
        double c4 = cross(c, d, b);
        // The endpoints of each segment must lie strictly on opposite sides of the other segment's
        // line. A touching or collinear point gives a zero sign, so the product is 0 and the
        // result is false. Example with (lat,lng): a(0,0), b(2,2), c(0,2), d(2,0) give -4 and 4,
        // then 4 and -4, so true.
        return Math.signum(c1) * Math.signum(c2) < 0 && Math.signum(c3) * Math.signum(c4) < 0;
    }

    /** 向量 op 与 oq 的叉积，x为经度，y为纬度 */
    private static double cross(LatLng o, LatLng p, LatLng q) {
        return (p.longitude - o.longitude) * (q.latitude - o.latitude)
                - (p.latitude - o.latitude) * (q.longitude - o.longitude);
    }
}
