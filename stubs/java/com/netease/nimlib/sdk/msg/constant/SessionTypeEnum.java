// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.SessionTypeEnum (the SDK needs NetEase's
// servers and native code).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P,
    Team
}
