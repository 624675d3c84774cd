/*
 * Shows a watch's location history for a chosen day on an AMap 2D map, with details of a tapped
 * point in a bottom panel. The title bar's calendar icon asks FootPrintManager to show a date
 * picker, and results reach getFootPrintSuccess, which stores the response on the manager and asks
 * it to draw the marks. addMarker, addAMapLineOptions, removeAMap and invalidateAMap expose the
 * map for drawing. Tapping a marker treats its title as an index into the stored data, fills the
 * panel with location type and time, and starts an asynchronous reverse geocode whose result fills
 * the address line. MapView lifecycle calls are forwarded.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getWatchAddressResponse;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.FootPrintManager;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;

import java.text.SimpleDateFormat;

public class FootPrintActivity extends XBaseFragmentActivity implements GeocodeSearch.OnGeocodeSearchListener,AMap.OnMarkerClickListener {
    /**
     * Created in initData; its resp field holds the last successful response, which onMarkerClick
     * indexes into.
     */
    private FootPrintManager mFootPrintManager = null;

    @BindView(R.id.title_bar)
    TitleBarView titleBar;
    @BindView(R.id.map_home_foot_print)
    MapView mapHomeFootPrint;
    private AMap aMap;
    /**
     * Created together with the map and reports back through this activity's onRegeocodeSearched
     * and onGeocodeSearched.
     */
    private GeocodeSearch geocodeSearch;
    @BindView(R.id.tv_infowindow_location)
    TextView tvInfowindowLocation;
    @BindView(R.id.tv_infowindow_type)
    TextView tvInfowindowType;
    @BindView(R.id.tv_infowindow_date)
    TextView tvInfowindowDate;
    @BindView(R.id.ll_info_window)
    LinearLayout llInfoWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_print);
        ButterKnife.bind(this);
        initMapView(savedInstanceState);
        initData();
    }

    private void initMapView(Bundle savedInstanceState) {
        mapHomeFootPrint.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapHomeFootPrint.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            aMap.setOnMarkerClickListener(this);
            // Starting zoom four below the maximum; removeAMap can later refit the view to bounds.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHomeFootPrint.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHomeFootPrint.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapHomeFootPrint.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHomeFootPrint.onSaveInstanceState(outState);
    }

    private void initData() {
        this.mFootPrintManager = new FootPrintManager(this);
        titleBar.setTitle(getString(R.string.title_bar_footprint));
        titleBar.setRightIcon(R.drawable.calendar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFootPrintManager.showFootPrintDatePickerDialog();
            }
        });
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only result code 1000 is taken as success; any other code is appended to the generic
        // error string along with the callback name.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                if (addressName != null) {
                    tvInfowindowLocation.setText(addressName);
                }
            } else {
                // A successful search without a formatted address only shows the no-result toast
                // and leaves the panel's previous address in place.
                ToastUtil.show(this, R.string.no_result);
            }
        } else {
            ToastUtil.show(mContext, getString(R.string.error_other) + rCode + ", onRegeocodeSearched");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

        // Here code 0 counts as success, 27 shows the network-error string, 32 the key-error
        // string, and anything else the generic error followed by the code.
        if (rCode == 0) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                // Only the first match is used: the camera animates to it at zoom 15 and a toast
                // shows its coordinates and formatted address.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                ToastUtil.show(this, "经纬度值:" + address.getLatLonPoint() + "\n" + "位置描述:"
                        + address.getFormatAddress());
            } else {
                ToastUtil.show(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.show(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(this, R.string.error_key);
        } else {
            ToastUtil.show(this, getString(R.string.error_other) + rCode);
        }

    }

    /**
     * 逆地理编码：根据经纬度异步查询地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Searches within 200 meters of the point in AMap coordinates; the answer arrives later in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);  //设置所需要解析的经纬度
    }

    public void getFootPrintSuccess(getWatchAddressResponse resp, long chooseDate) {
        // A failed response leaves the previously stored resp in place, resets the panel to
        // placeholders and toasts the server's result message.
        if (resp.isFunctionOK()) {
            mFootPrintManager.resp = resp;
            mFootPrintManager.showFootPrintMarks(chooseDate, resp);
        } else {
            showDefaultBottomHint();
            LocalUtils.showToast(this, resp.getResultMsg());
        }
    }

    public void invalidateAMap() {
        aMap.invalidate();
    }

    public void removeAMap(LatLngBounds latLngBounds) {
        // Fits the camera to the given bounds with 10 px of padding.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
    }

    public Polyline addAMapLineOptions(PolylineOptions mPolylineOptions) {
        return aMap.addPolyline(mPolylineOptions);
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return aMap.addMarker(markerOptions);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mFootPrintManager.resp != null && mFootPrintManager.resp.isFunctionOK()) {
            // Marker titles must be decimal indices into resp.getData(): a title of 3 selects the
            // fourth record, whose type, time and coordinates fill the panel; a non-numeric title
            // makes Integer.valueOf throw NumberFormatException.
            int j = Integer.valueOf(marker.getTitle());
            updateFootBottomView(mFootPrintManager.resp.getData().get(j).getLocateType(), mFootPrintManager.resp.getData().get(j).getGmtCreate());
            // The record's raw latitude and longitude go through AMapUtil.getCorrectLatLngPoint
            // before the reverse geocode.
            LatLonPoint latLonPoint = AMapUtil.getCorrectLatLngPoint(mFootPrintManager.resp.getData().get(j).getLatitude(), mFootPrintManager.resp.getData().get(j).getLongitude());
            getAddress(latLonPoint);
        } else {
            showDefaultBottomHint();
        }
        // Returning false lets the map also run its default marker-click behaviour.
        return false;
    }

    public void showDefaultBottomHint(){
        tvInfowindowType.setText(R.string.foot_default_internet_type);
        tvInfowindowDate.setText(getString(R.string.foot_default_time));
        tvInfowindowLocation.setText(getString(R.string.foot_default_location));
    }

    /**
     * Both callbacks inflate a fresh custom_info_menu view on every call and bind nothing from the
     * marker.
     */
    private AMap.InfoWindowAdapter   infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return getLayoutInflater().inflate(R.layout.custom_info_menu,
                    null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return getLayoutInflater().inflate(R.layout.custom_info_menu,
                    null);
        }
    };

    public void updateFootBottomView(String internetType, long time) {
        // time is read as epoch milliseconds and shown to the minute in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tvInfowindowDate.setText(format.format(time));
        // Only the exact strings BASE and WIFI get their own labels; every other type is shown as
        // GPS.
        if (internetType.equals("BASE")) {
            tvInfowindowType.setText("基站定位");
        } else if (internetType.equals("WIFI")) {
            tvInfowindowType.setText("WIFI定位");
        } else {
            tvInfowindowType.setText("GPS定位");
        }
    }
}
