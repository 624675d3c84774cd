// Stand-in for NetEase NRTC's com.netease.nrtc.voice.audiocodec.OpusCodec (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.audiocodec;

public class OpusCodec extends AudioCodec {
    public OpusCodec(int a0, int a1, int a2) {
    }
}
