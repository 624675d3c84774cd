/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: contacts and user status. The stand-in cloud serves login and one-to-one calls only: these requests are refused at once (ZFAILED), so no notification follows.
 */
package com.justalk.cloud.lemon;

public class MtcBuddy implements MtcConstants {

    public static int Mtc_BuddyQueryUsersStatus(int cookie, String userUris, String info) {
        return ZFAILED;
    }

    public static int Mtc_BuddyQueryUserId(int cookie, String userUris) {
        return ZFAILED;
    }

    public static int Mtc_BuddyQueryAccountId(int cookie, String userIds) {
        return ZFAILED;
    }

    public static int Mtc_BuddyRefresh(int cookie, long updateTime) {
        return ZFAILED;
    }

    public static int Mtc_BuddyAddRelation(int cookie, int type, String uid, String displayName, String tag, String info) {
        return ZFAILED;
    }

    public static int Mtc_BuddyUpdateRelation(int cookie, int type, String uid, String displayName, String tag, String info) {
        return ZFAILED;
    }

    public static int Mtc_BuddyRemoveRelation(int cookie, String uid) {
        return ZFAILED;
    }

    public static int Mtc_BuddyImPush(int cookie, String uid, boolean push) {
        return ZFAILED;
    }
}
