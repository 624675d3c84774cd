/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: file storage. The stand-in cloud serves login and one-to-one calls only: these requests are refused at once (ZFAILED), so no notification follows. Upload and download give ZINVALIDID.
 */
package com.justalk.cloud.lemon;

public class MtcFs2 implements MtcConstants {

    public static int Mtc_Fs2Upload(int cookie, String uid, String path, int expireTime) {
        return ZINVALIDID;
    }

    public static int Mtc_Fs2Download(int cookie, String uri, String path, long offset) {
        return ZINVALIDID;
    }

    public static int Mtc_Fs2CancelUpload(int cookie, String path) {
        return ZFAILED;
    }

    public static int Mtc_Fs2CancelDownload(int cookie, String uri) {
        return ZFAILED;
    }
}
