package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

/**
 * One message sent or received through {@link JCMessageChannel}.
 */
@SuppressWarnings("unused")
public class JCMessageChannelItem {

    /**
     * 本地生成的消息ID
     */
    public String messageId;
    /**
     * 服务器消息ID
     */
    public long serverMessageId;
    /**
     * 撤回的消息ID
     */
    public long drawBackMessageId;
    /**
     * {@link JCMessageChannel#TYPE_1TO1} {@link JCMessageChannel#TYPE_GROUP}
     */
    public int type;
    /**
     * {@link JCMessageChannel#ITEM_STATE_INIT} ...
     */
    public int state;
    /**
     * {@link JCMessageChannel#DIRECTION_SEND} {@link JCMessageChannel#DIRECTION_RECEIVE}
     */
    public int direction;
    public String messageType;
    public String text;
    public String fileUri;
    public String thumbUri;
    public int fileSize;
    public int duration;
    public Map<String, Object> extraParams;
    public String userId;
    public String groupId;
    public String displayName;
    /**
     * 会话的服务器 uid
     */
    public String serverUid;
    /**
     * 发送者的服务器 uid
     */
    public String senderUid;
    /**
     * 本地创建或收到的时间
     */
    public long time;
    /**
     * 服务器发送时间
     */
    public long sentTime;
    public long cookie;
    public boolean atMe;
    public boolean atAll;
    public List<String> atServerUidList;
}
