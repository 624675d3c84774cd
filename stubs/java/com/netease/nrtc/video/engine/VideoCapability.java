// Stand-in for NetEase NRTC's com.netease.nrtc.video.engine.VideoCapability (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.engine;

public class VideoCapability {
    public VideoCapability(int a0, int a1, int a2) {
    }
}
