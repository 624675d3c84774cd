// Stand-in for NetEase NRTC's com.netease.nrtc.base.device.DeviceUtils (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.device;

public class DeviceUtils {
    public static int getCpuCount() {
        return 0;
    }
    public static long readLongFromFile(String a0) {
        return 0L;
    }
}
