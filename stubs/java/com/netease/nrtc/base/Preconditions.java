// Stand-in for NetEase NRTC's com.netease.nrtc.base.Preconditions (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class Preconditions {
    public static void checkArgument(boolean a0, String a1) {
    }
}
