// Stand-in for NetEase NRTC's com.netease.nrtc.stats.MonitorState (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats;

public class MonitorState {
    public static long sampleCount;
}
