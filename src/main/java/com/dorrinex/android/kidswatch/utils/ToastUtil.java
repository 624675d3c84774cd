/*
 * Keeps one static Toast and cancels it before showing the next, so only the newest message is
 * visible. It also records tap times for a double-click check that all callers share.
 */
package com.dorrinex.android.kidswatch.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorrinex.android.kidswatch.main.WatchApplication;

/**
 * Toast工具：同一时间只显示一个Toast
 */
public class ToastUtil {

    /**
     * The toast currently shown; null after cancle.
     */
    private static Toast sToast;
    /**
     * Time of the previous isFastDoubleClick call, shared by the whole app; 0 until the first
     * call.
     */
    private static long sLastClickTime;

    public static void show(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(String msg) {
        showToast(WatchApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String msg) {
        showToast(WatchApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void cancle() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    /** 两次点击间隔小于500毫秒时视为重复点击 */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - sLastClickTime;
        sLastClickTime = time;
        // Each call stores its own time, even when it reports a repeat. Taps at 1000, 1300 and
        // 1700 ms give false, true, true. On the first call the interval is the full epoch time,
        // so it returns false; a negative interval also returns false.
        return interval >= 0 && interval < 500;
    }

    private static void showToast(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        cancle();
        // The toast is made with the application context, not the caller's context.
        sToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        sToast.show();
    }
}
