// Stand-in for NetEase NRTC's com.netease.nrtc.video.FrameRateController (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

import java.util.concurrent.atomic.AtomicInteger;

public class FrameRateController {
    public AtomicInteger targetFps;
    public long[] tickTimes;
    public float inputFps;
    public int frameBalance;
    public int sendCount;
    public int dropCount;

    public void update(long a0) {
    }
    public int getOutputFps() {
        return 0;
    }
    public void setTargetFps(int a0) {
    }
}
