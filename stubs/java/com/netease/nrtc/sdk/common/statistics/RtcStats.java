// Stand-in for NetEase NRTC's com.netease.nrtc.sdk.common.statistics.RtcStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.sdk.common.statistics;

public class RtcStats {
    public long uid;
    public int freezeSessionRate;
    public long duration;
}
