/*
 * Plain parameter holders for account requests: user id lists for the status and id queries, a
 * fetch timestamp, contact fields, a do-not-disturb flag and a custom status pair, with no
 * behavior beyond the default constructors.
 */
package com.zenrimex.cloud;

import java.util.List;

@SuppressWarnings({"unused", "SameParameterValue"})
class JCAccountParam {

    public static class QueryUserStatus {
        public List<String> userIdList;
    }

    public static class QueryId {
        public List<String> idList;
    }

    public static class FetchContacts {
        public long updateTime;
    }

    public static class ContactDeal {
        public String serverUid;
        public String displayName;
        public String tag;
        public int type;
    }

    public static class ContactDnd {
        String serverUid;
        boolean dnd;
    }

    public static class CustomStatus {
        String type;
        String value;
    }

}
