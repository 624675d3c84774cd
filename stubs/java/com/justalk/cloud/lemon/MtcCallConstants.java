/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: call status codes (sent as MtcCallStatusCodeKey and taken by Mtc_CallTerm), the video
 * send modes of Mtc_CallVideoSetSend and the peer's video status (MtcCallVideoStatusKey).
 */
package com.justalk.cloud.lemon;

public interface MtcCallConstants {
    int MTC_CALL_TERM_NORMAL = 0;
    int MTC_CALL_TERM_DECLINE = 1;
    int MTC_CALL_TERM_BUSY = 2;
    int MTC_CALL_TERM_NOT_FOUND = 3;
    int MTC_CALL_TERM_OFFLINE = 4;
    int MTC_CALL_TERM_TIMEOUT = 5;
    int MTC_CALL_TERM_NETWORK = 6;
    int MTC_CALL_TERM_OTHER = 99;

    /** 'nrml': send video. */
    int MTC_CALL_VIDEO_SEND_NORMAL = 0x6E726D6C;
    /** 'coff': camera off, send no video. */
    int MTC_CALL_VIDEO_SEND_CAMERA_OFF = 0x636F6666;

    /** The peer sends no video. */
    int MTC_CALL_VIDEO_STATUS_OFF = 0;
    /** The peer's video is received. */
    int MTC_CALL_VIDEO_STATUS_ON = 1;
}
