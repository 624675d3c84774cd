package com.dorrinex.android.kidswatch.ui.control;

/**
 * WatchDetailActivity
 * Define the interface of the WatchDetailActivity
 *
 * @remarks This interface definitions  on the WatchDetailActivity persentation logic interface
 *
 */
public interface IWatchDetailActivity {
    void onUpdatePage();

    void showBinWatchConfirmDialog();

    void onFinish();

    void onSkipAnimActivity();

    void onUpdateAvatar();
}
