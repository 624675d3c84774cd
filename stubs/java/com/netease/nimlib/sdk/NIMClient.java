// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.NIMClient (the SDK needs NetEase's servers and native code);
// only the members that the app uses. The service behind it is NimServiceStandIn.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /** As in the SDK: with a login info the client logs in with that account at start. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimServiceStandIn.init(context, info, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return NimServiceStandIn.service(clazz);
    }
}
