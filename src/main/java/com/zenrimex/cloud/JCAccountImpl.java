/*
 * Implements the account API by wrapping each request in a JCAccountParam object for
 * MtcAccountEngine and returning the engine's cookie as the operation ID, or -1 when the engine
 * reports failure. Results come back later through onNotify, which this object receives after
 * registering with MtcEngine in its constructor. onNotify filters names with JCAccountNotify,
 * reads the parsed result, maps engine codes to JCAccount constants, and posts a callback to every
 * registered JCAccountCallback through JCClientThreadImpl. Callers match the operationId in a
 * callback to the value their request returned.
 */
package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class JCAccountImpl extends JCAccount implements MtcEngine.MtcNotifyListener {
    /**
     * Listeners for every result. The posted runnables read this list when they run, so a listener
     * added or removed after a notification is posted but before it runs changes who receives it.
     */
    private List<JCAccountCallback> mCallbacks = new ArrayList<>();

    /**
     * A null callback is rejected with a RuntimeException before anything is registered, so the
     * list never starts out holding null; only then does the object subscribe to MtcEngine so
     * onNotify begins to see engine events.
     */
    JCAccountImpl(JCAccountCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCAccountCallback cannot be null!");
        }
        mCallbacks.add(callback);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * JCAccount.destroy calls this and then drops its static reference, so the next
     * JCAccount.create builds a fresh instance with a fresh listener list.
     */
    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    /**
     * The list is passed on as given; this method does not check it for null or empty. On success
     * the engine's cookie is returned and later comes back as operationId in
     * onQueryUserStatusResult, otherwise the failure is logged and -1 is returned.
     */
    @Override
    public int queryUserStatus(List<String> userIdList) {
        JCAccountParam.QueryUserStatus queryUserStatus = new JCAccountParam.QueryUserStatus();
        queryUserStatus.userIdList = userIdList;
        JCResult result = MtcAccountEngine.getInstance().queryUserStatus(queryUserStatus);
        if (result.succ) {
            JCLog.info(TAG, "Query user status, operation number:%d", result.cookie);
            return result.cookie;
        }
        JCLog.error(TAG, "Query user status failed, operation number:%d", result.cookie);
        return -1;
    }

    /**
     * Follows the same request pattern with a QueryId param; the answer arrives in onNotify as
     * type 3 on success or type 4 on failure, carrying the same cookie.
     */
    @Override
    public int queryServerUid(List<String> idList) {
        JCAccountParam.QueryId queryId = new JCAccountParam.QueryId();
        queryId.idList = idList;
        JCResult result = MtcAccountEngine.getInstance().queryServerUid(queryId);
        if (result.succ) {
            JCLog.info(TAG, "queryServerUid, operation number:%d", result.cookie);
            return result.cookie;
        }
        JCLog.info(TAG, "queryServerUid failed, operation number:%d", result.cookie);
        return -1;
    }

    /**
     * Uses the same QueryId param type as queryServerUid; only the engine method differs, and
     * results arrive as notification type 5 or 6.
     */
    @Override
    public int queryUserId(List<String> idList) {
        JCAccountParam.QueryId queryId = new JCAccountParam.QueryId();
        queryId.idList = idList;
        JCResult result = MtcAccountEngine.getInstance().queryUserId(queryId);
        if (result.succ) {
            JCLog.info(TAG, "queryUserId, operation number:%d", result.cookie);
            return result.cookie;
        }
        JCLog.info(TAG, "queryUserId failed, operation number:%d", result.cookie);
        return -1;
    }

    /**
     * updateTime goes unchanged into FetchContacts; the answer arrives as type 7 with the
     * contacts, update time and fullUpdate flag, or as type 8 on failure.
     */
    @Override
    public int refreshContacts(long updateTime) {
        JCAccountParam.FetchContacts fetchContacts = new JCAccountParam.FetchContacts();
        fetchContacts.updateTime = updateTime;
        JCResult result = MtcAccountEngine.getInstance().refreshContacts(fetchContacts);

        if (result.succ) {
            JCLog.info(TAG, "refreshContacts success，operation number:%d", result.cookie);
            return result.cookie;
        }
        JCLog.error(TAG, "refreshContacts failed，operation number:%d", result.cookie);
        return -1;
    }

    @Override
    public int dealContact(JCAccountContact contact) {
        // A null contact returns -1 before any engine call, so no callback will follow for it.
        if (contact == null) {
            JCLog.error(TAG, "dealContact failed, contact cannot be null");
            return -1;
        }
        // Only serverUid, type, displayName and tag are copied; the contact's dnd value is not
        // sent here, and setDnd sends it separately.
        JCAccountParam.ContactDeal contactDeal = new JCAccountParam.ContactDeal();
        contactDeal.serverUid = contact.getServerUid();
        contactDeal.type = contact.getType();
        contactDeal.displayName = contact.getDisplayName();
        contactDeal.tag = contact.getTag();
        JCResult result;
        // The change type picks the engine call: ADD (0) adds, UPDATE (1) updates, REMOVE (2)
        // removes. Any other value, for example 5, skips the engine and builds a failed result, so
        // the method logs a failure and returns -1.
        if (contact.getChangeType() == ACCOUNT_CONTACT_CHANGE_STATE_ADD) {
            result = MtcAccountEngine.getInstance().addContact(contactDeal);
        } else if (contact.getChangeType() == ACCOUNT_CONTACT_CHANGE_STATE_UPDATE) {
            result = MtcAccountEngine.getInstance().updateContact(contactDeal);
        } else if (contact.getChangeType() == ACCOUNT_CONTACT_CHANGE_STATE_REMOVE) {
            result = MtcAccountEngine.getInstance().removeContact(contactDeal);
        } else {
            MtcEngine.getInstance();
            // The generated cookie appears only in the failure log, because -1 is what the caller
            // receives.
            result = new JCResult(false, MtcEngine.genCookie(), 0);
        }
        if (result.succ) {
            JCLog.info(TAG, "dealContact success，operation number:%d", result.cookie);
            return result.cookie;
        }
        JCLog.error(TAG, "dealContact failed，operation number:%d", result.cookie);
        return -1;
    }

    /**
     * Sends serverUid and the flag in a ContactDnd param; results arrive as notification type 16,
     * or type 17 with a translated reason.
     */
    @Override
    public int setDnd(String serverUid, boolean dnd) {
        JCAccountParam.ContactDnd contactDnd = new JCAccountParam.ContactDnd();
        contactDnd.serverUid = serverUid;
        contactDnd.dnd = dnd;
        JCResult result = MtcAccountEngine.getInstance().setContactDnd(contactDnd);
        if (result.succ) {
            JCLog.info(TAG, "setDnd, operation number:%d", result.cookie);
            return result.cookie;
        }
        JCLog.error(TAG, "setDnd failed, operation number:%d", result.cookie);
        return -1;
    }

    @Override
    public boolean setCustomStatus(int type, String content) {
        // Only types 0 through 3 are accepted; any other value returns false without contacting
        // the engine.
        if (type > CUSTOM_STATUS_TYPE_3 || type < CUSTOM_STATUS_TYPE_0) {
            return false;
        }
        JCAccountParam.CustomStatus customStatus = new JCAccountParam.CustomStatus();
        // For type 2 the engine receives the key custom_status_2, with content as its value.
        customStatus.type = "custom_status_" + type;
        customStatus.value = content;
        JCResult result = MtcAccountEngine.getInstance().setCustomStatus(customStatus);
        if (result.succ) {
            JCLog.info(TAG, "setCustomStatus, operation number:%d", result.cookie);
        } else {
            JCLog.error(TAG, "setCustomStatus failed, operation number:%d", result.cookie);
        }
        // Unlike the other requests this returns success as a boolean rather than an operation ID,
        // so the caller has no cookie to match against a callback.
        return result.succ;
    }

    @Override
    protected void addCallback(JCAccountCallback listener) {
        // Nothing checks for null or duplicates; a listener added twice is called twice for each
        // notification.
        mCallbacks.add(listener);
    }

    @Override
    protected void removeCallback(JCAccountCallback listener) {
        // ArrayList.remove drops only the first equal entry, so a listener that was added twice
        // stays registered once.
        mCallbacks.remove(listener);
    }

    /**
     * Entry point for engine notifications; any name that JCAccountNotify.canDealAccount rejects
     * is ignored before logging or parsing.
     */
    @Override
    public void onNotify(String name, int cookie, String info) {
        if (!JCAccountNotify.canDealAccount(name)) {
            return;
        }
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        JCAccountNotify notify = new JCAccountNotify();
        // Account is an inner class of JCAccountNotify, so it needs an enclosing instance; it is
        // built from name and info and exposes a type code together with the result fields that
        // type fills.
        JCAccountNotify.Account account = notify.new Account(name, info);
        // Most codes come in success and failure pairs. Each reply forwards the notification's
        // cookie so listeners can match it to the ID returned by the request, and failure cases
        // pass null data, or 0 and false for a refresh.
        if (account.type == 1) {
            // query user status succeeded
            List<JCAccountItem> accountItemList = new ArrayList<>();
            // Each status item becomes a JCAccountItem, with its engine status mapped by
            // translateFromMtcStatus (3 becomes ACCOUNT_USER_STATUS_ONLINE, 7 becomes
            // ACCOUNT_USER_STATUS_ERR); the custom strings c0 to c3 are copied as they are.
            for (JCAccountNotify.Account.QueryUserStatusItem item : account.queryUserStatus.resultList) {
                JCAccountItem accountItem = new JCAccountItem();
                accountItem.userId = item.userId;
                accountItem.status = translateFromMtcStatus(item.status);
                accountItem.customStatus0 = item.c0;
                accountItem.customStatus1 = item.c1;
                accountItem.customStatus2 = item.c2;
                accountItem.customStatus3 = item.c3;
                accountItemList.add(accountItem);
            }
            // async is false here and in every other call from onNotify; what it changes is
            // decided by JCClientThreadImpl.post.
            notifyQueryUserStatus(cookie, true, accountItemList, false);

        } else if (account.type == 2) {
            // query user status failed
            notifyQueryUserStatus(cookie, false, null, false);

        } else if (account.type == 3) {
            // query server uid succeeded
            notifyQueryServerUid(cookie, true, account.queryIdResult.resultMap, false);

        } else if (account.type == 4) {
            // query server uid failed
            notifyQueryServerUid(cookie, false, null, false);

        } else if (account.type == 5) {
            // query user id succeeded
            notifyQueryUserId(cookie, true, account.queryIdResult.resultMap, false);

        } else if (account.type == 6) {
            // query user id failed
            notifyQueryUserId(cookie, false, null, false);

        } else if (account.type == 7) {
            // refresh contacts succeeded
            List<JCAccountContact> contacts = new ArrayList<>();
            // Each item is copied field by field into a new JCAccountContact, with uid becoming
            // serverUid and changeType telling the listener whether the contact was added, updated
            // or removed.
            for (JCAccountNotify.Account.RefreshContactItem item : account.refreshContactsResult.contacts) {
                JCAccountContact contact = new JCAccountContact();
                contact.serverUid = item.uid;
                contact.displayName = item.displayName;
                contact.type = item.type;
                contact.tag = item.tag;
                contact.dnd = item.dnd;
                contact.changeType = item.changeType;
                contacts.add(contact);
            }
            // On success the update time and fullUpdate flag come from the parsed result; the
            // failure branch sends 0 and false in their place.
            notifyRefreshContacts(cookie, true, contacts, account.refreshContactsResult.updateTime, account.refreshContactsResult.fullUpdate, false);

        } else if (account.type == 8) {
            // refresh contacts failed
            notifyRefreshContacts(cookie, false, null, 0, false, false);

        } else if (account.type == 9
                || account.type == 11
                || account.type == 13) {
            // add / update / remove contact succeeded
            notifyDealContact(cookie, true, REASON_NONE, false);

        } else if (account.type == 10
                || account.type == 12
                || account.type == 14) {
            // add / update / remove contact failed
            notifyDealContact(cookie, false, translateFromMtc(account.dealContactFail.reason), false);

        } else if (account.type == 15) {
            // contacts changed
            List<JCAccountContact> contacts = new ArrayList<>();
            // Contact changes use the same item type and the same field copy as a refresh, but
            // they go to onContactsChange and carry no operation ID.
            for (JCAccountNotify.Account.RefreshContactItem item : account.contactChange.contacts) {
                JCAccountContact contact = new JCAccountContact();
                contact.serverUid = item.uid;
                contact.displayName = item.displayName;
                contact.type = item.type;
                contact.tag = item.tag;
                contact.changeType = item.changeType;
                contact.dnd = item.dnd;
                contacts.add(contact);
            }
            notifyContactsChange(contacts, false);
        } else if (account.type == 16) {
            // set dnd succeeded
            notifySetDnd(cookie, true, REASON_NONE, false);
        } else if (account.type == 17) {
            // set dnd failed
            notifySetDnd(cookie, false, translateFromMtc(account.setDndFail.reason), false);
        }
    }

    /**
     * Each notify method logs and then posts a runnable that loops over mCallbacks when it runs,
     * not when it is posted; the parameters are final so the anonymous Runnable can capture them.
     */
    private void notifySetDnd(final int operationId, final boolean result, final int reason, boolean async) {
        JCLog.info(TAG, "async:%b notifySetDnd", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onSetContactDnd(operationId, result, reason);
                }
            }
        }, async);
    }

    /**
     * Every listener receives the same list object.
     */
    private void notifyContactsChange(final List<JCAccountContact> contactList, boolean async) {
        JCLog.info(TAG, "async:%b notifyContactsChange", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onContactsChange(contactList);
                }
            }
        }, async);
    }

    /**
     * The runnable logs the operation ID and result as well, so the log shows both when the
     * callback was posted and when it ran.
     */
    private void notifyDealContact(final int operationId, final boolean result, final int reason, boolean async) {
        JCLog.info(TAG, "async:%b onDealContact", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            public void run() {
                JCLog.info(TAG, "onDealContact, operationId:%d queryResult:%b", operationId, result);
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onDealContact(operationId, result, reason);
                }
            }
        }, async);
    }

    /**
     * On failure contacts is null, so a listener has to check queryResult before it reads the
     * list.
     */
    private void notifyRefreshContacts(final int operationId, final boolean result, final List<JCAccountContact> contacts, final long updateTime, final boolean fullUpdate, boolean async) {
        JCLog.info(TAG, "async:%b notifyRefreshContacts", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            public void run() {
                JCLog.info(TAG, "notifyRefreshContacts, operationId:%d queryResult:%b", operationId, result);
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onRefreshContacts(operationId, result, contacts, updateTime, fullUpdate);
                }
            }
        }, async);
    }

    /**
     * accountItemList is null when queryResult is false, and one list instance is handed to every
     * listener.
     */
    private void notifyQueryUserStatus(final int operationId, final boolean queryResult, final List<JCAccountItem> accountItemList, boolean async) {
        JCLog.info(TAG, "async:%b notifyQueryUserStatus", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            public void run() {
                JCLog.info(TAG, "notifyQueryUserStatus, operationId:%d queryResult:%b", operationId, queryResult);
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onQueryUserStatusResult(operationId, queryResult, accountItemList);
                }
            }
        }, async);
    }

    /**
     * resultMap is passed through from the parsed notification without copying, and all listeners
     * share it; it is null on failure.
     */
    private void notifyQueryServerUid(final int operationId, final boolean queryResult, final Map<String, String> resultMap, boolean async) {
        JCLog.info(TAG, "async:%b notifyQueryServerUid", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            public void run() {
                JCLog.info(TAG, "notifyQueryServerUid, operationId:%d queryResult:%b", operationId, queryResult);
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onQueryServerUidResult(operationId, queryResult, resultMap);
                }
            }
        }, async);
    }

    /**
     * Delivers the reverse mapping, from server uid to user ID, and null on failure.
     */
    private void notifyQueryUserId(final int operationId, final boolean queryResult, final Map<String, String> resultMap, boolean async) {
        JCLog.info(TAG, "async:%b notifyQueryUserId", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            public void run() {
                JCLog.info(TAG, "notifyQueryUserId, operationId:%d queryResult:%b", operationId, queryResult);
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onQueryUserIdResult(operationId, queryResult, resultMap);
                }
            }
        }, async);
    }

    /**
     * Maps engine failure codes to JCAccount reasons, for example 2008 becomes
     * REASON_ADD_ALREADY_EXISTS (12) and 2030 becomes REASON_TIME_OUT (3). Codes 2006, 2025 and
     * 2026 have no case of their own.
     */
    private int translateFromMtc(int reason) {
        switch (reason) {
            case 2001:
                return REASON_GET_AGENT;
            case 2002:
                return REASON_SERVER;
            case 2003:
                return REASON_UPDATE_TIME_INVALID;
            case 2004:
                return REASON_PERMISSION_DENIED;
            case 2005:
                return REASON_UID_NOT_FOUND;
            case 2007:
                return REASON_CHANGE_NOT_EXISTS;
            case 2008:
                return REASON_ADD_ALREADY_EXISTS;
            case 2009:
                return REASON_ADD_SELF;
            case 2010:
                return REASON_RELATION_TYPE_INVALID;
            case 2011:
                return REASON_SERVER_REMOVE_NOT_EXISTS;
            case 2012:
                return REASON_STATUS_TYPE_ERROR;
            case 2013:
                return REASON_WRITE_OWNER_ERROR;
            case 2014:
                return REASON_SET_WRITE_PROPERTY;
            case 2015:
                return REASON_APPLY_TYPE_GRANTED;
            case 2016:
                return REASON_LACK_OF_GROUP_NAME;
            case 2017:
                return REASON_UNKOWN_GROUP_TYPE;
            case 2018:
                return REASON_OWNER_NOT_INVOKER;
            case 2019:
                return REASON_NOT_IN_GROUP;
            case 2020:
                return REASON_BLACKLIST;
            case 2021:
                return REASON_CAPACITY_FULL;
            case 2022:
                return REASON_NOT_BELONG_TO_GROUP;
            case 2023:
                return REASON_WRITE_EXCEED_RIGHT;
            case 2024:
                return REASON_DB_ERROR;
            case 2027:
                return REASON_QUERY_UID;
            case 2028:
                return REASON_RELATION_NOT_FOUND;
            case 2029:
                return REASON_RELATION_NO_PROPERTY;
            case 2030:
                return REASON_TIME_OUT;

            // This covers every code without a case, including 0, so an engine reason of 0 is
            // reported as REASON_OTHER (100) rather than REASON_NONE.
            default:
                return REASON_OTHER;
        }
    }

    /**
     * Engine status values 0 to 3 map to NOT_FOUND, OFFLINE, PUSH and ONLINE, which have the same
     * numbers.
     */
    private int translateFromMtcStatus(int status) {
        switch (status) {
            case 0:
                return ACCOUNT_USER_STATUS_NOT_FOUND;
            case 1:
                return ACCOUNT_USER_STATUS_OFFLINE;
            case 2:
                return ACCOUNT_USER_STATUS_PUSH;
            case 3:
                return ACCOUNT_USER_STATUS_ONLINE;
            // Any other value, including a negative one, becomes ACCOUNT_USER_STATUS_ERR (-1).
            default:
                return ACCOUNT_USER_STATUS_ERR;
        }
    }
}
