// Stand-in for NetEase NRTC's com.netease.nrtc.video.engine.ScreenResolution (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.engine;

public class ScreenResolution {
    public static int fromSize(int width, int height) {
        return 0;
    }
}
