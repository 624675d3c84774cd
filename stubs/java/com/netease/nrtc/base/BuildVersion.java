// Stand-in for NetEase NRTC's com.netease.nrtc.base.BuildVersion (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class BuildVersion {
    public static boolean atLeast(int a0) {
        return false;
    }
    public static boolean isAtLeast(int a0) {
        return false;
    }
}
