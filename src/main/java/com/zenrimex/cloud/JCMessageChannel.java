package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * 即时消息功能接口
 */

public abstract class JCMessageChannel {

    private static JCMessageChannel sMessageChannel;

    /**
     * 创建JCMessageChannel实例
     *
     * @param client   JCClient实例
     * @param callback 对应此实例的回调
     * @return 已创建的JCMessageChannel实例
     */
    public static JCMessageChannel create(JCClient client, JCMessageChannelCallback callback) {
        if (sMessageChannel != null) {
            return sMessageChannel;
        }

        sMessageChannel = new JCMessageChannelImpl(client, callback);
        return sMessageChannel;
    }

    /**
     * 销毁JCMessageChannel对象
     */
    public static void destroy() {
        if (sMessageChannel != null) {
            sMessageChannel.destroyObj();
            sMessageChannel = null;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * 一对一消息
     */
    public static final int TYPE_1TO1 = 0;
    /**
     * 群消息
     */
    public static final int TYPE_GROUP = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageChannelReason {
    }

    /**
     * 无错误
     */
    public static final int REASON_NONE = 0;
    /**
     * 未登录
     */
    public static final int REASON_NOT_LOGIN = 1;
    /**
     * 消息过长
     */
    public static final int REASON_TOO_LONG = 10;
    /**
     * 网络错误
     */
    public static final int REASON_NETWORK = 2;
    /**
     * 其他错误
     */
    public static final int REASON_OTHER = 100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemDirection {
    }

    /**
     * 消息的方向。发送方向
     */
    public static final int DIRECTION_SEND = 0;
    /**
     * 消息的方向。接受方向
     */
    public static final int DIRECTION_RECEIVE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemState {
    }

    /**
     * 初始中
     */
    public static final int ITEM_STATE_INIT = 0;
    /**
     * 进行中
     */
    public static final int ITEM_STATE_TRANSFERING = 1;
    /**
     * 发送成功
     */
    public static final int ITEM_STATE_OK = 2;
    /**
     * 失败
     */
    public static final int ITEM_STATE_FAIL = 3;
    /**
     * 消息已到达对端
     */
    public static final int ITEM_STATE_ARRIVED = 5;
    /**
     * 消息已被对端读取
     */
    public static final int ITEM_STATE_READED = 6;

    /**
     * 消息数据当中的附件 Uri Key
     */
    static final String ITEM_FILE_URI = "FileUri";
    /**
     * 消息数据当中的缩略图 Uri Key
     */
    static final String ITEM_THUMB_URI = "ThumbUri";
    /**
     * 消息数据当中的文件大小 Key
     */
    static final String ITEM_FILE_SIZE = "FileSize";
    /**
     * 消息数据当中的文件时长 Key
     */
    static final String ITEM_DURATION = "Duration";
    /**
     * 消息数据当中的附加信息 Key
     */
    static final String ITEM_EXTRA_DATA = "ExtraData";
    /**
     * 消息数据当中的消息 ID Key
     */
    static final String ITEM_MESSAGE_ID = "MessageId";

    /**
     * 缩略图文件夹
     */
    public String thumbDir;
    /**
     * 缩略图最大大小
     */
    static final int ITEM_MAX_THUMB_SIZE = 10 * 1024;
    /**
     * 消息文字最大大小
     */
    static final int ITEM_MAX_TEXT_SIZE = 10 * 1024;

    @Retention(RetentionPolicy.SOURCE)
    @interface ItemData {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ItemLimit {
    }

    /**
     * 发送消息（文字）
     *
     * @param type          会话类别 {@link Type}
     * @param serverUid     参考JCMessageChannelConversation当中的serverUid
     * @param text          消息正文
     * @param textFormat    格式化正文，必须符合json，否则忽略。可省略
     * @param attachments   数据包.必须符合json,否则忽略，可省略
     * @param outExpires    存活时长，单位：秒。可省略
     * @param needReceipt   是否需要发送回执。可省略
     * @param ignoredRecvs  忽略的对象
     * @return 消息实例，用以标记和更新
     */
    public abstract JCMessageChannelItem sendMessage(@Type int type, String serverUid, String text, String textFormat, Map<String, Object> attachments, long outExpires, boolean needReceipt, List<String> ignoredRecvs);

    /**
     * 发送消息（附件）
     *
     * @param type          会话类别 {@link Type}
     * @param serverUid     参考JCMessageChannelConversation当中的serverUid
     * @param filePath      文件路径
     * @param fileName      文件名称
     * @param thumbPath     缩略图路径。可省略
     * @param duration      文件、视频的时长。可省略
     * @param fileSize      文件大小。可省略
     * @param extra         附加信息，必须符合json，否则忽略。可省略
     * @param outExpires    存活时长，单位：秒。可省略
     * @param needReceipt   是否需要发送回执。可省略
     * @param ignoredRecvs  忽略的对象
     * @return 消息实例，用以标记和更新
     */
    public abstract JCMessageChannelItem sendFile(@Type int type, String serverUid, String filePath, String fileName, String thumbPath, int duration, int fileSize, Map<String, Object> extra, long outExpires, boolean needReceipt, List<String> ignoredRecvs);

    /**
     * 获取conversation
     *
     * @param filter    参数，跟服务器约定
     * @param since     时间戳，获取此后发生变化的会话
     * @return 对应JCMessageChannelCallback.onRefreshConversation回调
     */
    public abstract int refreshConversation(String filter, long since);

    /**
     * 拉取历史消息
     *
     * @param serverUid uid
     * @param startId   起始ID，这个起始条目不会返回给上层
     * @param count     期望返回的数量
     * @param isPositive true:最新消息往前数。false:最早消息往后数
     * @return 对应JCMessageChannelCallback.onFetchMessageResult回调
     */
    public abstract int fetchMessages(String serverUid, long startId, int count, boolean isPositive);

    /**
     * 设置消息已读
     *
     * @param serverUid     参考JCMessageChannelConversation当中的serverUid
     * @param messageId     必须是未读的最新消息
     * @return 对应JCMessageChannelCallback.onMarkReadResult回调
     */
    public abstract int markReadMessage(String serverUid, long messageId);

    /**
     * 通知消息已收到
     *
     * @param serverUid 参考JCMessageChannelConversation当中的serverUid
     * @param messageId 消息ID
     * @return 对应JCMessageChannelCallback.onMarkRecvResult回调
     */
    public abstract int markRecvMessage(String serverUid, long messageId);

    /**
     * 删除发送的消息 - 撤回
     *
     * @param serverUid 参考JCMessageChannelConversation当中的serverUid
     * @param messageId 消息ID
     * @param itemId    会话Item
     * @return 对应JCMessageChannelCallback.onDrawBackMessageResult回调
     */
    public abstract int drawBackMessage(String serverUid, long messageId, String itemId);

    protected abstract void destroyObj();

    protected abstract void addCallback(JCMessageChannelCallback callback);

    protected abstract void removeCallback(JCMessageChannelCallback callback);

}
