// Stand-in for NetEase NRTC's com.netease.nrtc.base.StringUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class StringUtils {
    public static boolean isNotEmpty(String a0) {
        return false;
    }
    public static boolean isEmpty(CharSequence a0) { return a0 == null || a0.length() == 0; }
    public static boolean isNumeric(String s) {
        return false;
    }
}
