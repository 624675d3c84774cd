package com.dorrinex.android.kidswatch.ui.control;

import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;

/**
 * HomeActivity
 * Define the interface of the HomeActivity
 *
 * @remarks This interface definitions  on the HomeActivity persentation logic interface
 *
 */
public interface IHomeActivity {
    void notifyHomeMsgPoint(boolean hint);
    public void showMenuMsgHint();

    void onGetMyWacthesSuccess(getMyWatchesResponse getMyWatchesResponse, boolean onSimpleStart);

    void onSkipFragment(int position);

    void doAppLogout();
}
