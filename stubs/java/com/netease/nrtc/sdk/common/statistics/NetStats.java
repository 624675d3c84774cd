// Stand-in for NetEase NRTC's com.netease.nrtc.sdk.common.statistics.NetStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.sdk.common.statistics;

public class NetStats {
    public int rtt;
    public int audioLostRate;
    public int videoLostRate;
}
