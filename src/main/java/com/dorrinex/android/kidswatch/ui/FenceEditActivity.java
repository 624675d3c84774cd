/*
 * Lets a user draw an electronic fence of three to five points on an AMap 2D map around a movable
 * center marker, then creates or updates that fence on the server. onCreate binds the views,
 * prepares the map and geocoder, and then loads a center point. That point comes from an existing
 * FenceModel passed in the intent, or else from the watch's last position, falling back to the
 * phone's stored location. Map taps add numbered vertex markers, drags move them and redraw the
 * outline, and dragging the center or picking a search result updates centerAddress. Saving checks
 * the point count, name, address and self-crossing, serializes the points with Gson and sends them
 * through Retrofit, closing the screen on success. When isMainUser is false, the editing controls
 * are hidden or disabled and marker taps show a notice instead.
 */
package com.dorrinex.android.kidswatch.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.AddressPopwindow;
import com.dorrinex.android.kidswatch.ui.view.FootPrintMarker;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.data.FenceLngLat;
import com.dorrinex.android.kidswatch.ui.view.data.FenceModel;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.GpsCorrect;
import com.dorrinex.android.kidswatch.utils.PolygonUtil;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the map's marker-click and map-click listener and as the geocoder result listener;
 * initMapView wires these to the map and geocoder.
 */
public class FenceEditActivity extends XBaseFragmentActivity implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.OnMapLongClickListener, GeocodeSearch.OnGeocodeSearchListener {
    @BindView(R.id.title_bar)
    TitleBarView titleBar;
    @BindView(R.id.et_fence_edit_name)
    EditText etFenceEditName;
    @BindView(R.id.rg_fence_type)
    RadioGroup rgFenceType;

    /**
     * Obtained once from the MapView in initMapView; every marker, polygon and polyline on this
     * screen is added to it.
     */
    private AMap aMap;
    private AddressPopwindow addressPopwindow;

    /**
     * Center marker, titled "-1"; its current position, not the latitude/longitude fields, is what
     * save sends as centerLatLon.
     */
    private Marker meMarker;
    /**
     * Fence vertices in drawing order, never more than five; the marker at index i has title i+1,
     * which addMarkerRemove parses to find it again.
     */
    private ArrayList<Marker> fenceMarkers = new ArrayList<>();
    /**
     * Current filled area and closed outline, kept so drawableFence can remove them before drawing
     * new ones.
     */
    private Polygon polygon;
    private Polyline polygonline;

    private long deviceId;
    private boolean isMainUser;
    private GeocodeSearch geocodeSearch;
    //如果没有 责定位默认位置
    private LatLng latlng = new LatLng(31.13535821, 121.39847363);
    /**
     * Updated together with latlng only when the watch has a stored position.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(31.13535821, 121.39847363);
    /**
     * Current center; set from the loaded fence, the watch, stored preferences, a center drag or a
     * picked search result, and the clean button re-creates the center marker here.
     */
    private double latitude;
    private double longitude;
    /**
     * Must be non-empty for save; filled by reverse geocoding, a picked search result or the
     * loaded fence.
     */
    private String centerAddress;
    /**
     * Non-null means an existing fence is being edited, which switches save from the create call
     * to the update call.
     */
    private FenceModel fenceModel;
    /**
     * 1 while the danger button is checked, otherwise 0; sent to the server as "remark".
     */
    private int remarkType;

