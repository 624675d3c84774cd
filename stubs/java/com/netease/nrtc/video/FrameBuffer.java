// Stand-in for NetEase NRTC's com.netease.nrtc.video.FrameBuffer (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

/**
 * In this stub add stores nothing, the poll and take methods return null and size returns zero.
 */
public class FrameBuffer {
    public boolean waitKeyFrame;
    public int highLevelRatio;
    public int lowLevelRatio;
    public int highLevelDelaySum;
    public int lowLevelDelaySum;
    public int bufferMode;
    public long lastAvailableTime;
    public boolean suppressKeyFrameRequest;
    public FrameBuffer.FrameBufferCallback keyFrameCallback;
    public long sessionId;
    public long lastPollTime;
    public int totalDelaySum;

    public FrameBuffer(long a0, FrameBuffer.FrameBufferCallback a1) {
    }

    public void clear() {
    }
    public void add(VideoFrame2 a0) {
    }
    public boolean hasDroppedFrame() {
        return false;
    }
    public VideoFrame2 takeDroppedFrame() {
        return null;
    }
    public VideoFrame2 pollFrame() {
        return null;
    }
    public VideoFrame2 pollSmoothFrame() {
        return null;
    }
    public int size() {
        return 0;
    }

    public static abstract class FrameBufferCallback {
        public abstract void onRequestKeyFrame(long a0);
    }
}
