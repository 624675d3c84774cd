/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: instant messages. The stand-in cloud serves login and one-to-one calls only: these requests are refused at once (ZFAILED), so no notification follows.
 */
package com.justalk.cloud.lemon;

public class MtcIm implements MtcConstants {

    public static int Mtc_ImSendInfo(int cookie, String target, String type, String content, String info) {
        return ZFAILED;
    }

    public static int Mtc_ImRefresh(int cookie, String label, long time) {
        return ZFAILED;
    }

    public static int Mtc_ImRecv(int cookie, String label, long startId, int count, boolean pack) {
        return ZFAILED;
    }

    public static int Mtc_ImMarkRead(int cookie, String label, long messageId) {
        return ZFAILED;
    }

    public static int Mtc_ImMarkRecv(int cookie, String label, long messageId) {
        return ZFAILED;
    }

    public static int Mtc_ImSetReadStatus(int cookie, String label, long messageId) {
        return ZFAILED;
    }

    public static int Mtc_ImDrawback(int cookie, String label, String content, int messageId, String info) {
        return ZFAILED;
    }

    public static int Mtc_ImNotifyEnd(String label, long messageId) {
        return ZFAILED;
    }
}
