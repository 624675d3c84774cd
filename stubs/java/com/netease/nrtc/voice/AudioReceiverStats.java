// Stand-in for NetEase NRTC's com.netease.nrtc.voice.AudioReceiverStats (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

public class AudioReceiverStats {
    public int jbFrameListSize;
    public int jbEffLevel;
    public int jbNormal;
    public int jbPlc;
    public int jbCng;
    public int jbBlank;
    public int jbFec;
    public int jbMiss;
    public int jbBufferDelay;
    public int jbFrameListEffSize;
    public int jbPrefetch;
    public int jbBuffering;
    public int jbBufferEmpty;
}
