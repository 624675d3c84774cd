// Stand-in for NetEase NRTC's com.netease.nrtc.video.engine.VideoCapability (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.engine;

public class VideoCapability {
    public int width;
    public int height;
    public int frameRate;

    public VideoCapability(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
    public boolean isValid() {
        return width > 0 && height > 0 && frameRate > 0;
    }
}
