// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthServiceObserver (the SDK needs NetEase's servers
// and native code); only the members that the app uses. Implemented by NimServiceStandIn.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
