package com.zenrimex.cloud;

/**
 * A contact of the logged-in user, as refreshed from the server or passed to
 * {@link JCAccount#dealContact(JCAccountContact)}.
 */
public class JCAccountContact {
    String serverUid;
    String displayName;
    int type;
    String tag;
    boolean dnd;
    int changeType;

    public String getServerUid() {
        return serverUid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public boolean isDnd() {
        return dnd;
    }

    /**
     * One of JCAccount.ACCOUNT_CONTACT_CHANGE_STATE_*.
     */
    public int getChangeType() {
        return changeType;
    }
}
