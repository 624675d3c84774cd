/*
 * Refreshes one uid's receive statistics when the host calls onUid: voice first through the
 * monitor's collectVoiceStats, then video packet counts from the host, turning cumulative counts
 * into per-period deltas. The video entry is replaced under the monitor's lock, and a uid without
 * an existing entry is only logged.
 */
package com.netease.nrtc.stats;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.callback.UidCallback;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;

final class RateListener implements UidCallback {

    final StatisticsMonitor monitor;

    RateListener(StatisticsMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onUid(long uid) {
        monitor.collectVoiceStats(uid);
        int[] videoStats = monitor.host.getVideoCounts(uid);

        // Index 0 is the cumulative received count and index 1 the cumulative decoded count; a
        // null or shorter array leaves the video stats untouched.
        if (videoStats != null && videoStats.length >= 2) {
            int rxCount = videoStats[0];
            int decodedCount = videoStats[1];
            synchronized (monitor.lock) {
                VideoRxStatistics rxStatistics = monitor.videoStats.get(uid);
                if (rxStatistics == null) {
                    monitor.videoStats.remove(uid);
                    Trace.error("StatisticsMonitor", "collect video raw stats error, stat is null");
                    return;
                }
                rxStatistics = (VideoRxStatistics) rxStatistics.clone();
                // Deltas are clamped at 0, so a counter that went backwards reads as no traffic.
                // Example: 120 received now against 100 stored gives 20.
                int rxCountPeriod = Math.max(rxCount - rxStatistics.receivePacketCount, 0);
                int decodedCountPeriod = Math.max(decodedCount - rxStatistics.decodedPacketCount, 0);

                rxStatistics.receivePacketCount = rxCount;
                rxStatistics.decodedPacketCount = decodedCount;
                rxStatistics.receivePacketCountPeriod = rxCountPeriod;
                rxStatistics.decodedPacketCountPeriod = decodedCountPeriod;
                monitor.videoStats.put(uid, rxStatistics);
            }
        }
    }
}
