// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.MsgService (the SDK needs NetEase's servers and native
// code); only the members that the app uses. Implemented by NimServiceStandIn.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface MsgService {
    void clearChattingHistory(String account, SessionTypeEnum sessionType);
}
