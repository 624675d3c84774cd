// Stand-in for NetEase NRTC's com.netease.nrtc.sdk.common.statistics.SessionStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.sdk.common.statistics;

public class SessionStats {
    public int audioGapPacket;
    public int audioTotalPacket;
    public int audioFreeze;
    public long rxBytes;
    public long txBytes;
    public long sessionDuration;
    public int rxAudioPacketsPerSecond;
    public int txAudioPacketsPerSecond;
    public int txAudioEncodedBitrate;
    public long txAudioSentBitrate;
    public int rxVideoPacketsPerSecond;
    public int txVideoPacketsPerSecond;
    public int txVideoEncodedBitrate;
    public long txVideoSentBitrate;
    public int sysCpuRate;
    public int appCpuRate;
    public long appCpuFreq;
    public long sysMemoryAvailable;
    public long appMemoryUse;
}
