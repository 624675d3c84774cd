// Stand-in for NetEase NRTC's com.netease.nrtc.net.NetRemoteStatInfo (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

public class NetRemoteStatInfo {
    public int audioFecPktDecodeRate;
    public int audioLossRate;
    public int audioSourcePktDecodeRate;
    public int videoFrameKMin;
    public int videoFrameNetDelayMax;
    public int videoFrameNetDelayMin;
    public int videoFrameRecoverRatio;
    public int videoIFecPktDecodeRate;
    public int videoIFrameBeforRecoverSuccessMax;
    public int videoISourcePktDecodeRate;
    public int videoLossRate;
    public int videoNotRecoverGapMax;
    public int videoPFecPktDecodeRate;
    public int videoPSourcePktDecodeRate;
    public long audioRcvBytes;
    public long videoRcvBytes;
    public float videoRedundancyRate;
    public int[] networkReorderDistribution;
}
