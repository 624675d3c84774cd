// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.VideoRxStatistics (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public class VideoRxStatistics implements Cloneable {
    public int receivePacketCount;
    public int decodedPacketCount;
    public int receivePacketCountPeriod;
    public int decodedPacketCountPeriod;

    @Override public Object clone() { try { return super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }
    public long uid;
    public long joinedTimestamp;
}
