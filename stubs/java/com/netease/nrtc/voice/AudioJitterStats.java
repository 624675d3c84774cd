// Stand-in for NetEase NRTC's com.netease.nrtc.voice.AudioJitterStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

public class AudioJitterStats {
    public int gapPacketCount;
    public int outdatePacketCount;
    public int normalPacketCount;
    public int plcPacketCount;
    public int freezeSessionRate;
}
