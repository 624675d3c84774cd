/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: message settings, kept and unused.
 */
package com.justalk.cloud.lemon;

public class MtcImDb implements MtcConstants {

    private static boolean sAutoRecv = true;

    public static synchronized int Mtc_ImDbSetAutoRecv(boolean autoRecv) {
        sAutoRecv = autoRecv;
        return ZOK;
    }
}
