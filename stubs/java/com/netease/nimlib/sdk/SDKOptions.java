// Stand-in for NetEase NIM SDK's com.netease.nimlib.sdk.SDKOptions (the SDK needs NetEase's servers and native code);
// only the fields that the app sets.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;

    public SDKOptions() {
    }
}
