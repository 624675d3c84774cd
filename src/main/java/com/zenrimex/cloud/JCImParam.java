/*
 * Groups plain parameter holders for messaging, file transfer and group operations as nested
 * static classes with no behavior of their own. Each instance is filled field by field and passed
 * on as one argument, and unset fields keep Java defaults of null, 0 or false. The message and
 * file classes and their fields are public, while the group classes, their fields and two message
 * fields are package-private.
 */
package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class JCImParam {

    public static class Message {
        public String groupId;

        public String messageInfo;
        public String messageContent;
        public String messageType;

        public String userId;

        public String displayName;

        /**
         * Unlike the fields above, these two are package-private, so only code in this package can
         * set them.
         */
        boolean atAll;
        List<String> atUidList;
    }

    public static class MessageConversation {
        public String serverUid;

        public long lastQueryTime;
    }

    public static class MessageFetch {
        public String serverUid;

        public int count;

        public long startMsgId;

        public boolean pack;
    }

    public static class MessageMark {
        public long messageId;

        public String serverUid;

        public boolean markRead;

    }

    public static class MessageBack {
        public long messageId;

        public String serverUid;

        public String messageContent;
    }

    public static class FileDeal {
        public int sessId;

        public int type;

        public String uri;

        public String path;

        public int expireTime;

        public boolean send;

        @Retention(RetentionPolicy.SOURCE)
        public @interface FileDealType {

        }

        /**
         * The three file-operation codes take the values 0, 1 and 2 and sit beside the
         * FileDealType annotation inside FileDeal.
         */
        public static final int UPLOAD = 0;
        public static final int DOWNLOAD = 1;
        public static final int CANCEL = 2;
    }

    static class GroupCreate {
        Collection<GroupCreateMember> members;

        String groupName;

        int type;

        Map<String, Object> customProperties;
    }

    static class GroupCreateMember {
        String userId;

        String uid;

        String displayName;

        int memberType;

        String tag;
    }

    static class GroupInvite {
        String groupId;

        int inviteId;

        String memberUid;

        int memberType;

        String info;
    }

    static class GroupLeave {
        String groupId;

        String uid;

        String userId;
    }

    static class GroupUpdate {
        String groupId;

        String groupName;

        Map<String, Object> customProperties;
    }

    static class GroupComment {
        String groupId;

        String nickName;

        String tag;
    }

    static class GroupProperties {
        String groupId;

        String info;
    }

    static class GroupDealMember {
        /**
         * Each member entry carries its own dealType from these codes (0 add, 1 remove, 2 update),
         * so one GroupDealMembers can mix additions, removals and updates for a single group.
         */
        static final int DEAL_MEMBER_ADD = 0;
        static final int DEAL_MEMBER_REMOVE = 1;
        static final int DEAL_MEMBER_UPDATE = 2;

        String uid;

        String userId;

        String displayName;

        int memberType;

        int dealType;

        String tag;
    }

    static class GroupDealMembers {
        String groupId;

        Collection<GroupDealMember> dealMembers;
    }

    static class GroupDnd {
        String groupId;
        boolean dnd;
    }

    static class GroupDissolve {
        String groupId;
    }

    static class GroupFetch {
        String groupId;
        long updateTime;
    }
}
