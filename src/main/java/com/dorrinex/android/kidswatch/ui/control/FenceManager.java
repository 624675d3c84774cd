/*
 * Holds the state behind FenceActivity's safe-area screen for one watch. init picks the watch at
 * the intent's list position from WatchDao and derives the starting radius and slider progress.
 * The slider value flows through setFenceRadiusTempValue into fenceRadiusTempValue, and
 * saveFenceSettings sends it with a chosen map point to the server. On success the local watch
 * record is updated and the activity finishes with RESULT_OK. Map position and marker always use
 * the watch's stored coordinates passed through AMapUtil.getCorrectLatLng.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.FenceActivity;
import com.dorrinex.android.kidswatch.ui.view.CustomMarkerView;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FenceManager {

    /**
     * Default radius when the watch has none saved; MIN and MAX bound the slider mapping in both
     * directions.
     */
    public final static int FENCE_RADIUS_DEFAULT_VALUE = 500;
    public final static int FENCE_RADIUS_MIN_VALUE = 100;
    public final static int FENCE_RADIUS_MAX_VALUE = 3000;

    /**
     * The watch's stored location, read once in init; a save sends the chosen point instead and
     * does not change these.
     */
    private double latitude;
    private double longitude;
    public int currentRadius;
    private String safearea;
    private FenceActivity mFenceActivity;
    /**
     * The same object as mFenceActivity, used for the loading view, toasts, result and finish.
     */
    private final FenceActivity mContext;
    private long watchId;

    public Watch selectWatch;
    private int position;
    /**
     * Starts equal to FENCE_RADIUS_MIN_VALUE and changes only through setFenceRadiusTempValue;
     * this value, not currentRadius, is what a save sends.
     */
    public int fenceRadiusTempValue = 100;
    public int progress;
    public String TAG = "FenceManager";

    public FenceManager(FenceActivity fenceActivity) {
        mFenceActivity = fenceActivity;
        mContext = mFenceActivity;
        init();
    }

    private void init() {
        // A missing extra gives 0. The position indexes the list findAllWatch returns, so it must
        // fall within that list and follow the same order the activity was opened from.
        position = mFenceActivity.getIntent().getIntExtra("position", 0);
        selectWatch = WatchDao.findAllWatch().get(position);
        double savedRadius = selectWatch.getSafeareaRadius();
        watchId = selectWatch.getWatchId();
        latitude = selectWatch.getLatitude();
        longitude = selectWatch.getLongitude();
        // A saved radius of 0 or less gives 500; a fractional one is truncated, so 750.6 becomes
        // 750.
        currentRadius = savedRadius > 0 ? (int) savedRadius : FENCE_RADIUS_DEFAULT_VALUE;
        Log.d(TAG, selectWatch.getSafearea() + "latitude" + latitude + "longitude" + longitude + "currentRadius" + currentRadius + "position" + position);
        // Integer mapping of radius onto 0–100: 500 gives 400*100/2900 = 13, and 3000 gives 100.
        progress = (currentRadius - 100) * 100 / (FENCE_RADIUS_MAX_VALUE - FENCE_RADIUS_MIN_VALUE);
    }

    public void saveFenceSettings(LatLng latLng) {
        // The point's longitude and latitude are passed in openWatchSafeArea's order, with the
        // slider-derived radius.
        openWatchSafeArea(watchId, latLng.longitude, latLng.latitude, fenceRadiusTempValue);
    }

    public void showFenceCircle() {
        LatLng fenceLatLng = AMapUtil.getCorrectLatLng(latitude, longitude);
        mFenceActivity.onShowFenceCircle(fenceLatLng);
    }

    public LatLng getLatlng() {
        return AMapUtil.getCorrectLatLng(latitude, longitude);
    }

    public void makeFenceMarker(int fenceRadiusTempValue) {
        ArrayList<BitmapDescriptor> gifList = new ArrayList<>();
        // A single icon drawn from an online CustomMarkerView, placed at the watch's corrected
        // position.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(new CustomMarkerView(mContext).setOnline(true));
        gifList.add(descriptor);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(AMapUtil.getCorrectLatLng(latitude, longitude));
        markerOptions.icons(gifList);
        markerOptions.period(3); // gif播放速度
        mFenceActivity.upWatchFenceMarker(markerOptions);
    }

    /**
     * @param progress 进度 0——100
     */
    public int setFenceRadiusTempValue(int progress) {
        // Integer mapping of 0–100 onto 100–3000: 0 gives 100, 50 gives 1550, and 100 gives 3000.
        // Progress 13 from init maps back to 477, not 500.
        fenceRadiusTempValue = progress * (FENCE_RADIUS_MAX_VALUE - FENCE_RADIUS_MIN_VALUE) / 100
                + FENCE_RADIUS_MIN_VALUE;
        return fenceRadiusTempValue;
    }

    /**
     * 电子栅栏
     *
     * @param watchId 手表的id
     */

    public void openWatchSafeArea(final long watchId, final double longitude, final double latitude, final float radius) {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        // The loading view is shown before the request and hidden in both callbacks.
        mContext.showLoadingView(mContext.getResources().getString(R.string.dlg_msg_requesting_network));
        ProcessorHelper.createWebHookService().setWatchSafeArea(token, watchId, longitude, latitude, radius, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                mContext.hideLoadingView();
                if (voidResponse.isFunctionOK()) {
                    // Updates the held watch and the entry at position in a fresh findAllWatch
                    // list, then stores the new safe-area value by watch id.
                    selectWatch.setSafearea(longitude, latitude, radius, Boolean.valueOf(true));
                    WatchDao.findAllWatch().get(position).setSafearea(longitude, latitude, radius, Boolean.valueOf(true));
                    WatchDao.updateWatchByWatchId(selectWatch.getWatchId(), selectWatch.getSafearea());
                    LocalUtils.showToast(mContext, mContext.getString(R.string.text_set_fence_command_send));
                    Intent intent = new Intent();
                    // Only success closes the screen and returns RESULT_OK with an empty intent;
                    // on failure the screen stays open.
                    mContext.setResult(Activity.RESULT_OK, intent);
                    mContext.finish();
                } else {
                    // The result code is handled first, then the server message is shown.
                    ErrorCode.onHandlerErrorCode(mContext, voidResponse.getResultCode());
                    LocalUtils.showToast(mContext, voidResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mContext.hideLoadingView();
                getClientFail(error);
            }
        });
    }

    public void getClientFail(RetrofitError error) {
        RetrofitError.Kind kind = error.getKind();
        // The appended number is the position of the RetrofitError kind in its enum.
        LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
    }
}
