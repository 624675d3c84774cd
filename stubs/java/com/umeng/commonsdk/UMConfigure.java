/*
 * Stand-in for Umeng's common SDK (com.umeng.umsdk:common), which no reachable registry serves.
 * Umeng sends usage statistics to its own servers; this stand-in keeps the settings the app
 * gives it and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private static boolean sInitialized;
    private static boolean sLogEnabled;

    public static void init(Context context, int deviceType, String pushSecret) {
        sInitialized = context != null;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }
}
