/*
 * Stand-in for AMap's search SDK (com.amap.api:search). The served versions (6.5.0 to 9.7.1) only
 * forward each query to AMap's web service, which cannot be reached here, so this stand-in
 * answers on the device: keyword search for places. With no place data at hand, searchPOIAsyn answers on the
 * main thread with the keyword itself as the one place found: at the point the keyword names
 * when it is "latitude,longitude", otherwise in the centre of Shanghai, in the
 * query's city.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private static final LatLonPoint DEFAULT_CENTER = new LatLonPoint(31.230416, 121.473701);

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    private PoiResult searchPOI() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        String keyword = query.getQueryString() == null ? "" : query.getQueryString().trim();
        if (!keyword.isEmpty() && query.getPageNum() == 0 && query.getPageSize() > 0) {
            PoiItem item = new PoiItem("0", pointOf(keyword), keyword, "");
            item.setCityName(query.getCity() == null ? "" : query.getCity());
            pois.add(item);
        }
        return new PoiResult(query, pois);
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(searchPOI(), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static LatLonPoint pointOf(String keyword) {
        String[] parts = keyword.split(",");
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lon = Double.parseDouble(parts[1].trim());
                if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                    return new LatLonPoint(lat, lon);
                }
            } catch (NumberFormatException ignored) {
                // not a point: a place name
            }
        }
        return DEFAULT_CENTER;
    }
}
