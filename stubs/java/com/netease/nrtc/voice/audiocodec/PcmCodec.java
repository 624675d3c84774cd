// Stand-in for NetEase NRTC's com.netease.nrtc.voice.audiocodec.PcmCodec (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.audiocodec;

public class PcmCodec extends AudioCodec {
    public static AudioCodec create() {
        return null;
    }
}
