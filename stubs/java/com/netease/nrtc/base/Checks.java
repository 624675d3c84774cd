// Stand-in for NetEase NRTC's com.netease.nrtc.base.Checks (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class Checks {
    public static void checkState(boolean a0) {
    }
    public static void checkArgument(boolean a0) {
    }
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
