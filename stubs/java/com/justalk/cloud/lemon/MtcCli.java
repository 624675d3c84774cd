/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: the client. Login succeeds for any user name with a non-empty password and app key, and
 * logout always succeeds; both are answered by notifications.
 */
package com.justalk.cloud.lemon;

import android.text.TextUtils;

public class MtcCli implements MtcConstants, MtcCliConstants {

    /** Receives every notification of the engine. */
    public interface Callback {
        void mtcCliCbNotify(String name, int cookie, String info);
    }

    private static boolean sInit;
    private static volatile String sUser;
    private static boolean sStarted;
    private static volatile boolean sLogined;

    public static synchronized int Mtc_CliInit(String profileDir, Object context) {
        sInit = true;
        return ZOK;
    }

    public static synchronized void Mtc_CliDestroy() {
        Mtc_CliStop();
        Mtc_CliClose();
        sInit = false;
    }

    public static void Mtc_CliCbSetNotify(Callback callback) {
        MtcNotify.setCallback(callback);
    }

    public static synchronized int Mtc_CliOpen(String userName) {
        if (!sInit || TextUtils.isEmpty(userName)) {
            return ZFAILED;
        }
        sUser = userName;
        return ZOK;
    }

    public static synchronized void Mtc_CliClose() {
        sUser = null;
        MtcUeDb.clear();
    }

    public static synchronized int Mtc_CliStart() {
        if (sUser == null) {
            return ZFAILED;
        }
        sStarted = true;
        return ZOK;
    }

    public static synchronized void Mtc_CliStop() {
        if (sLogined) {
            MtcCall.dropAll();
        }
        sStarted = false;
        sLogined = false;
    }

    public static synchronized int Mtc_CliLogin(int option, String accessNetIp) {
        if (!sStarted) {
            return ZFAILED;
        }
        int status;
        if (TextUtils.isEmpty(MtcUeDb.sAppKey)) {
            status = MTC_CLI_STATUS_INVALID_APP_KEY;
        } else if (TextUtils.isEmpty(MtcUeDb.sPassword)) {
            status = MTC_CLI_STATUS_AUTH_FAILED;
        } else {
            status = MTC_CLI_STATUS_OK;
        }
        if (status == MTC_CLI_STATUS_OK) {
            sLogined = true;
            MtcNotify.post(MtcCliServerLoginOkNotification, 0, "{}");
        } else {
            MtcNotify.post(MtcCliServerLoginDidFailNotification, 0,
                    MtcNotify.json(MtcCliStatusCodeKey, status));
        }
        return ZOK;
    }

    public static synchronized int Mtc_CliLogout() {
        if (!sStarted) {
            return ZFAILED;
        }
        if (sLogined) {
            MtcCall.dropAll();
        }
        sLogined = false;
        MtcNotify.post(MtcCliServerDidLogoutNotification, 0, "{}");
        return ZOK;
    }

    static boolean isLogined() {
        return sLogined;
    }

    static String user() {
        return sLogined ? sUser : null;
    }

    /** The cloud ends this login, as when the account logs in elsewhere. */
    static synchronized void kick() {
        if (sLogined) {
            MtcCall.dropAll();
            sLogined = false;
            MtcNotify.post(MtcCliServerLogoutedNotification, 0,
                    MtcNotify.json(MtcCliStatusCodeKey, MTC_CLI_STATUS_KICKED));
        }
    }
}
