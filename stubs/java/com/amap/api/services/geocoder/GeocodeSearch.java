/*
 * Stand-in for AMap's search SDK (com.amap.api:search). The served versions (6.5.0 to 9.7.1) only
 * forward each query to AMap's web service, which cannot be reached here, so this stand-in
 * answers on the device: reverse geocoding. getFromLocationAsyn answers on the main thread, as the real SDK
 * does, with an address text computed from the point itself (hemisphere and degrees), since no
 * address data is at hand.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    private RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        return new RegeocodeAddress(String.format(Locale.ROOT, "%s%.6f°, %s%.6f°",
                p.getLatitude() >= 0 ? "北纬" : "南纬", Math.abs(p.getLatitude()),
                p.getLongitude() >= 0 ? "东经" : "西经", Math.abs(p.getLongitude())));
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, getFromLocation(query)),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
