/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: the logged-in user. The server uid is the user URI, and custom status is not served.
 */
package com.justalk.cloud.lemon;

public class MtcUe implements MtcConstants {

    public static String Mtc_UeGetUid() {
        return Mtc_UeGetUri();
    }

    public static String Mtc_UeGetUri() {
        String user = MtcCli.user();
        return user == null ? "" : MtcUser.uri(user);
    }

    public static int Mtc_UeSetStatus(int cookie, String type, String value) {
        return ZFAILED;
    }
}
