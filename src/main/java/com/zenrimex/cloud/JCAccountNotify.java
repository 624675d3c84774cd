/*
 * Turns named buddy notifications and their JSON payloads into typed result objects for the upper
 * layer. The Account constructor matches the notification name exactly, sets type to an ACCOUNT_*
 * code and fills at most one of its public result fields, so callers read type first and then the
 * matching field. The three query results parse a JSON array. Every other name parses a JSON
 * object once and branches on the name inside a single try block. Parse errors are printed and
 * swallowed, which leaves whatever had been filled before the exception.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcBuddyConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and the inner Account class; Account is non-static, so creating one needs
 * an enclosing instance, e.g. new JCAccountNotify().new Account(name, json).
 */
@SuppressWarnings("unused")
class JCAccountNotify {

    /**
     * Prefix shared by every notification name the Account constructor recognizes.
     */
    private static final String TAG_BUDDY = "MtcBuddy";

    /**
     * True for any name starting with MtcBuddy, including names Account matches to no branch,
     * which then give type ACCOUNT_NONE; name must be non-null because startsWith is called on it.
     */
    public static boolean canDealAccount(String accountNotifyName) {
        return accountNotifyName.startsWith(TAG_BUDDY);
    }

    /**
     * Values stored in RefreshContactItem.changeType: ADD for entries of a full list or of an
     * added list, UPDATE for updated entries, REMOVE for removed uids.
     */
    static final int ACCOUNT_CHANGE_TYPE_ADD = 0;
    static final int ACCOUNT_CHANGE_TYPE_UPDATE = 1;
    static final int ACCOUNT_CHANGE_TYPE_REMOVE = 2;

    /**
     * Source-retention marker with no members; it only documents which int values a field takes
     * and does not exist after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AccountChangeType {
    }


    // 上层使用这个枚举来判断是哪个回调
    public final static int ACCOUNT_NONE = 0;

    /**
     * Query outcomes written to Account.type; each OK code comes with a new queryUserStatus or
     * queryIdResult, while each FAIL code leaves both null.
     */
    public final static int ACCOUNT_QUERY_USER_STATUS_OK = 1;
    public final static int ACCOUNT_QUERY_USER_STATUS_FAIL = 2;
    public final static int ACCOUNT_QUERY_USERID_OK = 3;
    public final static int ACCOUNT_QUERY_USERID_FAIL = 4;
    public final static int ACCOUNT_QUERY_ACCOUNTID_OK = 5;
    public final static int ACCOUNT_QUERY_ACCOUNTID_FAIL = 6;

    /**
     * Only REFRESH_CONTACTS_OK, the three contact FAIL codes and CONTACT_CHANGE come with a
     * payload object; the ADD, UPDATE and REMOVE OK codes carry nothing.
     */
    public final static int ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_OK = 7;
    public final static int ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_FAIL = 8;
    public final static int ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_OK = 9;
    public final static int ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_FAIL = 10;
    public final static int ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_OK = 11;
    public final static int ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_FAIL = 12;
    public final static int ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_OK = 13;
    public final static int ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_FAIL = 14;
    public final static int ACCOUNT_NOTIFY_TYPE_CONTACT_CHANGE = 15;

    /**
     * SET_DND_FAIL fills setDndFail with reason and detail; SET_DND_OK carries nothing.
     */
    public final static int ACCOUNT_NOTIFY_TYPE_SET_DND_OK = 16;
    public final static int ACCOUNT_NOTIFY_TYPE_SET_DND_FAIL = 17;

    @Retention(RetentionPolicy.SOURCE)
    @interface AccountType {
    }

    /**
     * Only the payload field that matches type is non-null and the others stay null, so a caller
     * must check type before reading any field.
     */
    public class Account implements MtcBuddyConstants {
        /**
         * Package-private, unlike the payload fields; holds one of the ACCOUNT_* codes above.
         */
        int type;
        public QueryUserStatus queryUserStatus;
        public QueryIdResult queryIdResult;
        public RefreshContactsResult refreshContactsResult;
        public DealContactFail dealContactFail;
        public ContactChange contactChange;
        public SetDndFail setDndFail;

        /**
         * 这个是创建实例的构造方法 开发者并不需要修改 只是通过它的记录的变量来判断是何种类型
         *
         * @param name 该类代表何种状态
         * @param json Json数据
         */

