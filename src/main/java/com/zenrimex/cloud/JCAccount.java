package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <code>JCAccount</code> provide the capability for contacts management, custom status, search functions and so on.
 *
 */
public abstract class JCAccount {
    static final String TAG = JCAccount.class.getSimpleName();

    public static final int REASON_NONE = 0;
    public static final int REASON_NOT_LOGIN = 1;               // User did not log in to the cloud.
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    public static final int REASON_TIME_OUT = 3;
    public static final int REASON_NETWORK = 4;
    public static final int REASON_PARAM_INVALID = 5;
    public static final int REASON_GET_AGENT = 6;
    public static final int REASON_SERVER = 7;                  // Server error.
    public static final int REASON_UPDATE_TIME_INVALID = 8;     // The input contact update time is invalid.
    public static final int REASON_PERMISSION_DENIED = 9;       // No permission to perform the add/delete/modify operation on the contact.
    public static final int REASON_UID_NOT_FOUND = 10;          // The uid to be operated does not exist in the contact.
    public static final int REASON_CHANGE_NOT_EXISTS = 11;      // The operation indicator in the contact is invalid.
    public static final int REASON_ADD_ALREADY_EXISTS = 12;     // The uid to be added already exists in the contact and does not support addition.
    public static final int REASON_ADD_SELF = 13;               // Adding yourself as a contact
    public static final int REASON_RELATION_TYPE_INVALID = 14;  // Invalid relationship type value
    public static final int REASON_SERVER_REMOVE_NOT_EXISTS = 15; // Server removal of invalid contacts
    public static final int REASON_STATUS_TYPE_ERROR = 16;      // Status type error
    public static final int REASON_WRITE_OWNER_ERROR = 17;      // Write owner error
    public static final int REASON_SET_WRITE_PROPERTY = 18;     // Set write property error
    public static final int REASON_APPLY_TYPE_GRANTED = 19;     // Refuse to send the request because the contact relationship has been established
    public static final int REASON_LACK_OF_GROUP_NAME = 20;     // Lack Of Group Name
    public static final int REASON_UNKOWN_GROUP_TYPE = 21;      // Unkown Group Type
    public static final int REASON_OWNER_NOT_INVOKER = 22;      // Owner Not Invoker
    public static final int REASON_NOT_IN_GROUP = 23;           // Not In Group
    public static final int REASON_BLACKLIST = 24;              //Invitees are in the invitation whitelist and blacklist
    public static final int REASON_CAPACITY_FULL = 25;           //Group capacity full
    public static final int REASON_NOT_BELONG_TO_GROUP = 26;    //You can't operate the group you don't belong to
    public static final int REASON_WRITE_EXCEED_RIGHT = 27;     //Insufficient permissions
    public static final int REASON_QUERY_UID = 28;              // When querying ID, input the account permission for a period of time and return the detailed code to be queried
    public static final int REASON_DB_ERROR = 29;               // Database error.
    public static final int REASON_RELATION_NOT_FOUND = 30;     // The relationship is not established, and the operation cannot be performed
    public static final int REASON_RELATION_NO_PROPERTY = 31;   // The operation cannot be performed when the relationship does not exist property
    public static final int REASON_OTHER = 100;                 // Other errors

    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {}

    public static final int ACCOUNT_USER_STATUS_ERR = -1;
    public static final int ACCOUNT_USER_STATUS_NOT_FOUND = 0;
    public static final int ACCOUNT_USER_STATUS_OFFLINE = 1;
    public static final int ACCOUNT_USER_STATUS_PUSH = 2;
    public static final int ACCOUNT_USER_STATUS_ONLINE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UserStatus {}

    public static final int CUSTOM_STATUS_TYPE_0 = 0x00;
    public static final int CUSTOM_STATUS_TYPE_1 = 0x01;
    public static final int CUSTOM_STATUS_TYPE_2 = 0x02;
    public static final int CUSTOM_STATUS_TYPE_3 = 0x03;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomStatusType {}

    public static final int ACCOUNT_CONTACT_CHANGE_STATE_ADD = 0x00;
    public static final int ACCOUNT_CONTACT_CHANGE_STATE_UPDATE = 0x01;
    public static final int ACCOUNT_CONTACT_CHANGE_STATE_REMOVE = 0x02;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactChangeState {}

    public static final int ACCOUNT_CONTACT_TYPE_NONE = -0x01;
    public static final int ACCOUNT_CONTACT_TYPE_STRANGER = 0x0F;
    public static final int ACCOUNT_CONTACT_TYPE_SYSTEM = 0x12;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactType {}

    private static JCAccount sAccount;

    /**
     * Get the JCAccount object.
     * @param callback A instance of the JCAccountCallback class.
     * @return A instance of the JCAccount class.
     */
    public static JCAccount create(JCAccountCallback callback) {
        if (sAccount != null) {
            return sAccount;
        }

        sAccount = new JCAccountImpl(callback);
        return sAccount;
    }

    /**
     * Called when it's no longer needed to use this object.
     */
    public static void destroy() {
        if (sAccount != null) {
            sAccount.destroyObj();
            sAccount = null;
        }
    }

    /**
     * Obtain the status of the specified user ID.
     * <p>
     * The result is returned by JCAccountCallback.onQueryUserStatusResult()
     * @param userIdList a list of userIds to be queried.
     * @return the operation code or -1 if the query was invalid.
     */
    public abstract int queryUserStatus(List<String> userIdList);

    /**
     * Get the server UID based on the ID.
     * <p>
     * The result is returned by JCAccountCallback.onQueryServerUidResult()
     * @param idList a list of userIds to be queried.
     * @return the operation code or -1 if the query was invalid.
     */
    public abstract int queryServerUid(List<String> idList);

    /**
     * Query the user ID based on the server UID.
     * <p>
     * The result is returned by JCAccountCallback.onQueryUserIdResult()
     * @param idList a list of userIds to be queried.
     * @return the operation code or -1 if the query was invalid.
     */
    public abstract int queryUserId(List<String> idList);

    /**
     * Obtain the latest contact data through local cache or server.
     * <p>
     * The result is returned by JCAccountCallback.onRefreshContacts().
     * <p>
     * Generally, invoke this method once again after you have received the contacts change notification.
     * @param updateTime the time stamp.
     * @return the operation code or -1 if the query was invalid.
     */
    public abstract int refreshContacts(long updateTime);

    /**
     * Deal with the contact, mainly including delete, edit, and add friends, etc.
     * <p>
     * The result is returned by JCAccountCallback.onDealContact()
     * @param contact A JCAccountContact object.
     * @return the operation code or -1 if the query was invalid.
     */
    public abstract int dealContact(JCAccountContact contact);

    /**
     * Sets the DND option for a contact, the result is returned by JCAccountCallback.onSetContactDnd().
     * @param serverUid A string contains the server uid of the contact user.
     * @param dnd The DND option of the contact.
     * @return the operation code or -1 if the query was invalid.
     */
    public abstract int setDnd(String serverUid, boolean dnd);

    /**
     * Sets the custom state.
     * @param type The type of custom status.
     * @param content The content of custom status.
     * @return a boolean value indicating success or not.
     */
    public abstract boolean setCustomStatus(@CustomStatusType int type, String content);

    /**
     * Add listener.
     * @param listener Callback listener.
     */
    protected abstract void addCallback(JCAccountCallback listener);

    /**
     * Remove listener.
     * @param listener Callback listener.
     */
    protected abstract void removeCallback(JCAccountCallback listener);

    /**
     * Destroy the object.
     */
    protected abstract void destroyObj();
}
