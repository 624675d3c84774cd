// Stand-in for NetEase NRTC's com.netease.nrtc.video.packet.parser.FrameDecoder (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.packet.parser;

import com.netease.nrtc.video.VideoFrame2;

public class FrameDecoder {
    public int unpackV0(byte[] a0, int a1, VideoFrame2 a2) {
        return 0;
    }
    public int unpackV1(byte[] a0, int a1, VideoFrame2 a2) {
        return 0;
    }
    public int unpackV2(byte[] a0, int a1, VideoFrame2 a2) {
        return 0;
    }
}
