/*
 * Presenter for the home fragment that holds the watch list read from the local database, the
 * index of the selected watch, and the phone's latest location. Construction starts phone location
 * and registers a receiver for "location_update" broadcasts on the application context. It also
 * starts a 2-second timer that posts message 1 to the fragment's handler while the fragment is
 * attached, and creates the client that makes network calls. getMyWatches asks that client for the
 * watches, and getWatchsSuccess stores the result and rebuilds the list. recycle undoes the timer,
 * the receiver and location, and is the only place where they are released.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.amap.api.maps2d.model.LatLng;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.control.client.HomeFragClient;
import com.dorrinex.android.kidswatch.ui.fragment.HomeFragment;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.NewLocation;
import com.dorrinex.android.kidswatch.utils.Utility;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

/**
 * process Watch manage
 * 
 */
public class HomeFragPresenter {

    public IHomeFragment mHomeFragment;
    public HomeFragClient mHomeFragClient;

    public static final int MAX_FOOTPRINT_NUMBER = 100;
    private Context mContext;

    public AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;

    private Timer mTimer = new Timer();
    /**
     * Stays null until the first location broadcast arrives; showMobileLocation uses that null to
     * decide whether to wait for an update.
     */
    public LatLng mobileLocation = null;
    /**
     * 用来标识是否需要在定位成功时刷新地图
     */
    private boolean needRefreshMap = false;
    private GpsUpdateReceiver mGpsUpdateReceiver;

    /**
     * Index into mWatchList; showAllWatchesInfoOnMap resets it to 0 whenever it would fall outside
     * the list.
     */
    public int currentSelectedWatch = 0;
    public Watch selectWatch;
    public List<Watch> mWatchList = new ArrayList<>();
    public String TAG = "HomeFragPresenter";

    public HomeFragPresenter(HomeFragment fragment) {
        mHomeFragment = fragment;
        mContext = fragment.getContext();
        initData();
    }

    private void initData() {
        startLocateMobilePhone();
        timerTask();
        mHomeFragClient = new HomeFragClient(this, mContext);

    }


    /**
     * 开始定位手机当前位置
     */
    private void startLocateMobilePhone() {
        // 广播接收位置更新信息
        if (mGpsUpdateReceiver == null) {
            // The receiver is registered only while the field is null, so repeated calls from
            // showMobileLocation do not register it twice, although each call starts location
            // again.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("location_update");
            mGpsUpdateReceiver = new GpsUpdateReceiver();
            WatchApplication.getAppContext().registerReceiver(mGpsUpdateReceiver, intentFilter);
        }

        // 启动定位手机位置的服务
        NewLocation newLocation = new NewLocation();
        newLocation.startLocation(mContext);
    }

    /**
     * 显示手机当前位置
     */
    public void showMobileLocation() {
        // With a known location the map moves at once; otherwise the flag makes the receiver move
        // it when the next update arrives.
        if (mobileLocation != null) {
            mHomeFragment.onUpdateMapLocation();
        } else {
            // 手机位置定位未成功，开始定位手机当前位置，并在成功后跳转地图到手机当前位置
            needRefreshMap = true;
            startLocateMobilePhone();
        }
    }

