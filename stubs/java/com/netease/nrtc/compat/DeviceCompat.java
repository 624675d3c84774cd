// Stand-in for NetEase NRTC's com.netease.nrtc.compat.DeviceCompat (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat;

public class DeviceCompat {
    public static boolean has(String key) {
        return false;
    }
    public static int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
