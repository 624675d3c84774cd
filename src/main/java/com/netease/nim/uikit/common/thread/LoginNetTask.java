/*
 * Declares four static entry points that take a Context and strings for dynamic codes,
 * registration, password login and clearing login info; every body is empty, so calls have no
 * effect.
 */
package com.netease.nim.uikit.common.thread;

import android.content.Context;

public class LoginNetTask {

    public static void doRequestDynamic(Context context,String mobile,String token) {

    }

    public static void doUserReister(Context context,String phoneNum,String vercode) {

    }

    public static void doLoginByPassword(Context context,String phoneNum, String password) {

    }

    public static void clearLoginInfo(Context context){

    }


}
