/*
 * Stand-in for AMap's search SDK (com.amap.api:search). The served versions (6.5.0 to 9.7.1) only
 * forward each query to AMap's web service, which cannot be reached here, so this stand-in
 * answers on the device: a reverse-geocode request for one point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

}
