/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: conferences (media channels). The stand-in cloud serves login and one-to-one calls only:
 * joins give ZMAXUINT, the other requests ZFAILED, and no notification follows.
 */
package com.justalk.cloud.lemon;

public class MtcConf implements MtcConstants {

    public static int Mtc_ConfQueryRoom(long zero, String channelId, int cookie) {
        return ZFAILED;
    }

    public static int Mtc_ConfJoin(String confUri, int cookie, String password, int role, String info) {
        return ZMAXUINT;
    }

    public static int Mtc_ConfJoinRoom(String regionId, String channelId, int cookie, String displayName,
                                       boolean create, String info) {
        return ZMAXUINT;
    }

    public static int Mtc_ConfLeave(int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfCancelReservation(long zero, int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfSendBypassData(int confId, String type, String content) {
        return ZFAILED;
    }

    public static int Mtc_ConfSendText(int confId, String userUri, String text) {
        return ZFAILED;
    }

    public static int Mtc_ConfSendData(int confId, String userUri, String type, String content) {
        return ZFAILED;
    }

    public static int Mtc_ConfCommand(int confId, String name, String param) {
        return ZFAILED;
    }

    public static int Mtc_ConfStartSend(int confId, int media) {
        return ZFAILED;
    }

    public static int Mtc_ConfStopSend(int confId, int media) {
        return ZFAILED;
    }

    public static int Mtc_ConfSubscribeAudio(int confId, boolean subscribe) {
        return ZFAILED;
    }

    public static int Mtc_ConfSubscribeUserAudio(int confId, String userUri, boolean subscribe) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetVideoCapture(int confId, String camera) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetScreenCapture(int confId, String capture) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetScreenUser(int confId, String userUri, String info) {
        return ZFAILED;
    }

    public static int Mtc_ConfStartCdn(int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfStopCdn(int confId) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetAdaptiveAspect(int confId, boolean enable, float ratio) {
        return ZFAILED;
    }

    public static String Mtc_ConfGetStatistics(int confId, String name, String userUri) {
        return null;
    }

    public static int Mtc_ConfSetProp(int confId, String name, String value) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetRole(int confId, String userUri, int mask, int role) {
        return ZFAILED;
    }

    public static int Mtc_ConfSetState(int confId, String userUri, int mask, int state) {
        return ZFAILED;
    }

    public static int Mtc_ConfKickUser(int confId, String userUri) {
        return ZFAILED;
    }
}
