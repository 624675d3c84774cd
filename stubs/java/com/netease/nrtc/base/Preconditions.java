// Stand-in for NetEase NRTC's com.netease.nrtc.base.Preconditions (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class Preconditions {
    public static void checkArgument(boolean a0, String a1) {
    }
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
    public static boolean verify(boolean ok, String tag, String what) {
        return ok;
    }
    public static boolean checkResult(boolean ok, String tag, String what) {
        return ok;
    }
}
