// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.attachment.MsgAttachment (the SDK needs NetEase's
// servers and native code): the type of a message's attachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
}
