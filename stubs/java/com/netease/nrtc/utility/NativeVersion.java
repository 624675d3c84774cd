// Stand-in for NetEase NRTC's com.netease.nrtc.utility.NativeVersion (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility;

public class NativeVersion {
    public static int buildVersionCode() {
        return 0;
    }
}
