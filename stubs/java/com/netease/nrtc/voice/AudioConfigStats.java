// Stand-in for NetEase NRTC's com.netease.nrtc.voice.AudioConfigStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

public class AudioConfigStats {
    public int apmAecDelay;
    public int apmAecNonlinear;
    public int apmAecType;
    public int jitterType;
}
