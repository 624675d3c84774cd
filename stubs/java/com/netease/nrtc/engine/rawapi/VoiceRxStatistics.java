// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.VoiceRxStatistics (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public class VoiceRxStatistics implements Cloneable {
    public long sessionDuration;
    public long joinedTimestamp;
    public int freezeSessionRate;
    public int gapPacketCount;
    public int normalPacketCount;
    public int plcPacketCount;
    public int outOfDatePacketCount;
    public int gapPacketCountPeriod;
    public int normalPacketCountPeriod;
    public int plcPacketCountPeriod;
    public int outOfDatePacketCountPeriod;
    public int freezeSessionRatePeriod;
    public int jbFramelistSize;
    public int jbEffLevel;
    public int jbNormal;
    public int jbPlc;
    public int jbCng;
    public int jbBlank;
    public int jbFec;
    public int jbMiss;
    public int jbDelay;

    @Override public Object clone() { try { return super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }
    public int jbFramelistEffSize;
    public long uid;
}
