// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.MessageBuilder (the SDK needs NetEase's servers and
// native code): makes the messages of the stand-in (text only).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Builds text messages as a private IMMessage whose time is fixed at construction and whose sender
 * and attachment stay null until their setters are called.
 */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new Message(sessionId, sessionType, text);
    }

    private static class Message implements IMMessage {
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final long time = System.currentTimeMillis();
        private String fromAccount;
        private String content;
        private MsgAttachment attachment;

        Message(String sessionId, SessionTypeEnum sessionType, String content) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.content = content;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public void setFromAccount(String account) {
            fromAccount = account;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public void setAttachment(MsgAttachment attachment) {
            this.attachment = attachment;
        }

        @Override
        public String toString() {
            return "IMMessage{sessionId=" + sessionId + ", sessionType=" + sessionType + ", from=" + fromAccount
                    + ", content=" + content + ", attachment=" + attachment + "}";
        }
    }
}
