// Stand-in for NetEase NRTC's com.netease.nrtc.video.engine.VideoCaptureFactory (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.engine;

public class VideoCaptureFactory {
    public static VideoCapability create(int level) {
        return null;
    }
    public static VideoCapability formatFor(int level) {
        return null;
    }
    public static VideoCapability fromQuality(int quality) {
        return null;
    }
}
