// Stand-in for NetEase NRTC's com.netease.nrtc.voice.audiocodec.AudioCodec (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.audiocodec;

public class AudioCodec {
    public int bitrate;
    public boolean fec;
    public boolean enabled;
    public int complexity;
    public int payloadType;
    public int sampleRate;
    public int frameSize;
    public int channels;
    public boolean dtx;
    public boolean cbr;
    public int packetLossRate;
    public int application;
}
