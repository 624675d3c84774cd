// Stand-in for NetEase NRTC's com.netease.nrtc.utility.CompatUtil (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility;

import android.content.Context;

public class CompatUtil {
    public static void init(Context context) {
    }
    public static boolean isDebuggable(Context context) {
        return false;
    }
    public static boolean isPrivileged(Context context) {
        return false;
    }
    public static boolean isAudioCompatible(Context context) {
        return false;
    }
    public static boolean isVideoCompatible(Context context) {
        return false;
    }
}
