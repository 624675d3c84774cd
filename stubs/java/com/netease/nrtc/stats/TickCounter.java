// Stand-in for NetEase NRTC's com.netease.nrtc.stats.TickCounter (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats;

public class TickCounter {
    public static int ticks;
}
