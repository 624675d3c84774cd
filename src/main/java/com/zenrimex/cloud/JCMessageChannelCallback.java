package com.zenrimex.cloud;

import java.util.List;

public interface JCMessageChannelCallback {

    /**
     * 刷新会话结果的回调
     *
     * @param requestId     请求Id，确认是哪次的返回
     * @param success       是否成功
     * @param conversations 会话列表
     * @param reason        错误原因
     * @param since         与请求时同样，请求内容的最后一个发生变化的时间戳。新增、修改都算
     * @param filter        filter分类标记的拓展
     */
    void onRefreshConversation(int requestId, boolean success, List<JCMessageChannelConversation> conversations, @JCMessageChannel.MessageChannelReason int reason, long since, String filter);

    /**
     * 拉取历史消息结果的回调
     *
     * @param requestId 请求Id，确认是哪次的返回
     * @param success   是否成功
     * @param reason    错误原因
     */
    void onFetchMessageResult(int requestId, boolean success, @JCMessageChannel.MessageChannelReason int reason);

    /**
     * 设置消息已读结果的回调
     *
     * @param requestId 请求Id，确认是哪次的返回
     * @param success   是否成功
     * @param reason    错误原因
     */
    void onMarkReadResult(int requestId, boolean success, @JCMessageChannel.MessageChannelReason int reason);

    /**
     * 设置消息已接收结果的回调
     *
     * @param requestId 请求Id，确认是哪次的返回
     * @param success   是否成功
     * @param reason    错误原因
     */
    void onMarkRecvResult(int requestId, boolean success, @JCMessageChannel.MessageChannelReason int reason);

    /**
     * 撤回消息结果的回调
     *
     * @param requestId 请求Id，确认是哪次的返回
     * @param success   是否成功
     * @param reason    错误原因
     */
    void onDrawBackMessageResult(int requestId, boolean success, @JCMessageChannel.MessageChannelReason int reason);

    /**
     * 消息接收回调
     *
     * @param item 接收到的消息
     */
    void onMessageRecv(final JCMessageChannelItem item);

    /**
     * 接收消息列表
     *
     * @param items {@link #onMessageRecv(JCMessageChannelItem)}
     */
    void onMessageListRecv(List<JCMessageChannelItem> items);

    /**
     * 已读消息回调
     *
     * @param serverUid 参考JCMessageChannelConversation当中的serverUid
     * @param itemId    会话Item
     */
    void onReceiveMarkRead(String serverUid, long itemId);

    /**
     * 消息已接收回调
     *
     * @param serverUid 参考JCMessageChannelConversation当中的serverUid
     * @param itemId    会话Item
     */
    void onReceiveMarkRecv(final String serverUid, final long itemId);

    /**
     * 消息发出状态更新回调
     *
     * @param item 状态更新的消息
     */
    void onMessageSendUpdate(final JCMessageChannelItem item);

}