        public Account(String name, String json) {
            // Default for names that match no branch; type then stays ACCOUNT_NONE and every
            // payload field stays null.
            type = ACCOUNT_NONE;
            // QueryUsersStatus
            if (name.equals("MtcBuddyQueryUsersStatusOkNotification")) {
                try {
                    // The result object and the type are set before parsing, so a malformed
                    // payload still reports ACCOUNT_QUERY_USER_STATUS_OK, with only the items
                    // added before the JSONException.
                    queryUserStatus = new QueryUserStatus();
                    type = ACCOUNT_QUERY_USER_STATUS_OK;
                    // Payload is a JSON array of user objects; each becomes one
                    // QueryUserStatusItem, kept in array order.
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonArrayIUser = jsonArray.optJSONObject(i);
                        queryUserStatus.resultList.add(new QueryUserStatusItem(jsonArrayIUser));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (name.equals("MtcBuddyQueryUsersStatusDidFailNotification")) {
                type = ACCOUNT_QUERY_USER_STATUS_FAIL;
            } else if (name.equals("MtcBuddyQueryUserIdOkNotification")) {
                try {
                    queryIdResult = new QueryIdResult();
                    type = ACCOUNT_QUERY_USERID_OK;
                    // Each element is a two-item array and pairs of any other length are skipped;
                    // e.g. [["uri1","acc1"]] maps userUriToUserId("uri1") to "acc1". A repeated
                    // key overwrites the earlier value in the HashMap.
                    JSONArray aJson = new JSONArray(json);
                    for (int i = 0; i < aJson.length(); i++) {
                        JSONArray mJson = aJson.optJSONArray(i);
                        if (mJson.length() == 2) {
                            queryIdResult.resultMap.put(MtcEngine.getInstance().userUriToUserId(mJson.optString(0)), mJson.optString(1));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (name.equals("MtcBuddyQueryUserIdDidFailNotification")) {
                type = ACCOUNT_QUERY_USERID_FAIL;
            } else if (name.equals("MtcBuddyQueryAccountIdOkNotification")) {
                try {
                    queryIdResult = new QueryIdResult();
                    type = ACCOUNT_QUERY_ACCOUNTID_OK;
                    JSONArray aJson = new JSONArray(json);
                    for (int i = 0; i < aJson.length(); i++) {
                        JSONArray mJson = aJson.optJSONArray(i);
                        if (mJson.length() == 2) {
                            // Reverse of the user-id query: the first item is the map key as given
                            // and the second goes through userUriToUserId, e.g. ["acc1","uri1"]
                            // maps "acc1" to userUriToUserId("uri1").
                            queryIdResult.resultMap.put(mJson.optString(0), MtcEngine.getInstance().userUriToUserId(mJson.optString(1)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (name.equals("MtcBuddyQueryAccountIdDidFailNotification")) {
                type = ACCOUNT_QUERY_ACCOUNTID_FAIL;
            } else {
                try {
                    // All remaining names share this one object parse; if it throws, no branch
                    // runs and type stays ACCOUNT_NONE, even for a name listed below.
                    JSONObject jObject = new JSONObject(json);
                    if ("MtcBuddyRefreshOkNotification".equals(name)) {
                        JSONArray jsonArray;
                        type = ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_OK;
                        refreshContactsResult = new RefreshContactsResult();
                        refreshContactsResult.contacts = new ArrayList<>();
                        // optBoolean gives false for a missing key, so a payload without
                        // IsPartialUpdate counts as a full update.
                        refreshContactsResult.fullUpdate = !jObject.optBoolean("IsPartialUpdate");
                        refreshContactsResult.updateTime = jObject.optLong("UpdateTime");
                        // A full update lists every relation in RelationList and tags each one
                        // ADD; a partial update merges the added, updated and removed lists into
                        // the same contacts list, in that order.
                        if (refreshContactsResult.fullUpdate) {
                            jsonArray = jObject.optJSONArray("RelationList");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                RefreshContactItem refreshContactItem = new RefreshContactItem();
                                refreshContactItem.uid = object.optString("Rid");
                                refreshContactItem.type = object.optInt("RelationType");
                                refreshContactItem.displayName = object.optString("DisplayName");
                                refreshContactItem.tag = object.optString("Tag");
                                // ImPush defaults to "T" when absent, and dnd is true for any
                                // other value; e.g. "F" gives dnd true, while "T" or a missing key
                                // gives false.
                                refreshContactItem.dnd = !TextUtils.equals(object.optString("ImPush", "T"), "T");
                                refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_ADD;
                                refreshContactsResult.contacts.add(refreshContactItem);
                            }
                        } else {
                            jsonArray = jObject.optJSONArray("AddedRelationList");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                RefreshContactItem refreshContactItem = new RefreshContactItem();
                                refreshContactItem.uid = object.optString("Rid");
                                refreshContactItem.type = object.optInt("RelationType");
                                refreshContactItem.displayName = object.optString("DisplayName");
                                refreshContactItem.tag = object.optString("Tag");
                                refreshContactItem.dnd = !TextUtils.equals(object.optString("ImPush", "T"), "T");
                                refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_ADD;
                                refreshContactsResult.contacts.add(refreshContactItem);
                            }

                            jsonArray = jObject.optJSONArray("UpdatedRelationList");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                RefreshContactItem refreshContactItem = new RefreshContactItem();
                                refreshContactItem.uid = object.optString("Rid");
                                refreshContactItem.type = object.optInt("RelationType");
                                refreshContactItem.displayName = object.optString("DisplayName");
                                refreshContactItem.tag = object.optString("Tag");
                                refreshContactItem.dnd = !TextUtils.equals(object.optString("ImPush", "T"), "T");
                                refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_UPDATE;
                                refreshContactsResult.contacts.add(refreshContactItem);
                            }

                            // Removed entries are bare uid strings, not objects, so only uid and
                            // changeType are set; type stays 0, displayName and tag stay null and
                            // dnd stays false.
                            jsonArray = jObject.optJSONArray("RemovedRelationList");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                RefreshContactItem refreshContactItem = new RefreshContactItem();
                                refreshContactItem.uid = jsonArray.optString(i);
                                refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_REMOVE;
                                refreshContactsResult.contacts.add(refreshContactItem);
                            }
                        }
                    } else if ("MtcBuddyRefreshDidFailNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_REFRESH_CONTACTS_FAIL;
                    } else if ("MtcBuddyAddRelationOkNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_OK;
                    } else if ("MtcBuddyAddRelationDidFailNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_ADD_CONTACT_FAIL;
                        // optInt and optString give reason 0 and an empty detail when the keys are
                        // absent; the update and remove failure branches below fill the same two
                        // fields.
                        dealContactFail = new DealContactFail();
                        dealContactFail.reason = jObject.optInt("MtcBuddyReasonKey");
                        dealContactFail.detail = jObject.optString("ReasonDetail");
                    } else if ("MtcBuddyUpdateRelationOkNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_OK;
                    } else if ("MtcBuddyUpdateRelationDidFailNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_UPDATE_CONTACT_FAIL;
                        dealContactFail = new DealContactFail();
                        dealContactFail.reason = jObject.optInt("MtcBuddyReasonKey");
                        dealContactFail.detail = jObject.optString("ReasonDetail");
                    } else if ("MtcBuddyRemoveRelationOkNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_OK;
                    } else if ("MtcBuddyRemoveRelationDidFailNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_REMOVE_CONTACT_FAIL;
                        dealContactFail = new DealContactFail();
                        dealContactFail.reason = jObject.optInt("MtcBuddyReasonKey");
                        dealContactFail.detail = jObject.optString("ReasonDetail");
                    } else if ("MtcBuddyChangedNotification".equals(name)) {
                        // Same three-list layout and ADD, UPDATE, REMOVE order as a partial
                        // refresh, but the items go to contactChange, which has no fullUpdate or
                        // updateTime.
                        type = ACCOUNT_NOTIFY_TYPE_CONTACT_CHANGE;
                        contactChange = new ContactChange();
                        contactChange.contacts = new ArrayList<>();
                        JSONArray jsonArray;
                        jsonArray = jObject.optJSONArray("AddedRelationList");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            RefreshContactItem refreshContactItem = new RefreshContactItem();
                            JSONObject object1 = jsonArray.optJSONObject(i);
                            refreshContactItem.uid = object1.optString("Rid");
                            refreshContactItem.type = object1.optInt("RelationType");
                            refreshContactItem.displayName = object1.optString("DisplayName");
                            refreshContactItem.tag = object1.optString("Tag");
                            refreshContactItem.dnd = !TextUtils.equals(object1.optString("ImPush", "T"), "T");
                            refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_ADD;
                            contactChange.contacts.add(refreshContactItem);
                        }
                        jsonArray = jObject.optJSONArray("UpdatedRelationList");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            RefreshContactItem refreshContactItem = new RefreshContactItem();
                            JSONObject object1 = jsonArray.optJSONObject(i);
                            refreshContactItem.uid = object1.optString("Rid");
                            refreshContactItem.type = object1.optInt("RelationType");
                            refreshContactItem.displayName = object1.optString("DisplayName");
                            refreshContactItem.tag = object1.optString("Tag");
                            refreshContactItem.dnd = !TextUtils.equals(object1.optString("ImPush", "T"), "T");
                            refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_UPDATE;
                            contactChange.contacts.add(refreshContactItem);
                        }
                        jsonArray = jObject.optJSONArray("RemovedRelationList");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            RefreshContactItem refreshContactItem = new RefreshContactItem();
                            refreshContactItem.uid = jsonArray.optString(i);
                            refreshContactItem.changeType = ACCOUNT_CHANGE_TYPE_REMOVE;
                            contactChange.contacts.add(refreshContactItem);
                        }
                    } else if ("MtcBuddyImPushOkNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_SET_DND_OK;
                    } else if ("MtcBuddyImPushDidFailNotification".equals(name)) {
                        type = ACCOUNT_NOTIFY_TYPE_SET_DND_FAIL;
                        // SetDndFail inherits reason and detail from DealContactFail, so this
                        // fills the same two fields as the contact failures.
                        setDndFail = new SetDndFail();
                        setDndFail.reason = jObject.optInt("MtcBuddyReasonKey");
                        setDndFail.detail = jObject.optString("ReasonDetail");
                    }
                } catch (JSONException e) {
                    // Errors are only printed and the constructor never throws JSONException to
                    // its caller; type and the payload show how far the branch got before the
                    // error.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Inner class of Account, created inside the constructor; resultList starts empty and is
         * filled only there.
         */
        public class QueryUserStatus {
            public List<QueryUserStatusItem> resultList = new ArrayList<>();
        }

        public class QueryUserStatusItem {
            public String userId;    // 用户ID
            public int status;       // 用户状态
            public String c0;        // 用户自定义状态1
            public String c1;        // 用户自定义状态2
            public String c2;        // 用户自定义状态3
            public String c3;        // 用户自定义状态4

            /**
             * Absent keys give Status 0 and empty custom strings through optInt and optString;
             * UserUri is converted by userUriToUserId before it is stored.
             */
            public QueryUserStatusItem(JSONObject jsonObject) {
                userId = MtcEngine.getInstance().userUriToUserId(jsonObject.optString("UserUri"));
                status = jsonObject.optInt("Status");
                c0 = jsonObject.optString("custom_status_0");
                c1 = jsonObject.optString("custom_status_1");
                c2 = jsonObject.optString("custom_status_2");
                c3 = jsonObject.optString("custom_status_3");
            }
        }

        public class QueryIdResult {
            /**
             * Keys and values are both strings; which side was converted by userUriToUserId
             * depends on whether type is the user-id or the account-id query.
             */
            public Map<String, String> resultMap = new HashMap<>();
        }

        /**
         * One contact entry; REMOVE entries set only uid and changeType.
         */
        public class RefreshContactItem {
            public String uid;            // 用户ID
            public int type;              // 好友类型
            public String displayName;    // 用户名
            public String tag;            // 备注
            public boolean dnd;
            public int changeType;
        }

        public class RefreshContactsResult {
            /**
             * For a partial update, all ADD items come first, then UPDATE, then REMOVE.
             */
            public List<RefreshContactItem> contacts;
            /**
             * True unless the payload set IsPartialUpdate to true.
             */
            public boolean fullUpdate;
            /**
             * Copied from UpdateTime; 0 when the key is absent.
             */
            public long updateTime;
        }

        /**
         * Fields are package-private, so only code in com.zenrimex.cloud can read them.
         */
        public class DealContactFail {
            int reason;
            String detail;
        }

        /**
         * contacts holds ADD, then UPDATE, then REMOVE items, in the same layout as a partial
         * refresh.
         */
        public class ContactChange {
            List<RefreshContactItem> contacts;
            int reason;
        }

        /**
         * Declares no members of its own; reason and detail come from DealContactFail.
         */
        public class SetDndFail extends DealContactFail {
        }
    }
}
