/*
 * Turns account and contact requests from JCAccountParam objects into calls on the lemon buddy and
 * user-environment APIs, with one method per request. Each method takes a fresh cookie from
 * MtcEngine.genCookie and passes it with the request. It returns that cookie in a JCResult
 * together with whether the lower layer answered ZOK, so a later asynchronous reply can be matched
 * to its request by cookie. Only the single instance from getInstance is used, and the class keeps
 * no state of its own.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcBuddy;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcUe;
import com.justalk.cloud.lemon.MtcUser;

import org.json.JSONArray;

class MtcAccountEngine implements MtcConstants {
    private static final String TAG = MtcAccountEngine.class.getSimpleName();

    private MtcAccountEngine() {

    }


    /**
     * Lazy holder: the JVM builds INSTANCE the first time getInstance touches this class, and
     * class initialization makes that creation happen once even when several threads make the
     * first call together.
     */
    private static final class MtcAccountEngineHolder {
        private static final MtcAccountEngine INSTANCE = new MtcAccountEngine();
    }

    static MtcAccountEngine getInstance() {
        return MtcAccountEngineHolder.INSTANCE;
    }


    /**
     * Builds a JSON array of lowercased user URIs from the given ids and asks for all their
     * statuses in one request. Null or empty ids are dropped silently, and ids whose URI fails
     * Mtc_UserIsValidUri are logged and dropped. If every id is dropped, an empty array is still
     * sent, and the result only tells whether that send was accepted.
     */
    JCResult queryUserStatus(JCAccountParam.QueryUserStatus queryUserStatus) {
        final int cookie = MtcEngine.genCookie();
        final JSONArray jsonArray = new JSONArray();
        for (String item : queryUserStatus.userIdList) {
            if (!TextUtils.isEmpty(item)) {
                String userUri = MtcEngine.userIdToUserUri(item);
                if (MtcUser.Mtc_UserIsValidUri(userUri)) {
                    // Lowercasing makes URIs that differ only in letter case identical in the
                    // request.
                    jsonArray.put(userUri.toLowerCase());
                } else {
                    JCLog.error(TAG, "invalid user id:" + item);
                }
            }
        }
        boolean result = MtcBuddy.Mtc_BuddyQueryUsersStatus(cookie, jsonArray.toString(), null) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    /**
     * Uses the same filtering and lowercasing as queryUserStatus, but also logs each accepted URI
     * and sends the array through Mtc_BuddyQueryUserId.
     */
    JCResult queryServerUid(JCAccountParam.QueryId id) {
        final int cookie = MtcEngine.genCookie();
        final JSONArray jsonArray = new JSONArray();
        for (String item : id.idList) {
            if (!TextUtils.isEmpty(item)) {
                String userUri = MtcEngine.userIdToUserUri(item);
                if (MtcUser.Mtc_UserIsValidUri(userUri)) {
                    jsonArray.put(userUri.toLowerCase());
                    JCLog.info(TAG, "account userUri:" + userUri);
                } else {
                    JCLog.error(TAG, "invalid account id:" + item);
                }
            }
        }
        boolean result = MtcBuddy.Mtc_BuddyQueryUserId(cookie, jsonArray.toString()) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    /**
     * Unlike the two queries above, ids go out as given, with no URI conversion or lowercasing. An
     * item made only of whitespace is dropped because its trimmed form is empty: "  " is skipped,
     * while " a " is kept without trimming.
     */
    JCResult queryUserId(JCAccountParam.QueryId id) {
        final int cookie = MtcEngine.genCookie();
        final JSONArray jsonArray = new JSONArray();
        for (String item : id.idList) {
            if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(item.trim())) {
                jsonArray.put(item);
                JCLog.error(TAG, "userId:" + item);
            }
        }
        boolean result = MtcBuddy.Mtc_BuddyQueryAccountId(cookie, jsonArray.toString()) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult refreshContacts(JCAccountParam.FetchContacts fetchContacts) {
        final int cookie = MtcEngine.genCookie();
        // updateTime goes to Mtc_BuddyRefresh unchanged, and nothing here checks its value.
        boolean result = MtcBuddy.Mtc_BuddyRefresh(cookie, fetchContacts.updateTime) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);

    }

    JCResult addContact(JCAccountParam.ContactDeal contactDeal) {
        final int cookie = MtcEngine.genCookie();
        // A null displayName or tag becomes an empty string before the call, and the last argument
        // is always empty. updateContact builds the same argument list for
        // Mtc_BuddyUpdateRelation.
        boolean result = MtcBuddy.Mtc_BuddyAddRelation(cookie,
                contactDeal.type,
                contactDeal.serverUid,
                contactDeal.displayName == null ? "" : contactDeal.displayName,
                contactDeal.tag != null ? contactDeal.tag : "",
                "") == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult updateContact(JCAccountParam.ContactDeal contactDeal) {
        final int cookie = MtcEngine.genCookie();
        boolean result = MtcBuddy.Mtc_BuddyUpdateRelation(cookie,
                contactDeal.type,
                contactDeal.serverUid,
                contactDeal.displayName == null ? "" : contactDeal.displayName,
                contactDeal.tag != null ? contactDeal.tag : "",
                "") == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult removeContact(JCAccountParam.ContactDeal contactDeal) {
        final int cookie = MtcEngine.genCookie();
        boolean result = MtcBuddy.Mtc_BuddyRemoveRelation(cookie, contactDeal.serverUid) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult setContactDnd(JCAccountParam.ContactDnd contactDnd) {
        final int cookie = MtcEngine.genCookie();
        // The flag is inverted: dnd true is passed as push false, so a contact marked
        // do-not-disturb has IM push switched off.
        boolean result = MtcBuddy.Mtc_BuddyImPush(cookie, contactDnd.serverUid, !contactDnd.dnd) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }

    JCResult setCustomStatus(JCAccountParam.CustomStatus customStatus) {
        final int cookie = MtcEngine.genCookie();
        // Goes through MtcUe rather than MtcBuddy, passing the status type and value straight
        // through.
        boolean result = MtcUe.Mtc_UeSetStatus(cookie, customStatus.type, customStatus.value) == MtcConstants.ZOK;
        return new JCResult(result, cookie, 0);
    }
}
