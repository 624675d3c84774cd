// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.IRtcEngine (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public class IRtcEngine {
    public static long versionName() {
        return 0L;
    }
    public static int versionCode() {
        return 0;
    }
}
