// Stand-in for NetEase NRTC's com.netease.nrtc.net.NetStatInfo (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

public class NetStatInfo {
    public int aRedRate;
    public int audioLostRate;
    public int bweNetDelayMax;
    public int bweNetDelayMin;
    public int bweThresholdAdjustMax;
    public int bweThresholdAdjustMin;
    public int jitter;
    public int otherVersion;
    public int rtt;
    public int uplinkBandwidthKbps;
    public int videoDropFrameNum;
    public int videoFrameKMin;
    public int videoIFrameNum;
    public int videoLongJumpFlag;
    public int videoLostRate;
    public int videoRedundancyRate;
    public long audioK;
    public long audioN;
    public long audioSendBitrateKbps;
    public long videoSendBitrateKbps;
    public long paddingSendBitrateKbps;
    public long videoDelayNewBitrate;
    public long videoRttAndLostNewBitrate;
    public long videoIFrameK;
    public long videoIFrameN;
    public long videoPFrameK;
    public long videoPFrameN;
    public int[] lostDistribution;
}
