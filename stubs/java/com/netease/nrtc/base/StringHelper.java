// Stand-in for NetEase NRTC's com.netease.nrtc.base.StringHelper (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class StringHelper {
    public static boolean isNotEmpty(String a0) {
        return false;
    }
}
