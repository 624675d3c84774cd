// Stand-in for NetEase NRTC's com.netease.nrtc.base.pool.FramePool (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.pool;

import com.netease.nrtc.video.VideoFrame2;

public class FramePool<T> {
    public VideoFrame2 obtain(Integer a0) {
        return null;
    }
    public void recycle(VideoFrame2 a0) {
    }
}
