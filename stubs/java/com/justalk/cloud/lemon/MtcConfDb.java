/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: conference settings, kept and unused.
 */
package com.justalk.cloud.lemon;

public class MtcConfDb implements MtcConstants {

    private static boolean sStsEnable;
    private static int sMtuSize;

    public static synchronized int Mtc_ConfDbSetStsEnable(boolean enable) {
        sStsEnable = enable;
        return ZOK;
    }

    public static synchronized int Mtc_ConfDbSetMtuSize(int size) {
        sMtuSize = size;
        return ZOK;
    }
}
