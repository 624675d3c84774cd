// Stand-in for NetEase NRTC's com.netease.nrtc.stats.TrafficMonitor (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats;

public class TrafficMonitor {
    public boolean started;
    public long totalTxBytes;
    public long totalRxBytes;
    public long lastRxBytes;
    public long currentRxBytes;
    public long lastTxBytes;
    public long currentTxBytes;
    public int uid;
}
