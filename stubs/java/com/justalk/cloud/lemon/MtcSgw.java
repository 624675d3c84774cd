/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: the SIP gateway. The stand-in cloud serves login and one-to-one calls only: these requests are refused at once (ZFAILED), so no notification follows.
 */
package com.justalk.cloud.lemon;

public class MtcSgw implements MtcConstants {

    public static int Mtc_SgwDeliSipInviteX(int cookie, String confNumber, String password, String userId,
                                            String callerNum, String coreNetId, String param) {
        return ZFAILED;
    }
}
