/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: the user's login settings.
 */
package com.justalk.cloud.lemon;

public class MtcUeDb implements MtcConstants {

    static String sPassword;
    static String sAppKey;

    public static synchronized int Mtc_UeDbSetPassword(String password) {
        sPassword = password;
        return ZOK;
    }

    public static synchronized int Mtc_UeDbSetAppKey(String appKey) {
        sAppKey = appKey;
        return ZOK;
    }

    static synchronized void clear() {
        sPassword = null;
    }
}
