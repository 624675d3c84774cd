/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: the engine's log.
 */
package com.justalk.cloud.lemon;

import android.util.Log;

public class MtcUtil {

    public static void Mtc_AnyLogInfoStr(String tag, String info) {
        Log.i("Mtc", tag + " " + info);
    }
}
