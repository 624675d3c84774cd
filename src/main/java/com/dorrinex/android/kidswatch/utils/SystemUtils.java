/*
 * Static helpers that choose the app's server set by rewriting WatchService's static fields.
 * Others read the version from the package manager, measure the screen and status bar, convert dp
 * to px, check installed packages, and play a vibration or the notification sound. Several public
 * methods only forward to another one.
 */
package com.dorrinex.android.kidswatch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.dorrinex.android.kidswatch.servers.WatchService;

/**
 * 系统相关工具：服务器选择、版本、屏幕尺寸、震动和提示音
 */
public class SystemUtils {

    /**
     * 选择服务器：0-4 依次对应 WatchService 的 END_POINT_1..5 / MSSERVERIP_1..5 / MSSERVERPORT_1..5
     */
    public static void setService(int position) {
        // Any position other than 1 to 4, including 0 and negative values, selects set 1. Each
        // branch assigns all three fields, so endpoint, IP and port always come from the same set.
        switch (position) {
            case 1:
                WatchService.END_POINT = WatchService.END_POINT_2;
                WatchService.MSSERVERIP = WatchService.MSSERVERIP_2;
                WatchService.MSSERVERPORT = WatchService.MSSERVERPORT_2;
                break;
            case 2:
                WatchService.END_POINT = WatchService.END_POINT_3;
                WatchService.MSSERVERIP = WatchService.MSSERVERIP_3;
                WatchService.MSSERVERPORT = WatchService.MSSERVERPORT_3;
                break;
            case 3:
                WatchService.END_POINT = WatchService.END_POINT_4;
                WatchService.MSSERVERIP = WatchService.MSSERVERIP_4;
                WatchService.MSSERVERPORT = WatchService.MSSERVERPORT_4;
                break;
            case 4:
                WatchService.END_POINT = WatchService.END_POINT_5;
                WatchService.MSSERVERIP = WatchService.MSSERVERIP_5;
                WatchService.MSSERVERPORT = WatchService.MSSERVERPORT_5;
                break;
            default:
                WatchService.END_POINT = WatchService.END_POINT_1;
                WatchService.MSSERVERIP = WatchService.MSSERVERIP_1;
                WatchService.MSSERVERPORT = WatchService.MSSERVERPORT_1;
                break;
        }
    }

    /**
     * A package that cannot be found returns null here; the callers turn that into 0 or "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 当前应用的版本号 versionCode */
    public static int getAPPVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when package info is not available.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Gives the same result as getAPPVersionCode.
     */
    public static int getVersionCode(Context context) {
        return getAPPVersionCode(context);
    }

    /** 当前应用的版本名 versionName */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and a null versionName both give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static int getScreenWidth() {
        // Reads the system-wide display metrics, so no Context is needed; getSreenHeight reads the
        // given context's resources instead.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getSreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension status_bar_height by name and gives 0 when that resource
        // does not exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 5dp at
        // density 2.75 is 13.75, plus 0.5 is 14.25, so the result is 14. This uses the system
        // density; Tools.dip2px uses the context's density.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 是否安装了指定包名的应用 */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; flags 0 asks for no extra information.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives the same result as isAppInstalled.
     */
    public static boolean isAvilible(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static void Vibrate(Activity activity) {
        // Uses a default length of 500 ms.
        Vibrate(activity, 500);
    }

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // If no vibrator service is returned, nothing happens.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /** 播放系统通知提示音 */
    public static void playRingTone(Context context) {
        // Uses the default notification sound URI; a null ringtone is skipped and no sound plays.
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