    /**
     * 停定位手机位置服务
     */
    public void stopLocateMobilePhone() {
        NewLocation newLocation = new NewLocation();
        newLocation.destroyLocation();
    }
    // 启动定时器
    public void timerTask() {
        // Runs on the timer's own thread, first after 2000 ms and then every 2000 ms. It posts
        // message 1 only while the fragment is added, and the handler then processes the message
        // on its own looper.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (((HomeFragment) mHomeFragment).isAdded()) {
                    ((HomeFragment) mHomeFragment).handler.sendEmptyMessage(1);
                }
            }
        }, 2000, 2000);
    }


    public void getMyWatches() {
        // Resetting the index before the request means the refreshed list opens on its first
        // watch.
        currentSelectedWatch = 0; // Select first watch by default.
        mHomeFragClient.postMyWatches(false);
    }

    public void getWatchsSuccess(final getMyWatchesResponse resp, boolean isAllOpened) {
        if (resp.isFunctionOK()) {
            // The table is cleared before the save, so watches missing from the response are
            // dropped from the local store.
            WatchDao.clearData();
            WatchDao.doSaveWatchList(resp);
            showAllWatchesInfoOnMap();;
        } else if ("1009".equals(resp.getResultCode())){
            ((HomeActivity) ((HomeFragment) mHomeFragment).getActivity()).doAppLogout();
        }else {
            LocalUtils.showToast(mContext, resp.getResultMsg());
        }
    }


    /**
     * The toast is shown only while the fragment is still added, so a failure after detach shows
     * nothing.
     */
    public void getClientFail(RetrofitError error) {
        if (((HomeFragment) mHomeFragment).isAdded()) {
            RetrofitError.Kind kind = error.getKind();
            LocalUtils.showToast(mContext,
                    mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
        }
    }

    /**
     * Removes the markers held by the current list before the list is replaced, because after the
     * replacement they could no longer be reached through mWatchList.
     */
    public void showAllWatchesInfoOnMap(){
        // 1. Remove all the markers.
        if (mWatchList != null) {
            for (int i = 0, len = mWatchList.size(); i < len; i++) {
                if (mWatchList.get(i).getWatchMarker() != null) {
                    mWatchList.get(i).getWatchMarker().remove();
                }
            }
        }

        mWatchList = WatchDao.findAllWatch();

        // 2. If total watches > 0, check currentSelectedWatch is valid or not.
        if (mWatchList.size() > 0) {
            // For example, if index 2 was selected among three watches and the refresh returns
            // two, the index falls back to 0 instead of pointing past the end.
            if (currentSelectedWatch >= mWatchList.size()) {
                currentSelectedWatch = 0;
            }
        } else {
            currentSelectedWatch = 0;
        }

        mHomeFragment.onUpdateWatchHeadBtn();
    }


    public void saveSelectWatchId(){
        // Requires a non-empty list and a valid index; with an empty list, index 0 makes get throw
        // IndexOutOfBoundsException.
        selectWatch = mWatchList.get(currentSelectedWatch);
        long watchId = selectWatch.getWatchId();
        WatchApplication.getInstance().setSelectWatchId(watchId);
    }


    /**
     * 添加手表
     */
    public void showAddWatchConfirmDialog() {
        String watchManagerTitle = mContext.getString(R.string.settings_watch_manager_add_watch);
        String watchManagerInfo = mContext.getString(R.string.text_no_watch_add_watch);
        // A new dialog is built only when none is pending, and the builder is created once and
        // reused.
        if (mAlertDialog == null) {
            if (mBuilder == null) {
                mBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
            }
            // 显示对话框时，按返回键退出应用
            mAlertDialog = mBuilder.setTitle(watchManagerTitle).setMessage(watchManagerInfo)
                    .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface arg0, int arg1) {
                          mAlertDialog.dismiss();
                          // Clearing the field lets the next call build a fresh dialog and stops
                          // the key listener from acting on a dismissed one.
                          mAlertDialog = null;
                          MipcaActivityCapture.gotoMipcaActivityCapture(mContext,true);
                      }
                  }).setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface arg0, int arg1) {
                          mAlertDialog = null;
                          if (WatchApplication.getInstance().getTopActivityEquals().equals(LoginActivity.class)) {
                              // 当前页面退回LoginActivity时，不再执行Utility.JumpToLogin
                              return;
                          }
                          Utility.JumpToLogin(mContext);
                      }
                  }).show();
            mAlertDialog.setCanceledOnTouchOutside(false);
            // Pressing back while the dialog exists closes every activity and ends the process.
            // Returning false leaves other keys to the dialog's normal handling.
            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dial, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mAlertDialog != null) {
                        WatchApplication.getInstance().exitAllActivity();
                        System.exit(0);
                    }
                    return false;
                }
            });
        }
    }

    // 手机位置更新广播接收器
    class GpsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the coordinates from shared preferences, not from the intent's extras.
            float latitude = SharedPreferenceUtil.getLocationLatitude(mContext);
            float longitude = SharedPreferenceUtil.getLocationLongitude(mContext);

            mobileLocation = new LatLng(latitude, longitude);
            // Only a pending showMobileLocation request moves the map and uploads the position.
            // The flag is cleared first, so each request is served once.
            if (needRefreshMap) {
                needRefreshMap = false;
                mHomeFragment.onUpdateMapLocation();
                mHomeFragClient.uploadUserLocal(mobileLocation.latitude, mobileLocation.longitude);
            }
        }
    }

    public boolean watchIsOnline(){
        // Reads the watch again from the database by id, so it requires selectWatch to have been
        // set through saveSelectWatchId. A toast appears when the watch is offline.
        Watch watch = WatchDao.getWatchByWatchId(selectWatch.getWatchId());
        if (!watch.getOnline()) {
            LocalUtils.showToast(mContext,mContext.getResources().getString(R.string.watch_not_online));
        }
        return watch.getOnline();

    }
    public void recycle() {
        // Each field is nulled after release, so a second recycle call skips the timer and the
        // receiver instead of cancelling or unregistering them twice.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mGpsUpdateReceiver != null) {
            WatchApplication.getAppContext().unregisterReceiver(mGpsUpdateReceiver);
            mGpsUpdateReceiver = null;
        }
        stopLocateMobilePhone();
    }
}
