/*
 * Mutable holder for one conversation's state, the element type of the list delivered to
 * JCMessageChannelCallback.onRefreshConversation. Fields are package-private, so same-package code
 * can assign them directly, while outside code uses the getters and setters, which store values as
 * given with no checks.
 */
package com.zenrimex.cloud;

public class JCMessageChannelConversation {

    /**
     * 此conversation的最后更新时间
     */
    long updateTime;
    /**
     * 消息渠道中uid，发送消息时需要
     */
    String serverUid;
    /**
     * 此会话关联的最后一个消息的ID
     */
    long lastMessageId;
    /**
     * 对方最后一个已读的消息ID
     */
    long lastOtherReadMessageId;
    /**
     * 对方最后一个已接收的消息ID
     */
    long lastOtherRecvMessageId;
    /**
     * 最后一个自己已读的消息的ID
     */
    long lastSelfReadMessageId;
    /**
     * 最后一个消息的时间
     */
    long lastMessageTime;
    /**
     * 最后一个消息摘要
     */
    String lastMessageBrief;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * This value is the serverUid argument that sendMessage, sendFile, fetchMessages,
     * markReadMessage, markRecvMessage and drawBackMessage expect for this conversation.
     */
    public String getServerUid() {
        return serverUid;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    /**
     * Message ID the other side last read, as distinct from lastOtherRecvMessageId, which tracks
     * receipt only.
     */
    public long getLastOtherReadMessageId() {
        return lastOtherReadMessageId;
    }

    public void setLastOtherReadMessageId(long lastOtherReadMessageId) {
        this.lastOtherReadMessageId = lastOtherReadMessageId;
    }

    public long getLastOtherRecvMessageId() {
        return lastOtherRecvMessageId;
    }

    public void setLastOtherRecvMessageId(long lastOtherRecvMessageId) {
        this.lastOtherRecvMessageId = lastOtherRecvMessageId;
    }

    public long getLastSelfReadMessageId() {
        return lastSelfReadMessageId;
    }

    public void setLastSelfReadMessageId(long lastSelfReadMessageId) {
        this.lastSelfReadMessageId = lastSelfReadMessageId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    /**
     * Brief text of the newest message; it can be null if never set.
     */
    public String getLastMessageBrief() {
        return lastMessageBrief;
    }

    public void setLastMessageBrief(String lastMessageBrief) {
        this.lastMessageBrief = lastMessageBrief;
    }
}
