// Stand-in for NetEase NIM UIKit's com.netease.nim.uikit.api.NimUIKit (the UIKit is served by no registry and sits
// on the NIM SDK, which needs NetEase's servers and native code); only the members that the app uses.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public final class NimUIKit {
    private static final UserInfoProvider NO_USER_INFO = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return null;
        }
    };

    private static Context context;
    private static String account;
    private static UserInfoProvider userInfoProvider = NO_USER_INFO;

    private NimUIKit() {
    }

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, UserInfoProvider userInfoProvider) {
        NimUIKit.context = context.getApplicationContext();
        NimUIKit.userInfoProvider = userInfoProvider != null ? userInfoProvider : NO_USER_INFO;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }
}
