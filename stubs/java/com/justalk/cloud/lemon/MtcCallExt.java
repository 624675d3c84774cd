/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: call extras. The cloud keeps no missed calls.
 */
package com.justalk.cloud.lemon;

public class MtcCallExt implements MtcConstants {

    public static String Mtc_CallGetServerCallId(int callId) {
        return MtcCall.serverCallId(callId);
    }

    public static int Mtc_CallQueryMissed() {
        return MtcCli.isLogined() ? ZOK : ZFAILED;
    }
}
