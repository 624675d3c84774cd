// Stand-in for NetEase NRTC's com.netease.nrtc.stats.FeatureStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats;

public class FeatureStats {
    public static final int EXTERNAL_CAPTURER = 4;

    public static void mark(int a0) {
    }
}
