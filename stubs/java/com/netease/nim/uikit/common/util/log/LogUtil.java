// Stand-in for NetEase NIM UIKit's com.netease.nim.uikit.common.util.log.LogUtil (the UIKit is served by no
// registry); only the members that the app uses.
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
