// Stand-in for NetEase NRTC's com.netease.nrtc.base.Checker (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class Checker {
    public static void checkNotNull(Object a0) {
    }
}
