/*
 * Stand-in for Umeng's analytics SDK (com.umeng.umsdk:analytics), which no reachable registry serves.
 * The real SDK counts page sessions and uploads them to Umeng; this stand-in only logs the
 * session calls and uploads nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL,
        E_UM_GAME
    }

    private static EScenarioType sScenarioType = EScenarioType.E_UM_NORMAL;

    public static void setScenarioType(Context context, EScenarioType type) {
        sScenarioType = type;
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + name(context) + " " + sScenarioType);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
