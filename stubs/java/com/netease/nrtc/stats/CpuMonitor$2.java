// Stand-in for NetEase NRTC's com.netease.nrtc.stats.CpuMonitor$2, the task CpuMonitor.sample posts after
// reading the tick lists (its source is not in the tree and no registry serves it). It computes nothing:
// CpuMonitor's rates keep their last values.
package com.netease.nrtc.stats;

public class CpuMonitor$2 implements Runnable {
    final CpuMonitor monitor;

    public CpuMonitor$2(CpuMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
    }
}
