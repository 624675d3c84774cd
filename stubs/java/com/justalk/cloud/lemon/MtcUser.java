/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: user URIs, written "[username:USER@APPKEY.cloud]".
 */
package com.justalk.cloud.lemon;

public class MtcUser {

    public static boolean Mtc_UserIsValidUri(String uri) {
        if (uri == null || !uri.startsWith("[username:") || !uri.endsWith("]")) {
            return false;
        }
        int at = uri.indexOf('@');
        return at > "[username:".length() && at < uri.length() - 2;
    }

    static String uri(String user) {
        return "[username:" + user + "@" + MtcUeDb.sAppKey + ".cloud]";
    }
}
