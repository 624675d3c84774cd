/*
 * Lets the user place a circular geofence for the selected watch on an AMap 2D map: a draggable
 * marker sets the center and a seek bar sets the radius in meters. onCreate binds the views,
 * prepares the map, wires the seek bar and save button, then creates the FenceManager, which holds
 * the selected watch, the radius values and the location. upWatchFenceMarker and onShowFenceCircle
 * add the marker and circle that later edits move and resize. Radius changes and drag ends are
 * written straight to FencePref under the watch id, while the save button passes the marker
 * position, converted by AMapUtil.getGspLatLng, to FenceManager.saveFenceSettings. The map's
 * lifecycle callbacks are forwarded to the MapView.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.FenceManager;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.pref.FencePref;

public class FenceActivity extends XBaseFragmentActivity {

    /**
     * Created in initData; the seek bar and drag listeners read its radius fields and selectWatch,
     * so it must be set before they fire.
     */
    private FenceManager mFenceManager;

    @BindView(R.id.title_bar)
    TitleBarView titleBar;
    @BindView(R.id.fence_radius_hint)
    TextView fenceRadiusHint;
    @BindView(R.id.fence_radius_indicator_text)
    TextView fenceRadiusIndicator;
    @BindView(R.id.fence_radius_min_value)
    TextView fenceRadiusMinValue;
    @BindView(R.id.fence_radius_max_value)
    TextView fenceRadiusMaxValue;
    @BindView(R.id.fence_set_radius_seek_bar)
    SeekBar fenceRadiusSeekBar;
    @BindView(R.id.fence_seekbar_layout)
    RelativeLayout fenceSeekbarLayout;
    @BindView(R.id.fence_radius_layout)
    LinearLayout fenceRadiusLayout;
    @BindView(R.id.fence_set_save_button)
    Button fenceSaveButton;
    @BindView(R.id.map_home_fence)
    MapView mapViewHomeFence;
    /**
     * Taken from the MapView once in initMapView and used for every marker, circle and camera
     * call.
     */
    private AMap aMap;
    /**
     * Must be set by upWatchFenceMarker before the save button is pressed, since the click handler
     * reads its position.
     */
    private Marker fenceMarker;
    /**
     * Stays null until onShowFenceCircle runs; the seek bar and drag handlers skip their map
     * updates while it is null.
     */
    private Circle fenceCircle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fence);

        ButterKnife.bind(this);
        // The map is prepared before initData because onUpdateMapLocation moves aMap's camera.
        initMapView(savedInstanceState);
        initFenceSettings();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapViewHomeFence.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapViewHomeFence.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapViewHomeFence.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapViewHomeFence.onSaveInstanceState(outState);
    }

    private void initData(){
        // Assigned first because setProgress in setProgreeLayout can fire the seek bar listener
        // installed by initFenceSettings, which reads this manager.
        this.mFenceManager   = new FenceManager(this);
        titleBar.setTitle(getString(R.string.title_bar_fence));
        setProgreeLayout();
        onUpdateMapLocation();
    }

    private void initMapView(Bundle savedInstanceState){
        // The MapView must receive onCreate with the saved state before getMap is used; the
        // lifecycle overrides above forward the remaining calls.
        mapViewHomeFence.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapViewHomeFence.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMarkerDragListener(onMarkerDragListener);
            // This starting zoom, four below the maximum, is replaced when onUpdateMapLocation
            // moves the camera to zoom 14.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 4));
        }
    }

    public void onUpdateMapLocation(){
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mFenceManager.getLatlng(), 14));
    }

    public void setProgreeLayout() {
        // Restores the bar position from the manager's progress and labels it with the current
        // radius before the manager builds the marker and circle.
        fenceRadiusSeekBar.setProgress(mFenceManager.progress);
        refreshFenceRadiusIndicator(mFenceManager.currentRadius);
        mFenceManager.makeFenceMarker(1);
        mFenceManager.showFenceCircle();
    }

    private void initFenceSettings() {
        fenceRadiusIndicator.setVisibility(View.INVISIBLE);
        fenceRadiusHint.setVisibility(View.VISIBLE);

        fenceRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 // The manager turns the bar progress into a radius in meters, which labels the
                 // indicator and is then applied to the circle and stored.
                 refreshFenceRadiusIndicator(mFenceManager.setFenceRadiusTempValue(progress));
                // Runs for programmatic changes too, since fromUser is not checked; each step
                // writes the radius to FencePref keyed by the selected watch's id.
                if (fenceCircle != null) {
                    FencePref pref = FencePref.getFencePref(FenceActivity.this);
                    fenceCircle.setRadius(mFenceManager.fenceRadiusTempValue);
                    pref.setFenceRadius(mFenceManager.fenceRadiusTempValue, mFenceManager.selectWatch.getWatchId());
                    aMap.invalidate();
                }}
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While dragging, the live meter readout replaces the hint;
                    // onStopTrackingTouch swaps them back.
                    fenceRadiusIndicator.setVisibility(View.VISIBLE);
                    fenceRadiusHint.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    fenceRadiusIndicator.setVisibility(View.INVISIBLE);
                    fenceRadiusHint.setVisibility(View.VISIBLE);
                }
            });

        fenceSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double longitude = fenceMarker.getPosition().longitude;
                double latitude = fenceMarker.getPosition().latitude;
                // The marker's map coordinates are converted by AMapUtil.getGspLatLng before being
                // handed to the manager.
                mFenceManager.saveFenceSettings(AMapUtil.getGspLatLng(latitude, longitude));
            }
        });
    }

    /**
     * The parameter is a radius in meters, not bar progress: callers pass currentRadius or the
     * value returned by setFenceRadiusTempValue.
     */
    private void refreshFenceRadiusIndicator(int progress) {
        fenceRadiusIndicator.setText(Integer.toString(progress) + getResources().getString(R.string.radius_unit_meter));

        // getWidth returns 0 until the views are laid out, so a call during onCreate puts the
        // indicator at the bar's left padding edge.
        int actualWidth = fenceRadiusSeekBar.getWidth();
        int indicatorWidth = fenceRadiusIndicator.getWidth();
        float fenceRadiusSeekBarX = fenceRadiusSeekBar.getX() + fenceRadiusSeekBar.getPaddingLeft();
        // Place the indicator above the thumb for radii from 100 to 3000 meters
        float x  = fenceRadiusSeekBarX + (actualWidth - fenceRadiusSeekBar.getPaddingLeft() - fenceRadiusSeekBar.getPaddingRight()) * (progress - 100) / 2900f  - indicatorWidth / 2;
        // Example: a 600 px track (width minus both paddings) and 1550 m give 1450 / 2900 × 600 =
        // 300 px past the track start, less half the indicator's width so its center sits over the
        // thumb.
        fenceRadiusIndicator.setX(x);
    }

    public void onShowFenceCircle(LatLng latLng) {
        // Each call adds a new circle and keeps only the latest one in fenceCircle; its radius is
        // the manager's temporary value.
        fenceCircle = aMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(mFenceManager.fenceRadiusTempValue)
                .strokeColor(getResources().getColor(R.color.fence_circle_stroke_color))
                .fillColor(getResources().getColor(R.color.fence_circle_fill_color))
                .strokeWidth(3f));
    }

    /**
     * All three callbacks keep the circle centered on the marker as it moves; only onMarkerDragEnd
     * persists the new center in FencePref for the selected watch, and it stores the map
     * coordinates without the getGspLatLng conversion used on save.
     */
    private AMap.OnMarkerDragListener onMarkerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
            if (fenceCircle != null) {
                LatLng latlng = marker.getPosition();
                fenceCircle.setCenter(latlng);
                aMap.invalidate();
            }
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            if (fenceCircle != null) {
                LatLng latlng = marker.getPosition();
                fenceCircle.setCenter(latlng);
                aMap.invalidate();
            }
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            if (fenceCircle != null) {
                LatLng latlng = marker.getPosition();
                fenceCircle.setCenter(latlng);
                aMap.invalidate();
                FencePref pref = FencePref.getFencePref(FenceActivity.this);
                pref.setFenceCenter(latlng.latitude, latlng.longitude, mFenceManager.selectWatch.getWatchId() );
            }
        }
    };

    public void upWatchFenceMarker(MarkerOptions markerOptions) {
        fenceMarker = aMap.addMarker(markerOptions);
        // Making the marker draggable is what lets onMarkerDragListener fire for it.
        fenceMarker.setDraggable(true);
    }
}
