// Stand-in for NetEase NRTC's com.netease.nrtc.video.VideoFrame2 (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

public class VideoFrame2 {
    public int dataLen;
    public long timestamp;
    public int width;
    public int height;
    public byte frameType;
    public byte codecType;
    public byte profile;
    public int rotation;
    public byte frameIndex;
    public byte[] data;
    public byte streamType;
    public int flags;
    public boolean reliable;
    public int sequence;
    public long receiveTime;
    public boolean keyFrame;
}
