// Stand-in for NetEase NRTC's com.netease.nrtc.utility.CpuUtil (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility;

public class CpuUtil {
    public static int getLevel() {
        return 0;
    }
    public static int getCpuLevel() {
        return 0;
    }
}
