// Stand-in for NetEase NRTC's com.netease.nrtc.voice.AudioHandlerStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

public class AudioHandlerStats {
    public int maxSentEnergy;
    public int maxCapturedEnergy;
    public int maxPlayoutEnergy;
}
