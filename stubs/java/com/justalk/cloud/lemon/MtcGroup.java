/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: groups. The stand-in cloud serves login and one-to-one calls only: these requests are refused at once (ZFAILED), so no notification follows.
 */
package com.justalk.cloud.lemon;

public class MtcGroup implements MtcConstants {

    public static int Mtc_GroupRefresh(int cookie, String groupId, long updateTime) {
        return ZFAILED;
    }

    public static int Mtc_GroupGetProperties(int cookie, String groupId) {
        return ZFAILED;
    }

    public static int Mtc_GroupCreate(int cookie, int type, String name, String options, String relations) {
        return ZFAILED;
    }

    public static int Mtc_GroupSetProperties(int cookie, String groupId, String properties) {
        return ZFAILED;
    }

    public static int Mtc_GroupRemove(int cookie, String groupId) {
        return ZFAILED;
    }

    public static int Mtc_GroupRemoveRelation(int cookie, String groupId, String uid) {
        return ZFAILED;
    }

    public static int Mtc_GroupSetRelations(int cookie, String groupId, String relations) {
        return ZFAILED;
    }

    public static int Mtc_GroupInviteRelation(int cookie, String groupId, String uid, int type, String info) {
        return ZFAILED;
    }

    public static int Mtc_GroupUpdateIndividualRelation(int cookie, String groupId, String nickName, String tag, String info) {
        return ZFAILED;
    }

    public static int Mtc_GroupImPush(int cookie, String groupId, boolean push) {
        return ZFAILED;
    }
}
