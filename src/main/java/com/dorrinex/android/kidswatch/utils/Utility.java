/*
 * Signs the user out and restarts the app at the login screen.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.content.Intent;

import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

/**
 * 通用操作
 */
public class Utility {

    /** 退出登录：清除登录状态，退出云信，关闭所有页面并打开登录页 */
    public static void JumpToLogin(Context context) {
        // Saved login state is cleared first, then the application logout and activity cleanup
        // run, and only then does the login page start.
        SharedPreferenceUtil.logout(context);
        WatchApplication.getInstance().logout();
        WatchApplication.getInstance().exitAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK empties
        // the task so Back cannot return to a signed-in page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
