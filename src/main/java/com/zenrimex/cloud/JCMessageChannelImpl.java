/*
 * Bridges an application's instant-messaging calls to the Mtc IM engine and turns the engine's
 * notifications back into callback events. Outgoing text and file messages are built as an item
 * plus an engine message whose info field carries JSON. They are sent through MtcImEngine and kept
 * under the engine's returned cookie until a send result arrives. Conversation refresh, fetch,
 * mark and draw-back requests forward their parameters and return that cookie, or -1 on failure.
 * onNotify, registered with MtcEngine in the constructor, parses each IM notification, matches it
 * by cookie to pending items or stored serverUids, and posts results to the registered callbacks
 * through the client thread.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcIm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as an engine notification listener, for IM events, and as a client callback, for login
 * state; both registrations happen in the constructor and are undone in destroyObj.
 */
class JCMessageChannelImpl extends JCMessageChannel implements
        MtcEngine.MtcNotifyListener, JCClientCallback {
    static final String TAG = JCMessageChannelImpl.class.getSimpleName();

    /**
     * Callbacks that receive every notification; all notify methods iterate this list inside a
     * posted Runnable.
     */
    private List<JCMessageChannelCallback> mCallbacks = new ArrayList<>();
    private JCClient mClient;
    /**
     * Outgoing items waiting for a send result, keyed by the cookie MtcImEngine returned for the
     * send, not by the caller's cookie argument. An entry is removed once a type 1 or type 2
     * notification for that cookie arrives.
     */
    private Map<Integer, JCMessageChannelItem> mMessages = new ConcurrentHashMap<>();
    /**
     * Links a refresh request's engine cookie to the serverUid it asked for, so the asynchronous
     * refresh result can report which conversation it belongs to.
     */
    private Map<Integer, String> mCookieAndServerUidMap = new ConcurrentHashMap<>();

    /**
     * Both arguments are required and a null one throws at once. If the client's state is 0, it
     * only logs and returns, so nothing is registered and mClient stays null.
     */
    public JCMessageChannelImpl(JCClient client, JCMessageChannelCallback cb) {
        if (client == null) {
            throw new RuntimeException("JCMessageChannel client cannot be null!");
        }

        if (cb == null) {
            throw new RuntimeException("JCMessageChannel callback cannot be null!");
        }

        if (client.getState() == 0) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }

        // thumbDir is built from the SDK info directory and created up front; mkdirs simply
        // returns false if the directory already exists.
        thumbDir = JCUtils.getSdkInfoDir(client.getContext()) + "thumb";
        new File(thumbDir).mkdirs();

        mCallbacks.add(cb);

        mClient = client;

        // From here on, onClientStateChange and the other JCClientCallback methods are called for
        // this channel.
        mClient.addCallback(this);

        // Registers for engine notifications; without this onNotify never runs and send results,
        // received messages and request results are never delivered.
        MtcEngine.getInstance().addMtcNotifyListener(this);

        // Fetching the instance here makes sure the IM engine singleton exists before the first
        // send or request.
        MtcImEngine.getInstance();
    }

    @Override
    protected void destroyObj() {
        // Clears callbacks first, so results still queued on the client thread reach no listener.
        // After this, mClient is null and any further send call would need a new instance.
        mCallbacks.clear();
        mClient.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mClient = null;
    }

    /**
     * Validates the text, builds an outgoing item and an engine message, sends it, and on success
     * stores the item and reports state 1 to callbacks. It returns null when the text is empty,
     * longer than 10 * 1024 = 10240 characters, or when the engine rejects the call.
     */
    @Override
    public JCMessageChannelItem sendMessage(int type, String receive,
            String messageType, String messageContent, Map<String, Object> paramMap,
            long cookie, boolean atAll, List<String> atUidList) {
        if (TextUtils.isEmpty(messageContent)) {
            JCLog.error(TAG, "Text content cannot be empty");
            return null;
        }

        // The limit counts Java chars, not bytes: a 10240-char text passes and a 10241-char text
        // is refused.
        if (messageContent.length() > 10 * 1024) {
            JCLog.error(TAG, "Text content exceeds 10k");
            return null;
        }

        JCMessageChannelItem item = new JCMessageChannelItem();
        item.messageId = UUID.randomUUID().toString();
        item.messageType = messageType;
        item.text = messageContent;
        item.extraParams = paramMap;

        // type 0: one-to-one, type 1: group
        item.userId = (type == 0) ? receive : mClient.getUserId();
        item.groupId = (type == 1) ? receive : null;
        item.time = System.currentTimeMillis();
        item.direction = 0;
        item.type = type;
        // Falls back to the user id when the client has no display name, so receivers always get a
        // non-empty sender label if a user id exists.
        item.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId()
                : mClient.getDisplayName();
        item.cookie = cookie;

        JCImParam.Message message = new JCImParam.Message();
        message.userId = item.userId;
        message.messageType = messageType;
        message.messageContent = item.text;
        message.displayName = item.displayName;
        message.groupId = item.groupId;

        // Mention data is only attached for group messages; for one-to-one sends, atAll and
        // atUidList are ignored.
        if (type == 1) {
            message.atAll = atAll;
            message.atUidList = atUidList;
        }

        // messageInfo is JSON with the local MessageId and, when paramMap is given, an ExtraData
        // object; translateMessage reads the same keys back on the receiving side.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MessageId", item.messageId);
            if (paramMap != null) {
                JSONObject jsonObjectDi = new JSONObject();
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    jsonObjectDi.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("ExtraData", jsonObjectDi);
            }
            // If JSON building throws, the message is still sent, just without messageInfo.
            message.messageInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JCResult result = MtcImEngine.getInstance().sendMessage(message);

        // The item is stored before the state update is posted, so a result notification for this
        // cookie can find it. notifySendUpdate runs with async true here, while onNotify uses
        // false.
        if (result.succ) {
            mMessages.put(result.cookie, item);
            item.state = 1;
            notifySendUpdate(item, true);
            return item;
        }

        JCLog.error(TAG, "Calling the send method failed");

        return null;
    }

    /**
     * Works like sendMessage, but sends the fixed content "file" and puts the file URI, size,
     * thumbnail URI and duration into messageInfo. Only an empty fileUrl is rejected, and there is
     * no length check.
     */
    @Override
    public JCMessageChannelItem sendFile(int type, String receive,
            String messageType, String fileUrl,
            String localUrl, int size, int time,
            Map<String, Object> paramMap, long cookie,
            boolean atAll, List<String> atUidList) {

        if (TextUtils.isEmpty(fileUrl)) {
            JCLog.error(TAG, "sendMessage File address cannot be empty");
            return null;
        }

        JCMessageChannelItem item = new JCMessageChannelItem();
        item.messageId = UUID.randomUUID().toString();
        item.messageType = messageType;
        item.fileUri = fileUrl;
        item.thumbUri = localUrl;
        item.fileSize = size;
        item.duration = time;
        item.extraParams = paramMap;

        // Unlike sendMessage, a group file item leaves userId null, while the engine message below
        // always carries receive as its userId.
        item.userId = (type == 0) ? receive : null;
        item.groupId = (type == 1) ? receive : null;
        item.time = System.currentTimeMillis();
        item.direction = 0;
        item.type = type;
        item.displayName = TextUtils.isEmpty(mClient.getDisplayName()) ? mClient.getUserId()
                : mClient.getDisplayName();
        item.cookie = cookie;

        JCImParam.Message message = new JCImParam.Message();
        message.userId = receive;
        message.messageType = messageType;
        message.displayName = item.displayName;
        // The real payload travels in messageInfo; receivers read FileUri, FileSize, ThumbUri and
        // Duration from it in translateMessage.
        message.messageContent = "file";
        message.groupId = item.groupId;

        if (type == 1) {
            message.atAll = atAll;
            message.atUidList = atUidList;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MessageId", item.messageId);
            jsonObject.put("FileUri", item.fileUri);
            jsonObject.put("FileSize", item.fileSize);
            jsonObject.put("ThumbUri", item.thumbUri);
            jsonObject.put("Duration", item.duration);
            if (paramMap != null) {
                JSONObject jsonObjectDi = new JSONObject();
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    jsonObjectDi.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("ExtraData", jsonObjectDi);
            }
            message.messageInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JCResult result = MtcImEngine.getInstance().sendMessage(message);

        if (result.succ) {
            mMessages.put(result.cookie, item);
            item.state = 1;
            notifySendUpdate(item, true);
            return item;
        }

        JCLog.error(TAG, "Calling the send method failed");

        return null;
    }

    /**
     * Asks the engine for conversation status changed since time. A negative time returns -1
     * without a request. The returned cookie is matched later by a type 4 or type 5 notification.
     */
    @Override
    public int refreshConversation(String serverUid, long time) {
        if (time < 0) {
            JCLog.error(TAG, "refreshConversation %s %d", serverUid, time);
            return -1;
        }

        JCLog.info(TAG, "refreshConversation %s %d", serverUid, time);

        final JCImParam.MessageConversation messageConversation = new JCImParam.MessageConversation();
        messageConversation.serverUid = serverUid;
        messageConversation.lastQueryTime = time;

        JCResult result = MtcImEngine.getInstance().imFresh(messageConversation);
        if (result.succ) {
            // A null serverUid is not stored, so the refresh result then reports a null serverUid
            // to callbacks.
            if (serverUid != null) {
                mCookieAndServerUidMap.put(result.cookie, serverUid);
            }
            JCLog.info(TAG, "refreshConversation success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "refreshConversation fail");
            return -1;
        }
    }

    /**
     * Requests up to size messages of a conversation starting from minId. The outcome arrives only
     * as a success or failure flag through onFetchMessageResult; fetched messages themselves come
     * through the receive notifications.
     */
    @Override
    public int fetchMessages(String serverUid, long minId, int size, boolean needDesc) {
        JCLog.info(TAG, "fetchMessages %s %d %d", serverUid, minId, size);

        final JCImParam.MessageFetch messageFetch = new JCImParam.MessageFetch();
        messageFetch.serverUid = serverUid;
        messageFetch.startMsgId = minId;
        messageFetch.count = size;
        // The descending flag is passed to the engine's pack field as it stands.
        messageFetch.pack = needDesc;

        JCResult result = MtcImEngine.getInstance().fetchMessages(messageFetch);
        if (result.succ) {
            JCLog.info(TAG, "fetchMessages success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "fetchMessages fail");
            return -1;
        }
    }

    /**
     * Marks a conversation as read up to messageId (markRead true). The result comes back as a
     * type 8 or type 9 notification with the returned cookie.
     */
    @Override
    public int markReadMessage(String serverUid, long messageId) {
        final JCImParam.MessageMark messageMark = new JCImParam.MessageMark();
        messageMark.messageId = messageId;
        messageMark.serverUid = serverUid;
        messageMark.markRead = true;

        JCResult result = MtcImEngine.getInstance().markMessage(messageMark);
        JCLog.info(TAG, "markReadMessage %s %d ", serverUid, messageId);
        if (result.succ) {
            JCLog.info(TAG, "markReadMessage success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "markReadMessage fail");
            return -1;
        }
    }

    /**
     * Same request as markReadMessage but with markRead false; results come back as notification
     * types 10 and 11.
     */
    @Override
    public int markRecvMessage(String serverUid, long messageId) {
        final JCImParam.MessageMark messageMark = new JCImParam.MessageMark();
        messageMark.messageId = messageId;
        messageMark.serverUid = serverUid;
        messageMark.markRead = false;

        JCResult result = MtcImEngine.getInstance().markMessage(messageMark);
        if (result.succ) {
            JCLog.info(TAG, "markRecvMessage success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "markRecvMessage fail");
            return -1;
        }
    }

    /**
     * Asks the engine to draw back a sent message. Types 16 and 17 report this request's result,
     * while type 18 reports a draw-back seen on the conversation.
     */
    @Override
    public int drawBackMessage(String serverUid, long messageId, String messageContent) {
        JCImParam.MessageBack messageBack = new JCImParam.MessageBack();
        messageBack.serverUid = serverUid;
        messageBack.messageId = messageId;
        messageBack.messageContent = messageContent;

        JCResult result = MtcImEngine.getInstance().drawBackMessage(messageBack);
        if (result.succ) {
            JCLog.info(TAG, "drawBackMessage success");
            return result.cookie;
        } else {
            JCLog.info(TAG, "drawBackMessage fail");
            return -1;
        }
    }

    /**
     * No duplicate check, so adding the same callback twice makes it receive each event twice.
     */
    @Override
    protected void addCallback(JCMessageChannelCallback cb) {
        mCallbacks.add(cb);
    }

    @Override
    protected void removeCallback(JCMessageChannelCallback cb) {
        mCallbacks.remove(cb);
    }

    /**
     * State 3 is logged as a successful login; nothing else is triggered here.
     */
    @Override
    public void onClientStateChange(int state, int cause) {
        if (state == 3) {
            JCLog.info(TAG, "Successful login, pull message");
        }
    }

    @Override
    public void onOnlineMessageSendResult(int messageId, boolean success) {
    }

    @Override
    public void onOnlineMessageReceive(String uid, String messageInfo) {
    }

    @Override
    public void onLogin(boolean success, int cause) {
    }

    @Override
    public void onLogout(int cause) {
    }

    /**
     * Each IM notification is parsed into a JCImNotify.Message and dispatched on its numeric type.
     * The async flag passed to each notify method is false on all of these paths.
     */
    @Override
    public void onNotify(String type, int cookie, String info) {
        // 非im相关消息全部略过
        if (!JCImNotify.canDealIm(type)) {
            return;
        }

        JCLog.info(TAG, "name=%s cookie:%d info=%s", type, cookie, info == null ? "" : info);
        // JCImNotify.Message is an inner class, so it needs an enclosing JCImNotify instance.
        JCImNotify.Message im = new JCImNotify().new Message(type, info);

        // Type 1 carries sendOk: the pending item moves to state 2 and gets a sent time and the
        // server message id. Unknown cookies are only logged by getMessageItem.
        if (im.type == 1) {
            JCMessageChannelItem item = getMessageItem(cookie);
            if (item != null) {
                item.state = 2;
                item.sentTime = System.currentTimeMillis();
                item.serverMessageId = im.sendOk.messageId;
                notifySendUpdate(item, false);
                removeMessageItem(cookie);
            }
        } else if (im.type == 2) {
            JCMessageChannelItem item = getMessageItem(cookie);
            if (item != null) {
                item.state = 3;
                notifySendUpdate(item, false);
                removeMessageItem(cookie);
            }
        } else if (im.type == 3) {
            final String messageLabel = im.recvMessage.messageLabel;
            final long messageId = im.recvMessage.messageId;
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MtcIm.Mtc_ImNotifyEnd(messageLabel, messageId);
                }
            }, 200);
            notifyRecv(translateMessage(im.recvMessage), false);
        } else if (im.type == 15) {
            ArrayList<JCMessageChannelItem> itemList = new ArrayList<JCMessageChannelItem>();
            for (JCImNotify.Message.Recv recv : im.recvMessageList) {
                itemList.add(translateMessage(recv));
            }
            notifyRecvList(itemList, false);
        } else if (im.type == 4) {
            JCImNotify.Message.RefreshOK refreshOK = im.refreshOK;
            List<JCMessageChannelConversation> imStatusList = new ArrayList<>();
            // Copies each engine status into a conversation. Note the mapping: imLastReadMessageId
            // becomes lastOtherReadMessageId, while imLastPeerReadMessageId becomes
            // lastSelfReadMessageId.
            for (JCImNotify.Message.ImStatus imStatus : refreshOK.imStatusList) {
                JCMessageChannelConversation conversation = new JCMessageChannelConversation();
                conversation.lastMessageId = imStatus.imLastMessageId;
                conversation.serverUid = imStatus.imLabel;
                conversation.lastOtherReadMessageId = imStatus.imLastReadMessageId;
                conversation.lastOtherRecvMessageId = imStatus.imLastRecvMessageId;
                conversation.lastSelfReadMessageId = imStatus.imLastPeerReadMessageId;
                conversation.updateTime = refreshOK.time;
                conversation.lastMessageTime = imStatus.imLastMessageTime;
                conversation.lastMessageBrief = imStatus.imLastMessageBrief;
                imStatusList.add(conversation);
            }
            // The cause is always 0 on success. On failure (type 5) the list is null and the time
            // is -1.
            notifyRefreshConversation(cookie, true, imStatusList, im.refreshOK.time, 0,
                    false);
        } else if (im.type == 5) {
            notifyRefreshConversation(cookie, false, null, -1, 0, false);
        } else if (im.type == 6) {
            notifyFetchResult(cookie, true, 0, false);
        } else if (im.type == 7) {
            notifyFetchResult(cookie, false, 0, false);
        } else if (im.type == 8) {
            notifyMarkReadResult(cookie, true, 0, false);
        } else if (im.type == 9) {
            notifyMarkReadResult(cookie, false, 0, false);
        } else if (im.type == 10) {
            notifyMarkRecvResult(cookie, true, 0, false);
        } else if (im.type == 11) {
            notifyMarkRecvResult(cookie, false, 0, false);
        } else if (im.type == 13) {
            // Types 13 and 12 are the peer's read and receive marks, reported with the
            // conversation label and the message id.
            notifyReceiveMarkRead(im.imReadByPeer.imLabel, im.imReadByPeer.imMessageId, false);
        } else if (im.type == 12) {
            notifyReceiveMarkRecv(im.imRecvByPeer.imLabel, im.imRecvByPeer.imMessageId, false);
        } else if (im.type == 16) {
            notifyDrawBackResult(cookie, true, 0, false);
        } else if (im.type == 17) {
            notifyDrawBackResult(cookie, false, 0, false);
        } else if (im.type == 18) {

            JCImNotify.Message.ImDrawBack imDrawBack = im.imDrawBack;
            JCMessageChannelItem item = new JCMessageChannelItem();
            item.messageType = imDrawBack.messageType;
            item.text = imDrawBack.messageContent;
            item.time = System.currentTimeMillis();
            item.sentTime = imDrawBack.time;
            item.serverMessageId = imDrawBack.messageId;
            item.drawBackMessageId = imDrawBack.drawBackMessageId;
            item.serverUid = imDrawBack.messageLabel;
            item.senderUid = imDrawBack.senderUid;
            item.type = translateFromMtcCategory(imDrawBack.category);
            item.direction = TextUtils.equals(mClient.getUserId(),
                    imDrawBack.userId) ? 0 : 1;
            notifyRecv(item, false);
        } else if (im.type == 14) {
            // Type 14 sets read status directly through MtcIm, using the uid and message id from
            // the parsed recvMessage, and posts nothing to callbacks.
            MtcIm.Mtc_ImSetReadStatus(-1,
                    im.recvMessage.uid, im.recvMessage.messageId);
        }
    }

    /**
     * Converts an engine receive record into a callback item. Local time is the arrival time and
     * sentTime the server time. State is fixed at 2, and file fields and ExtraData come from the
     * messageInfo JSON written by the send methods.
     */
    private JCMessageChannelItem translateMessage(JCImNotify.Message.Recv recv) {

        JCMessageChannelItem item = new JCMessageChannelItem();

        item.userId = recv.userId;
        item.displayName = recv.displayName;
        item.groupId = recv.groupId;

        // A draw-back record keeps IM_MSG_DRAWBACK as its message type instead of the sender's
        // messageType.
        item.messageType = TextUtils.equals(recv.imMsgType, "IM_MSG_DRAWBACK")
                ? recv.imMsgType : recv.messageType;
        item.text = recv.messageContent;
        item.time = System.currentTimeMillis();
        item.sentTime = recv.time;
        item.atMe = recv.atMe;
        item.atAll = recv.atAll;
        item.atServerUidList = recv.atUidList;
        item.drawBackMessageId = recv.drawBackMessageId;

        // Missing keys fall back to optString and optInt defaults: an empty string and 0. A text
        // message therefore gets fileUri "" and fileSize 0.
        if (!TextUtils.isEmpty(recv.messageInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(recv.messageInfo);
                item.messageId = jsonObject.optString("MessageId");
                item.fileUri = jsonObject.optString("FileUri");
                item.thumbUri = jsonObject.optString("ThumbUri");
                item.fileSize = jsonObject.optInt("FileSize");
                item.duration = jsonObject.optInt("Duration");

                // ExtraData values come back through getString, so a number sent as 5 is read back
                // as the string "5". A value that getString cannot convert throws, which is caught
                // below and leaves the rest of the map unfilled.
                JSONObject jsonObjectDi = jsonObject.optJSONObject("ExtraData");
                if (null != jsonObjectDi) {
                    item.extraParams = new HashMap<>(16);

                    Iterator keys = jsonObjectDi.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        item.extraParams.put(key, jsonObjectDi.getString(key));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        item.state = 2;
        // Direction 0 marks the local user's own message, for example one synced from another
        // device; any other userId gives 1.
        item.direction = TextUtils.equals(mClient.getUserId(),
                recv.userId) ? 0 : 1;
        item.type = translateFromMtcCategory(recv.category);

        item.serverMessageId = recv.messageId;
        item.serverUid = recv.messageLabel;
        item.senderUid = recv.uid;

        return item;
    }

    /**
     * Every notify method posts to the client thread with the given async flag, so callbacks
     * always run there and the list is read inside the Runnable, not at post time.
     */
    private void notifySendUpdate(final JCMessageChannelItem item, boolean async) {
        JCLog.info(TAG, "async:%b notifySendUpdate", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Send status update");
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onMessageSendUpdate(item);
                }
            }
        }, async);
    }

    private void notifyRecvList(final List<JCMessageChannelItem> itemList, boolean async) {
        JCLog.info(TAG, "async:%b notifyRecv", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Received message");
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onMessageListRecv(itemList);
                }
            }
        }, async);
    }

    private void notifyRecv(final JCMessageChannelItem item, boolean async) {
        JCLog.info(TAG, "async:%b notifyRecv", async);
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Received message");
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onMessageRecv(item);
                }
            }
        }, async);
    }

    private void notifyRefreshConversation(final int cookie, final boolean success,
            final List<JCMessageChannelConversation> imStatusList, final long time,
            final int cause, boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the Runnable runs, so a refresh result whose cookie was never
                // stored reports a null serverUid.
                String serverUid = mCookieAndServerUidMap.get(cookie);
                JCLog.info(TAG, "Refresh Message result %b reason %s", success, cause);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onRefreshConversation(cookie, success, imStatusList,
                            cause, time, serverUid);
                }
            }
        }, async);
    }

    private void notifyFetchResult(final int cookie, final boolean success, final int cause,
            boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "Recv Message result %b reason %s", success, cause);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onFetchMessageResult(cookie, success, cause);
                }
            }
        }, async);
    }

    private void notifyMarkReadResult(final int cookie, final boolean success, final int cause,
            boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "MarkMessageRead result %b reason %s", success, cause);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onMarkReadResult(cookie, success, cause);
                }
            }
        }, async);
    }

    private void notifyMarkRecvResult(final int cookie, final boolean success, final int cause,
            boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "MarkMessageRecv result %b reason %s", success, cause);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onMarkRecvResult(cookie, success, cause);
                }
            }
        }, async);
    }

    private void notifyReceiveMarkRead(final String serverUid, final long serverMessageId,
            boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyReceiveMarkRead uid %s msgId %d", serverUid,
                        serverMessageId);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onReceiveMarkRead(serverUid, serverMessageId);
                }
            }
        }, async);
    }

    private void notifyReceiveMarkRecv(final String serverUid, final long serverMessageId,
            boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyReceiveMarkRecv uid %s msgId %d", serverUid,
                        serverMessageId);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onReceiveMarkRecv(serverUid, serverMessageId);
                }
            }
        }, async);
    }

    private void notifyDrawBackResult(final int cookie, final boolean success, final int cause,
            boolean async) {

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyDrawBackResult result %b reason %d", success, cause);
                for (JCMessageChannelCallback cb : mCallbacks) {
                    cb.onDrawBackMessageResult(cookie, success, cause);
                }
            }
        }, async);
    }

    /**
     * Returns null for an unknown cookie, for example a repeated result or one for a send started
     * by another instance; callers then skip the update.
     */
    private JCMessageChannelItem getMessageItem(int cookie) {
        JCMessageChannelItem item = mMessages.get(cookie);
        if (item == null) {
            JCLog.error(TAG, "The send message was not found");
        }
        return item;
    }

    private void removeMessageItem(int cookie) {
        mMessages.remove(cookie);
    }

    // Mtc category 1 is a one-to-one chat (type 0); everything else is a group (type 1)
    private int translateFromMtcCategory(int category) {
        // For example, category 1 gives 0, and categories 2 or 0 give 1.
        switch (category) {
            case 1:
                return 0;
            default:
                return 1;
        }
    }
}
