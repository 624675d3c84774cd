// Stand-in for NetEase NRTC's com.netease.nrtc.stats.timing.ConnectTiming (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats.timing;

public class ConnectTiming {
    public long connectedTime;
    public boolean connected;

    public long getSignalElapsed() {
        return 0L;
    }
    public long getConnectElapsed() {
        return 0L;
    }
    public long getAudioMediaTime() {
        return 0L;
    }
}
