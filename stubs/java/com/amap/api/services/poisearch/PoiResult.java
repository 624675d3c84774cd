/*
 * Stand-in for AMap's search SDK (com.amap.api:search). The served versions (6.5.0 to 9.7.1) only
 * forward each query to AMap's web service, which cannot be reached here, so this stand-in
 * answers on the device: the places found by a PoiSearch.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
