/*
 * Stand-in for AMap's search SDK (com.amap.api:search). The served versions (6.5.0 to 9.7.1) only
 * forward each query to AMap's web service, which cannot be reached here, so this stand-in
 * answers on the device: the address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
