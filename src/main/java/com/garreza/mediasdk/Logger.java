/*
 * Wraps Android's Log at four levels, gives a monotonic clock and a wall clock with helpers for
 * differences, and reads device and network facts from Build, Locale, Configuration,
 * ConnectivityManager and TelephonyManager. The class keeps no state. Its singleton's two instance
 * methods only forward to the static wall-clock helper, so every other method can be called
 * without getInstance. The network methods need a Context, and when a system service is missing
 * they return "NONE", "UNKNOWN" or an empty string instead of null.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/*********
 * 日志及设备、网络信息帮助类
 *
 *********/
public final class Logger {
    /**
     * Created lazily. It has no fields, so sharing it carries no state.
     */
    private static Logger instance = null;

    /**
     * Synchronized so that two threads calling this for the first time get the same object.
     */
    public static synchronized Logger getInstance() {
        if (null == instance) {
            instance = new Logger();
        }
        return instance;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    // 单调时钟，毫秒
    public static long timestamp() {
        // Counts from boot, including deep sleep, and does not jump when the user changes the
        // clock, so it suits measuring durations.
        return SystemClock.elapsedRealtime();
    }

    public static long elapsed(long since) {
        // since must come from timestamp(), not currentTime(). For example, since 10000 and a
        // current value of 12500 give 2500.
        return timestamp() - since;
    }

    // 墙上时钟，毫秒
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public final long currentTimeMillis() {
        return currentTime();
    }

    public final long elapsedMillis(long since) {
        // Measures on the wall clock, so since must come from currentTime(). The result can jump,
        // or go negative, if the system clock is changed in between.
        return currentTime() - since;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkApi() {
        return Build.VERSION.SDK_INT;
    }

    public static String getCpuAbi() {
        // The first entry is the device's preferred ABI. An empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getLanguage() {
        // Returns only the language code of the default locale, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static boolean isPad(Context context) {
        // Masks out the size bits of screenLayout. The size constants grow from small to xlarge,
        // so LARGE and XLARGE count as a pad, while SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 返回 "WIFI"、"MOBILE"、"NONE" 或 "UNKNOWN"
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service is treated like having no active network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected also counts as "NONE".
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when the network-state permission is
            // missing, is logged and gives "UNKNOWN".
            warn("VComLogger", "GetNetworkType: errorInfo:" + e.getMessage());
        }
        // Reached by connected network types other than Wi-Fi and mobile, for example Ethernet,
        // and after an exception.
        return "UNKNOWN";
    }

    // 移动网络代际：2G、3G、4G、5G
    @SuppressWarnings("deprecation")
    public static String getNetworkGeneration(Context context) {
        int type;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "UNKNOWN";
            }
            // This call is deprecated, hence the suppression above. It can throw on newer
            // platforms without phone-state permission, and that failure is caught just below.
            type = tm.getNetworkType();
        } catch (Exception e) {
            return "UNKNOWN";
        }
        // Maps the telephony radio type to a generation, whatever connection is active. IWLAN is
        // grouped with 4G. NETWORK_TYPE_UNKNOWN and any unlisted value give "UNKNOWN".
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager this gives "" rather than null.
        return tm == null ? "" : tm.getSimOperatorName();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimCountryIso();
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the registered network's numeric MCC followed by its MNC, or "" when there is no
        // TelephonyManager.
        return tm == null ? "" : tm.getNetworkOperator();
    }
}
