// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.attachment.NotificationAttachment (the SDK needs
// NetEase's servers and native code): a notification message's attachment with its type.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class NotificationAttachment implements MsgAttachment {
    private NotificationType type = NotificationType.undefined;

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }
}
