// Stand-in for NetEase NRTC's com.netease.nrtc.video.codec.CodecOptions (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.codec;

public class CodecOptions {
    public int mode;
    public int frameRate;
    public int interval;
    public boolean frameSkip;

    public String build() {
        return null;
    }
}
