/*
 * Starts the NIM SDK and its UI kit at application launch, logging in automatically when saved
 * credentials exist, and logs out on request. init must run first: it stores the application
 * context, and getAppInterface and the user-info provider read it on every call, so before init
 * both give null. Credentials come from shared preferences. The account falls back from the NIM
 * account to the numeric user id, and the token falls back from the NIM token to the IM password.
 */
package com.nim;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorrinex.android.kidswatch.MyPublicInterface;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * 云信 SDK 与 UIKit 的初始化、登出
 */
public class NimInitHelper {
    private static final String TAG = "NimInitHelper";

    /**
     * Created lazily by getInstance.
     */
    private static NimInitHelper instance;

    private Context mContext;

    public static synchronized NimInitHelper getInstance() {
        if (instance == null) {
            instance = new NimInitHelper();
        }
        return instance;
    }

    /**
     * 应用启动时调用：有保存的账号则自动登录
     */
    public void init(Context context) {
        // The application context outlives any Activity, and it is the object that getAppInterface
        // casts.
        mContext = context.getApplicationContext();
        LoginInfo loginInfo = getLoginInfo(mContext);
        Log.d(TAG, "init, account = " + (loginInfo == null ? null : loginInfo.getAccount()));
        // A null LoginInfo initialises the SDK without auto-login.
        NIMClient.init(mContext, loginInfo, NimSDKOptionConfig.getSDKOptions(mContext));
        NimUIKit.init(mContext, new AppUserInfoProvider());
        if (loginInfo != null) {
            // The UI kit's account is set only when credentials were found.
            NimUIKit.setAccount(loginInfo.getAccount());
        }
    }

    public void logout() {
        Log.d(TAG, "logout");
        // Only the session ends. The saved preferences stay, so the next init logs in again.
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.setAccount(null);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 应用对聊天模块公开的接口(WatchApplication)，未初始化时为 null
     */
    MyPublicInterface getAppInterface() {
        // Gives null before init, and when the application does not implement the interface.
        if (mContext instanceof MyPublicInterface) {
            return (MyPublicInterface) mContext;
        }
        return null;
    }

    /**
     * 登录保存的账号：云信账号为用户id，密码为 IM 密码；未登录返回 null
     */
    private LoginInfo getLoginInfo(Context context) {
        String account = SharedPreferenceUtil.getNimAccount(context);
        String token = SharedPreferenceUtil.getNimToken(context);
        if (TextUtils.isEmpty(account)) {
            // -1 means no user id is saved. For example, uid 12345 becomes account "12345".
            long uid = SharedPreferenceUtil.getUid(context);
            if (uid == -1) {
                return null;
            }
            account = "" + uid;
        }
        if (TextUtils.isEmpty(token)) {
            token = SharedPreferenceUtil.getUserIMPassword(context);
        }
        // No token from either source means no login. init then starts the SDK without
        // credentials.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new LoginInfo(account, token);
    }

    /**
     * 聊天里的名称和头像向应用要
     */
    private class AppUserInfoProvider implements UserInfoProvider {
        @Override
        public UserInfo getUserInfo(String account) {
            MyPublicInterface app = getAppInterface();
            // With no application interface or an empty account, no user info is offered.
            if (app == null || TextUtils.isEmpty(account)) {
                return null;
            }
            try {
                // A NumberFormatException thrown by either lookup gives null instead of escaping
                // into the UI kit.
                return new AppUserInfo(account, app.getCurrNameFromApp(account), app.getCurrAvatarFromApp(account));
            } catch (NumberFormatException e) {
                // 不是设备id的账号
                return null;
            }
        }
    }

    /**
     * Holds the name and avatar as fetched when the UI kit asked; they are not refreshed
     * afterwards.
     */
    private static class AppUserInfo implements UserInfo {
        private final String account;
        private final String name;
        private final String avatar;

        AppUserInfo(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public String toString() {
            return "UserInfo{account=" + account + ", name=" + name + ", avatar=" + avatar + "}";
        }
    }
}