    /**
     * The two radio buttons also arrive here but fall to the default branch; their choice is
     * tracked by the listener set in initData.
     */
    @OnClick({R.id.lay_fence_search_btn, R.id.tv_fence_edit_clean,
            R.id.tv_fence_edit_save, R.id.rb_fence_type_danger, R.id.rb_fence_type_security})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_fence_search_btn:
                doSearchQuery();
                break;
            case R.id.tv_fence_edit_clean:
                // Clearing the map also removes the center marker, so it is re-added at the last
                // center; the emptied list makes the next tap start again at number 1.
                fenceMarkers.clear();
                aMap.clear();
                addMeMarker(latitude, longitude);
                aMap.invalidate();
                break;
            case R.id.tv_fence_edit_save:
                // getIsCross returns false for three or fewer points, so running it before the
                // count check has no effect on the outcome.
                boolean isCross = getIsCross();
                // Checks run in the order count, name, address, crossing; the first one that fails
                // shows a toast and breaks out without any request.
                if (fenceMarkers.size() < 3) {
                    ToastUtil.showShortToast("区域点不少于3点！");
                    break;
                }
                if (TextUtils.isEmpty(etFenceEditName.getText().toString())) {
                    ToastUtil.showShortToast("围栏名称不能为空");
                    break;
                }
                if (TextUtils.isEmpty(centerAddress)) {
                    ToastUtil.showShortToast("围栏地址不能为空");
                    break;
                }
                if (isCross) {
                    ToastUtil.showShortToast("多边形交叉不能保存!");
                    break;
                }
                // Coordinates are sent as strings, one FenceLngLat per marker, in the same order
                // the vertices were placed.
                FenceLngLat centerLatLng = new FenceLngLat();
                centerLatLng.setLat(String.valueOf(meMarker.getPosition().latitude));
                centerLatLng.setLon(String.valueOf(meMarker.getPosition().longitude));
                ArrayList<FenceLngLat> polygonLatLngs = new ArrayList<>();
                for (Marker marker : fenceMarkers) {
                    FenceLngLat fenceLngLat = new FenceLngLat();
                    fenceLngLat.setLat(String.valueOf(marker.getPosition().latitude));
                    fenceLngLat.setLon(String.valueOf(marker.getPosition().longitude));
                    polygonLatLngs.add(fenceLngLat);
                }
                // latLonList and centerLatLon are JSON strings placed inside the form map,
                // alongside the plain token, remark, address and name values.
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", SharedPreferenceUtil.getUserToken(mContext));
                params.put("remark", remarkType);
                Gson gson = new Gson();
                params.put("latLonList", gson.toJson(polygonLatLngs));
                params.put("centerLatLon", gson.toJson(centerLatLng));
                params.put("centerAddress", centerAddress);
                params.put("name", etFenceEditName.getText().toString());
                // An update names the fence by eleFanceConfigId and keeps its current open state;
                // a new fence carries deviceId and is sent as open.
                if (fenceModel != null) {
                    params.put("eleFanceConfigId", fenceModel.getEleFanceConfigId());
                    params.put("isOpen", fenceModel.isOpen());
                    reviseFence(params);
                } else {
                    params.put("deviceId", deviceId);
                    params.put("isOpen", true);
                    addEleFence(params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Treats vertex k to vertex k+1 as edge k, with the last edge wrapping to vertex 0, and
     * reports whether any two edges properly intersect. For four points the pairs tested are
     * (2,0), (2,1), (2,3), (3,0), (3,1) and (3,2); with at most five vertices, every pair of
     * non-adjacent edges is covered.
     */
    private boolean getIsCross() {
        if (fenceMarkers.size() > 3) {
            PolygonUtil util = new PolygonUtil();
            // Starting at 2 only skips pairs made of edges 0 and 1, which are always adjacent.
            for (int i = 2; i < fenceMarkers.size(); i++) {
                for (int j = 0; j < fenceMarkers.size(); j++) {
                    if (i != j) {
                        // The last edge closes the shape back to vertex 0; here j stops at size-2
                        // because j equal to i is excluded, so j+1 stays in range.
                        if (i == fenceMarkers.size() - 1) {
                            if (util.SegmentProperIntersection(fenceMarkers.get(i).getPosition(),
                                    fenceMarkers.get(0).getPosition(), fenceMarkers.get(j).getPosition(),
                                    fenceMarkers.get(j + 1).getPosition())) {
                                return true;
                            }
                        } else {
                            if (util.SegmentProperIntersection(fenceMarkers.get(i).getPosition(),
                                    fenceMarkers.get(i + 1).getPosition(), fenceMarkers.get(j).getPosition(),
                                    j == fenceMarkers.size() - 1 ? fenceMarkers.get(0).getPosition() : fenceMarkers.get(j + 1).getPosition())) {
                                return true;
                            }
                        }
                    }
                }

            }

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FenceEditActivity", ", zhmch, onCreate");
        setContentView(R.layout.activity_fence_edit);
        ButterKnife.bind(this);

        // The map must be ready first, since initData moves the camera, adds markers and starts
        // reverse geocoding through aMap and geocodeSearch.
        initMapView(savedInstanceState);
        initData();
    }

    private void initMapView(Bundle savedInstanceState) {
        // The MapView must receive the saved state before getMap is called.
        mapHomeFence.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapHomeFence.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMarkerDragListener(onMarkerDragListener);
            aMap.setOnMapClickListener(this);
            aMap.setInfoWindowAdapter(infoWindowAdapter);
            aMap.setOnMarkerClickListener(this);
            // The second zoom call overrides the first; initData later sets zoom 14 again together
            // with the center.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * Does nothing if the map was not obtained.
     */
    private void moveTo(LatLng latLng) {
        if (aMap == null) return;
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * GpsCorrect writes the converted point into the two-element array as [lat, lng], which is
     * then wrapped as a map LatLng.
     */
    private LatLng getCorrectLatLng(double lat, double lng) {
        double[] latLng = {0, 0};
        GpsCorrect.gpsTransformToGaode(lat, lng, latLng);
        return new LatLng(latLng[0], latLng[1]);
    }

    /**
     * The "-1" title is what the drag handlers use to tell the center from the numbered vertices;
     * only the main user may drag it.
     */
    private void addMeMarker(double latitude, double longitude) {
        LatLng latLng;
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromView(new FootPrintMarker(this).setIsMe(true)));
        latLng = new LatLng(latitude, longitude);
        options.position(latLng);
        options.title("-1");
        meMarker = addMarker(options);
        if (isMainUser) {
            meMarker.setDraggable(true);
        } else {
            meMarker.setDraggable(false);
        }
    }

    private void initData() {
        titleBar.setTitle(getString(R.string.marker_fence));
        Intent intent = getIntent();
        // The intent value is read but then replaced by the watch currently selected in
        // WatchApplication, which is the id used afterwards.
        deviceId = intent.getLongExtra("deviceId", 0L);
        deviceId = WatchApplication.getInstance().getSelectWatchId();
        fenceModel = (FenceModel) intent.getSerializableExtra("fenceModel");
        isMainUser = intent.getBooleanExtra("isMainUser", true);
        // Non-main users see the map and the fence but get no search, save or clean controls.
        if (isMainUser) {
            Log.d("FenceEditActivity", ", zhmch, initData, if (isMainUser)");
            layFenceSearch.setVisibility(View.VISIBLE);
            tvFenceEditSave.setVisibility(View.VISIBLE);
            tvFenceEditClean.setVisibility(View.VISIBLE);
        } else {
            Log.d("FenceEditActivity", ", zhmch, initData, if (isMainUser) ELSE");
            layFenceSearch.setVisibility(View.GONE);
            tvFenceEditSave.setVisibility(View.GONE);
            tvFenceEditClean.setVisibility(View.GONE);
        }
        if (isMainUser) {
            // Only the main user gets a listener that changes remarkType; other users see disabled
            // buttons and the value loaded below.
            rgFenceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_fence_type_danger) {
                        remarkType = 1;
                    } else {
                        remarkType = 0;
                    }
                }
            });
        } else {
            rbFenceTypeDanger.setEnabled(false);
            rbFenceTypeSecurity.setEnabled(false);
        }
        // Prefills the form from the fence being edited; the address and name are set only when
        // present.
        if (fenceModel != null) {
            Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null)");
            if (!TextUtils.isEmpty(fenceModel.getCenterAddress())) {
                Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) A");
                centerAddress = fenceModel.getCenterAddress();
                etFenceSearch.setText(fenceModel.getCenterAddress());
                etFenceSearch.setSelection(fenceModel.getCenterAddress().length());
            }
            if (!TextUtils.isEmpty(fenceModel.getName())) {
                Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) B");
                etFenceEditName.setText(fenceModel.getName());
            }
            if (fenceModel.getRemark() == 1) {
                Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) C");
                rgFenceType.check(R.id.rb_fence_type_danger);
                remarkType = 1;
            } else {
                Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) D");
                rgFenceType.check(R.id.rb_fence_type_security);
                remarkType = 0;
            }
            // Parsing fails with NumberFormatException if a stored coordinate string is not a
            // number. The vertices are rebuilt through crateFenceMarkers so they get the same
            // numbers, titles and polygon as tapped points.
            latitude = Double.parseDouble(fenceModel.getCenterLatLon().getLat());
            longitude = Double.parseDouble(fenceModel.getCenterLatLon().getLon());
            for (FenceLngLat seliLngLat : fenceModel.getLatLonList()) {
                crateFenceMarkers(new LatLng(Double.parseDouble(seliLngLat.getLat()),
                        Double.parseDouble(seliLngLat.getLon())));
            }
        } else {
            Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) ELSE");
            Watch watchBean = WatchDao.getWatchByWatchId(deviceId);
            Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) ELSE deviceId = " + deviceId);
            Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) ELSE getLatitude = "
                    + (watchBean != null ? watchBean.getLatitude() : null));
            Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) ELSE getLongitude = "
                    + (watchBean != null ? watchBean.getLongitude() : null));
            // A missing watch or a zero latitude or longitude counts as no position, and the
            // stored phone location is used instead; the stored values themselves are not
            // converted by getCorrectLatLng.
            if (watchBean == null || watchBean.getLatitude() == 0 || watchBean.getLongitude() == 0) {
                Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) ELSE B");
                latitude = SharedPreferenceUtil.getLocationLatitude(this);
                longitude = SharedPreferenceUtil.getLocationLongitude(this);
                getAddress(new LatLonPoint(latitude, longitude));
                moveTo(getCorrectLatLng(latitude, longitude));
            } else {
                Log.d("FenceEditActivity", ", zhmch, initData, if (fenceModel != null) ELSE A");
                // The watch position is converted once, and the converted point becomes both the
                // center and the reverse-geocoding input.
                latlng = getCorrectLatLng(watchBean.getLatitude(), watchBean.getLongitude());
                latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
                latitude = latlng.latitude;
                longitude = latlng.longitude;
                getAddress(latLonPoint);
                moveTo(latlng);
            }
        }
        // Every branch ends here, centering the camera at zoom 14 on latitude/longitude and
        // placing the center marker there.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
        addMeMarker(latitude, longitude);
        if (!isMainUser) {
            etFenceEditName.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each of these lifecycle calls forwarded to it to manage its map.
        mapHomeFence.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHomeFence.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHomeFence.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapHomeFence.onDestroy();
        // Only exists if a search was run; it is released and the reference dropped.
        if (addressPopwindow != null) {
            addressPopwindow.recycle();
            addressPopwindow = null;
        }
    }

    /**
     * 添加绘制OverLay
     *
     * @param polylineOptions polylineOptions
     * @return Polyline
     */
    public Polyline addAMapLineOptions(PolylineOptions polylineOptions) {
        return aMap.addPolyline(polylineOptions);
    }

    /**
     * All markers on this screen are created through this method.
     */
    public Marker addMarker(MarkerOptions options) {
        return aMap.addMarker(options);
    }

    /**
     * For the main user, false lets the map handle the tap as it normally does; other users have
     * the tap consumed and see the admin-only notice.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (isMainUser) {
            return false;
        }
        showHintDialog();
        return true;
    }

    /**
     * Each tap by the main user appends a vertex; crateFenceMarkers ignores taps once five exist.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (isMainUser) {
            crateFenceMarkers(latLng);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("只有管理员可以操作哦！");
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Updating on start, on every move and on end makes the outline follow the dragged vertex; for
     * the center, addMarkerRemove returns at once.
     */
    private AMap.OnMarkerDragListener onMarkerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
            if (isMainUser) addMarkerRemove(marker);
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            if (isMainUser) addMarkerRemove(marker);
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            if (isMainUser) {
                // Only when the center drag ends is its position stored and reverse-geocoded, so
                // centerAddress changes once per drag.
                if (marker.getTitle().equals("-1")) {
                    meMarker = marker;
                    latitude = meMarker.getPosition().latitude;
                    longitude = meMarker.getPosition().longitude;
                    getAddress(new LatLonPoint(latitude, longitude));
                }
                addMarkerRemove(marker);
            }
        }
    };
    /**
     * Both methods return a newly inflated custom_empty_info_menu view in place of the map's
     * default info window.
     */
    private AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = getLayoutInflater().inflate(
                    R.layout.custom_empty_info_menu, null);
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View infoContents = getLayoutInflater().inflate(
                    R.layout.custom_empty_info_menu, null);

            return infoContents;
        }
    };

    /**
     * The new marker's number and title are size+1. For example, on the third tap the size is 2,
     * so the marker is labelled and titled "3", and the size reaching 3 then triggers the first
     * fill.
     */
    private void crateFenceMarkers(LatLng latLng) {
        if (fenceMarkers.size() < 5) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromView(new FootPrintMarker(this).setNumber(fenceMarkers.size() + 1)));
            options.position(latLng);
            options.title(String.valueOf(fenceMarkers.size() + 1));
            Marker marker = addMarker(options);
            if (isMainUser) {
                marker.setDraggable(true);
            } else {
                marker.setDraggable(false);
            }
            fenceMarkers.add(marker);
            // A polygon needs at least three vertices, so nothing is drawn for the first two.
            if (fenceMarkers.size() > 2) {
                drawableFence();
            }
        }
    }

    /**
     * Finds the stored vertex by its title; for example, title "4" maps to index 3. Parsing is
     * safe here because vertex titles are always numbers and the center's "-1" returns first.
     */
    private void addMarkerRemove(Marker marker) {
        if (marker.getTitle().equals("-1")) return;
        LatLng latlng = marker.getPosition();
        String title = marker.getTitle();
        fenceMarkers.get(Integer.parseInt(title) - 1).setPosition(latlng);
        // With fewer than three vertices there is no outline to redraw, so the map is only
        // refreshed.
        if (fenceMarkers.size() > 2) {
            drawableFence();
        } else {
            aMap.invalidate();
        }
    }

    /**
     * Replaces the previous overlays with a filled polygon and a separate outline built from the
     * same points. Callers invoke it only with at least three vertices, so get(0) below always
     * exists.
     */
    private void drawableFence() {
        if (polygon != null) {
            polygon.remove();
        }
        if (polygonline != null) {
            polygonline.remove();
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        PolylineOptions polylineOptions = new PolylineOptions();
        for (Marker marker : fenceMarkers) {
            polygonOptions.add(marker.getPosition());
            polylineOptions.add(marker.getPosition());
        }
        // The polyline is not closed on its own, so the first point is repeated to draw the
        // closing edge.
        polylineOptions.add(fenceMarkers.get(0).getPosition());
        polygonOptions.strokeColor(0x00000005).fillColor(0x101897FE);
        polylineOptions.width(5).color(0xFF1897FE);
        polygon = aMap.addPolygon(polygonOptions);
        polygonline = aMap.addPolyline(polylineOptions);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        Log.d("FenceEditActivity", ", zhmch, getAddress, Latitude = " + latLonPoint.getLatitude() + ", Longitude = "
                + latLonPoint.getLongitude());
        Log.d("FenceEditActivity", ", zhmch, getAddress, latLonPoint = " +
                latLonPoint.toString() + ", will: geocodeSearch.getFromLocationAsyn");
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * On success, stores the formatted address as centerAddress and shows it in the search box;
     * each error code gets its own toast.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.d("FenceEditActivity", ", zhmch, onRegeocodeSearched, rCode = " + rCode);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                centerAddress = result.getRegeocodeAddress().getFormatAddress();
                // A center with both values under 1 is treated as having no real fix, so the box
                // shows the location-error text even though centerAddress is still stored.
                if (latitude < 1 && longitude < 1) {
                    etFenceSearch.setText(getString(R.string.error_location));
                } else {
                    etFenceSearch.setText(centerAddress);
                }
            } else {
                ToastUtil.showShortToast(getString(R.string.no_result));
            }
        } else if (rCode == 27) {
            ToastUtil.showShortToast(getString(R.string.error_network));
        } else if (rCode == 32) {
            ToastUtil.showShortToast(getString(R.string.error_key));
        } else {
            ToastUtil.showShortToast(getString(R.string.error_other) + rCode);
        }
    }

    /**
     * Handles forward-geocoding results by animating to the first match at zoom 15 and toasting
     * its point and address; errors are handled the same way as in reverse geocoding.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        Log.d("FenceEditActivity", ", zhmch, onGeocodeSearched, rCode = " + rCode);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                ToastUtil.showShortToast("经纬度\ufffd?" + address.getLatLonPoint()
                        + "\n位置描述:" + address.getFormatAddress());
            } else {
                ToastUtil.showShortToast(getString(R.string.no_result));
            }
        } else if (rCode == 27) {
            ToastUtil.showShortToast(getString(R.string.error_network));
        } else if (rCode == 32) {
            ToastUtil.showShortToast(getString(R.string.error_key));
        } else {
            ToastUtil.showShortToast(getString(R.string.error_other) + rCode);
        }
    }

    /**
     * On failure or a null result, shows the generic error with the code; otherwise lists the
     * returned POIs in the popup, anchored to the search bar.
     */
    private PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult result, int i) {
            if (i != AMapException.CODE_AMAP_SUCCESS || result == null) {
                ToastUtil.showShortToast(getString(R.string.error_other) + i);
                return;
            }
            addressPopwindow.showPopwindow(layFenceSearch, result.getPois());
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    };

    /**
     * Runs an asynchronous keyword POI search on the search-box text; the results appear in the
     * popup, and picking one moves the center.
     */
    protected void doSearchQuery() {
        String searchCondition = etFenceSearch.getText().toString().trim();
        if (TextUtils.isEmpty(searchCondition)) {
            ToastUtil.showShortToast("搜索内容不能为空！");
            return;
        }
        // The keyword query has an empty type and an empty city, and asks for the first page of up
        // to 20 items.
        PoiSearch.Query query = new PoiSearch.Query(searchCondition, "", "");
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(onPoiSearchListener);
        poiSearch.searchPOIAsyn();
        // The popup is created on the first search and reused; its click listener is replaced on
        // every search.
        if (addressPopwindow == null) {
            addressPopwindow = new AddressPopwindow(this);
        }
        addressPopwindow.setClickListener(new AddressPopwindow.OnClickListener() {
            @Override
            public void click(PoiItem item) {
                // A picked POI sets the center and address directly without reverse geocoding,
                // building the address from city, district and title; the center marker is moved
                // rather than re-created.
                latitude = item.getLatLonPoint().getLatitude();
                longitude = item.getLatLonPoint().getLongitude();
                centerAddress = item.getCityName() + item.getAdName() + item.getTitle();
                etFenceSearch.setText(centerAddress);
                meMarker.setPosition(new LatLng(latitude, longitude));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
            }
        });
    }

    /**
     * These bindings are filled by ButterKnife.bind in onCreate, like those at the top, and are
     * used from initData onward.
     */
    @BindView(R.id.et_fence_search)
    EditText etFenceSearch;
    @BindView(R.id.lay_fence_search)
    RelativeLayout layFenceSearch;
    @BindView(R.id.tv_fence_edit_clean)
    TextView tvFenceEditClean;
    @BindView(R.id.tv_fence_edit_save)
    TextView tvFenceEditSave;
    @BindView(R.id.map_fence_edit)
    MapView mapHomeFence;
    @BindView(R.id.rb_fence_type_danger)
    RadioButton rbFenceTypeDanger;
    @BindView(R.id.rb_fence_type_security)
    RadioButton rbFenceTypeSecurity;

    /**
     * Shows a loading view while creating the fence. Success closes the screen; failure toasts the
     * error and hides the loader, leaving the screen open so the user can retry.
     */
    private void addEleFence(HashMap<String, Object> params) {
        // only the keys are logged, the map holds the user token
        Log.d("FenceEditActivity", ", zhmch, addEleFence, map = " + params.keySet());
        showLoadingView(mContext.getResources().getString(R.string.dlg_msg_requesting_network));
        NetWorkService service = ProcessorHelper.createWebHookService();
        Log.d("FenceShowActivity", ", zhmch, addEleFence, will: service.addEleFence");
        service.addEleFence(params, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                Log.d("FenceShowActivity", ", zhmch, addEleFence, service.addEleFence, success");
                finish();
                hideLoadingView();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("FenceShowActivity", ", zhmch, addEleFence, service.addEleFence, failure");
                ToastUtil.showShortToast(error.toString());
                hideLoadingView();
            }
        });
    }

    /**
     * Sends the same parameters to the update endpoint without a loading view; success closes the
     * screen, and failure only toasts the error.
     */
    private void reviseFence(HashMap<String, Object> params) {
        // only the keys are logged, the map holds the user token
        Log.d("FenceEditActivity", ", zhmch, reviseFence, map = " + params.keySet());
        NetWorkService service = ProcessorHelper.createWebHookService();
        Log.d("FenceShowActivity", ", zhmch, reviseFence, will: service.updateEleFence");
        service.updateEleFence(params, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                Log.d("FenceShowActivity", ", zhmch, reviseFence, service.updateEleFence, success");
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("FenceShowActivity", ", zhmch, reviseFence, service.updateEleFence" +
                        ", failure, error = " + error.toString());
                ToastUtil.showShortToast(error.toString());
            }
        });
    }
}
