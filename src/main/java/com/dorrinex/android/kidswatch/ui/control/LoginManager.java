package com.dorrinex.android.kidswatch.ui.control;

import android.content.Intent;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.LoginResponse;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.popwindow.ChooseServicePopwindow;
import com.dorrinex.android.kidswatch.utils.DialogUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.nim.NimInitHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * LoginActivity's work: logs in with phone number and password (/home/login), keeps what the rest of
 * the app reads (the Account row, uid, token, the phone number that the Watch queries filter on, the IM
 * account and password), logs in to the call (JusTalk) and IM (NIM) services and opens the home screen.
 * A refused login shows the server's message. Also opens the server switch of the login screen.
 */
public class LoginManager {

    private static final String APP_TYPE = "12";

    private final LoginActivity mActivity;
    /** Whether the password field hides its text; LoginActivity's eye icon flips it. */
    public boolean isHidePassword = true;

    public LoginManager(LoginActivity activity) {
        mActivity = activity;
    }

    /** The server switch (test environments), under the login screen's tv_test_service. */
    public void showTestPopwindow(View view) {
        // a new popup each time: ChooseServicePopwindow drops its window after a choice
        new ChooseServicePopwindow(mActivity).showPopwindow(view);
    }

    public void goLogin(final String mobile, final String pwd) {
        mActivity.showLoadingView(mActivity.getString(R.string.dlg_msg_requesting_network));
        ProcessorHelper.createWebHookService().login(mobile, pwd, APP_TYPE, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                mActivity.hideLoadingView();
                if (loginResponse.isFunctionOK()) {
                    saveAccount(loginResponse, mobile, pwd);
                    loginServices();
                    LocalUtils.showToast(mActivity, R.string.login_success);
                    gotoHomeActivity();
                } else {
                    DialogUtil.showMessageDialog(mActivity, null, loginResponse.getResultMsg(), null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mActivity.hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mActivity, mActivity.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    private void saveAccount(LoginResponse response, String mobile, String pwd) {
        AccountDao.clearData();
        Account account = new Account();
        account.setUserId(response.getUserId());
        account.setNickName(response.getNickName());
        account.setToken(response.getToken());
        account.setWatchNum(response.getWatchNum());
        account.setAvatar(response.getAvatar());
        account.setEmail(response.getEmail());
        account.setAddress(response.getAddress());
        account.save();

        SharedPreferenceUtil.setUid(mActivity, response.getUserId());
        SharedPreferenceUtil.setUserTokenAndExpireTime(mActivity, response.getToken(), -1L);
        SharedPreferenceUtil.setMobilePhone(mActivity, mobile);
        // UpdatePasswordActivity checks the old password against this
        SharedPreferenceUtil.setPWD(mActivity, mobile, pwd);
        // the IM account is the user id, its password the MD5 of the login password
        SharedPreferenceUtil.setUserIMPassword(mActivity, pwd);
        SharedPreferenceUtil.putNimAccount(mActivity, String.valueOf(response.getUserId()));
        SharedPreferenceUtil.putNimToken(mActivity, SharedPreferenceUtil.getUserIMPassword(mActivity));
    }

    private void loginServices() {
        WatchApplication.getInstance().loginJCManager();
        // as at the app's start: NimInitHelper logs in with the account saved above
        NimInitHelper.getInstance().init(mActivity.getApplicationContext());
    }

    private void gotoHomeActivity() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
