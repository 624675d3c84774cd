/*
 * The task that RtcEngineImpl posts on the monitor's handler when a relogin times out (auth code
 * 101): it uploads what the collectors hold so far, as the connection may not come back.
 */
package com.netease.nrtc.stats;

public final class StatisticsMonitor$2 implements Runnable {
    final StatisticsMonitor monitor;

    public StatisticsMonitor$2(StatisticsMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        monitor.uploadStats();
    }
}
