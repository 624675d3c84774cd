// Stand-in for NetEase NRTC's com.netease.nrtc.video.codec.CodecUtil (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.codec;

public class CodecUtil {
    public static int getCodecType(String a0) {
        return 0;
    }
    public static int codecTypeFromName(String a0) {
        return 0;
    }
}
