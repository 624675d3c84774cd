package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

/**
 * <code>JCAccountCallback</code> defines the parameters for receiving contact-related asynchronous responses.
 *
 */
public interface JCAccountCallback {
    /**
     * Receive the query user status result.
     * @param operationId An operation code.
     * @param queryResult The query user status result.
     * @param accountItemList The item list of <code>JCAccountItem</code>.
     */
    void onQueryUserStatusResult(int operationId, boolean queryResult, List<JCAccountItem> accountItemList);

    /**
     * Receive the query server uid result.
     * @param operationId An operation code.
     * @param queryResult The query server uid result.
     * @param resultMap Key:user ID, Value:server uid.
     */
    void onQueryServerUidResult(int operationId, boolean queryResult, Map<String, String> resultMap);

    /**
     * Receive the query user ID result.
     * @param operationId An operation code.
     * @param queryResult The query user ID result.
     * @param resultMap Key:server uid Value:user Id.
     */
    void onQueryUserIdResult(int operationId, boolean queryResult, Map<String, String> resultMap);

    /**
     * Receive the refresh contacts result.
     * @param operationId An operation code.
     * @param queryResult The refresh contacts result.
     * @param contacts The refreshed contacts.
     * @param updateTime Time Stamp.
     * @param fullUpdate Whether this is a full update.
     */
    void onRefreshContacts(int operationId, boolean queryResult, List<JCAccountContact> contacts, long updateTime, boolean fullUpdate);

    /**
     * Receive the contacts-change result, at a different time from the onRefreshContacts operation result callback.
     * @param contactList The changed contacts.
     */
    void onContactsChange(List<JCAccountContact> contactList);

    /**
     * Receive the set contact DND result.
     * @param operationId An operation code.
     * @param queryResult The set contact DND result.
     * @param reason The reason of setting contact DND failed, when success it was <code>REASON_NONE</code>.
     */
    void onSetContactDnd(int operationId, boolean queryResult, int reason);

    /**
     * Receive the deal contact result.
     * @param operationId An operation code.
     * @param queryResult The deal contact result.
     * @param reason The reason of deal contact failed, when success it was <code>REASON_NONE</code>.
     */
    void onDealContact(int operationId, boolean queryResult, int reason);
}
