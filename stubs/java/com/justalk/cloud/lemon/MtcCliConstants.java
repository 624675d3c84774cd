/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: the client's notification names, keys and status codes.
 */
package com.justalk.cloud.lemon;

public interface MtcCliConstants {
    String MtcCliServerLoginOkNotification = "MtcCliServerLoginOkNotification";
    String MtcCliServerLoginDidFailNotification = "MtcCliServerLoginDidFailNotification";
    String MtcCliServerDidLogoutNotification = "MtcCliServerDidLogoutNotification";
    String MtcCliServerLogoutedNotification = "MtcCliServerLogoutedNotification";

    String MtcCliStatusCodeKey = "MtcCliStatusCodeKey";

    int MTC_CLI_STATUS_OK = 0;
    int MTC_CLI_STATUS_INVALID_USER = 1;
    int MTC_CLI_STATUS_AUTH_FAILED = 2;
    int MTC_CLI_STATUS_INVALID_APP_KEY = 3;
    int MTC_CLI_STATUS_KICKED = 4;
}
