// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.msg.MsgServiceObserve (the SDK needs NetEase's servers and
// native code); only the members that the app uses. Implemented by NimServiceStandIn.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
