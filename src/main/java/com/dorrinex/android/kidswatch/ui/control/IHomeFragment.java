package com.dorrinex.android.kidswatch.ui.control;

/**
 * HomeFragment
 * Define the interface of the HomeFragment
 *
 * @remarks This interface definitions  on the HomeFragment persentation logic interface
 *
 */
public interface IHomeFragment {

    void onUpdateMapLocation();

    void updateOptionsButton();

    void onUpdateWatchHeadBtn();

    void setMonitoringBtn(boolean onMonitoring);
}
