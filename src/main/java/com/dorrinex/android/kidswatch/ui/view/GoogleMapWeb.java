/*
 * Loads a hosted map page into a WebView and drives it by running JavaScript functions built as
 * URL strings, while the page reports back through a bridge object registered under the name
 * KidsWatch. Setup in init runs in every constructor, before showGoogleMap can load the page. Once
 * the page calls onMapCreated, isMapCreated becomes true and the listener is told; updateMarkers,
 * drawCircle, setMapCenter and setMapZoom send nothing before that, whereas clearOverlay,
 * drawPolyline and setMapBounds post their scripts regardless. The circle fields are shared:
 * drawCircle writes them and the page's callbacks overwrite them.
 */
package com.dorrinex.android.kidswatch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class GoogleMapWeb extends WebView {

    private static final String TAG = "GoogleMapWeb";
    private static final String WEB_URL = "https://maps.example/app/google.html";
    private boolean isMapCreated = false;
    private OnWebMapListener mapListener;
    private int maxRadius, minRadius;
    /**
     * Public so callers can read the circle's latest center and radius, whether set by drawCircle
     * or pushed back by the page.
     */
    public double circleLat, circleLng;
    public int circleRadius;

    public interface OnWebMapListener {
        public void onMapCreated();
    }

    public static class MarkerInfo {
        public double latitude, longitude;
        public String time;
        public boolean isOnline;
    }

    public GoogleMapWeb(Context context) {
        super(context);
        init(context);
    }

    public GoogleMapWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public GoogleMapWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSaveFormData(false);

        // Geolocation data goes into an app-private directory named database, which getDir creates
        // if it is absent.
        String path = context.getDir("database", Context.MODE_PRIVATE).getPath();
        getSettings().setGeolocationDatabasePath(path);

        getSettings().setGeolocationEnabled(true);
        getSettings().setDatabaseEnabled(true);
        invokeZoomPicker();

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The page reaches the WebCallBack methods through this name; only methods marked
        // JavascriptInterface are callable from it.
        addJavascriptInterface(new WebCallBack(), "KidsWatch");
    }

    public void showGoogleMap() {
        loadUrl(WEB_URL);
    }

    public void clearOverlay() {
        // Posting moves the loadUrl call onto the view's UI thread, so these methods can be called
        // from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:clearOverlay()");
            }
        });
    }

    public void updateMarkers(final List<MarkerInfo> markerInfos) {
        if (isMapCreated) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (MarkerInfo info : markerInfos) {
                        // Each marker becomes its own script call; doubles and booleans are
                        // concatenated as JavaScript literals, for example addMarker(22.5, 114.1,
                        // true).
                        loadUrl("javascript:addMarker(" + info.latitude + ", " + info.longitude + ", " + info.isOnline + ")");
                    }
                }
            });
        }
    }

    /**
     * The values are stored even before the map exists, but the circle is only sent to the page
     * once the page has reported creation.
     */
    public void drawCircle(final double latitude, final double longitude, final int radius, final int maxRadius, final int minRadius) {
        this.circleLat = latitude;
        this.circleLng = longitude;
        this.circleRadius = radius;
        this.maxRadius = maxRadius;
        this.minRadius = minRadius;
        if (isMapCreated) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:addCircle(" + latitude + ", " + longitude + ", " + radius + ", " + maxRadius + ", " + minRadius + ")");
                }
            });
        }
    }

    public void drawPolyline(final List<MarkerInfo> markerInfos) {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < markerInfos.size(); i++) {
                    // The time is wrapped in single quotes so it reaches the page as a string;
                    // points are added one by one, and drawPolyLine then draws them as one line.
                    loadUrl("javascript:addPolyLinePoint(" + markerInfos.get(i).latitude + ", " + markerInfos.get(i).longitude + ", '" + markerInfos.get(i).time + "')");
                }
                loadUrl("javascript:drawPolyLine()");
            }
        });

    }

    public void setMapCenter(final double latitude, final double longitude) {
        if (isMapCreated) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:setMapCenter(" + latitude + ", " + longitude + ")");
                }
            });
        }
    }

    public void setMapZoom(final int zoom) {
        if (isMapCreated) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:setMapZoom(" + zoom + ")");
                }
            });
        }
    }

    public void setMapBounds(final List<MarkerInfo> markerInfos) {
        post(new Runnable() {
            @Override
            public void run() {
                // Max values start at the lowest possible coordinates and min values at the
                // highest, so the first marker replaces all four. For markers (10, 20) and (12,
                // 18) the script becomes setMapBounds(12.0,20.0,10.0,18.0).
                double maxLat = -90.00;
                double maxLng = -180.00;
                double minLat = 90.00;
                double minLng = 180.00;
                int size = markerInfos.size();

                if (size > 1) {
                    for (int i = 0; i < size; i++) {
                        maxLat = Math.max(maxLat, markerInfos.get(i).latitude);
                        maxLng = Math.max(maxLng, markerInfos.get(i).longitude);
                        minLat = Math.min(minLat, markerInfos.get(i).latitude);
                        minLng = Math.min(minLng, markerInfos.get(i).longitude);
                    }
                    loadUrl("javascript:setMapBounds(" + maxLat + "," + maxLng + "," + minLat + "," + minLng + ")");
                } else {
                    // A single point gives no box to fit, so the map is centered on it instead;
                    // this branch reads element 0, so the list needs at least one entry.
                    loadUrl("javascript:setMapCenter(" + markerInfos.get(0).latitude + ", " + markerInfos.get(0).longitude + ")");
                }
            }
        });
    }

    public void setOnWebMapListener(OnWebMapListener listener) {
        mapListener = listener;
    }

    /**
     * The page's JavaScript invokes these methods on a WebView background thread, not the UI
     * thread, and they write this view's fields directly.
     */
    class WebCallBack {
        @JavascriptInterface
        public void onMapCreated() {
            // Set before the listener is notified, so calls the listener makes, such as
            // updateMarkers, are no longer skipped.
            isMapCreated = true;
            if (mapListener != null) {
                mapListener.onMapCreated();
            }
        }

        @JavascriptInterface
        public void onCircleRadiusChanged(int radius) {
            // Lets the page push a new radius, overwriting the value drawCircle stored.
            circleRadius = radius;
        }

        @JavascriptInterface
        public void onCircleCenterChanged(double lat, double lng) {
            circleLat = lat;
            circleLng = lng;
        }

        @JavascriptInterface
        public void onMapError(int error) {
        }
    }

}
