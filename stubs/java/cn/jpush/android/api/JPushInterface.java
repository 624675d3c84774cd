/*
 * Stand-in for JPush's Android client (cn.jpush.android.api.JPushInterface). No reachable registry
 * serves it: io.github.jpush:jiguang-sdk is Jiguang's server-side REST SDK and holds no
 * JPushInterface. The real client keeps a connection to Jiguang's push servers; this one connects
 * nowhere and only logs that it was started.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d(TAG, "init " + (context == null ? "null" : context.getPackageName()));
        }
    }
}
