// Stand-in for NetEase NRTC's com.netease.nrtc.voice.audiocodec.G711Codec (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.audiocodec;

public class G711Codec extends AudioCodec {
}
