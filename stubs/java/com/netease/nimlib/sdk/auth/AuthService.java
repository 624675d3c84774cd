// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthService (the SDK needs NetEase's servers and native
// code); only the members that the app uses. Implemented by NimServiceStandIn.
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    void logout();
}
