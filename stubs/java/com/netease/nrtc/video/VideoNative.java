// Stand-in for NetEase NRTC's com.netease.nrtc.video.VideoNative (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.receiver.VideoSender;

/**
 * Every call here is a no-op: the int methods return zero, attachUser and setRenderTimestamp
 * return null, and nativeHandle is never set.
 */
public class VideoNative {
    public long nativeHandle;

    public Boolean attachUser(long a0) {
        return null;
    }
    public void refreshRender() {
    }
    public int setFilteredFrame(byte[] a0, Object a1, int a2, int a3, int a4, int a5, boolean a6, int a7) {
        return 0;
    }
    public void create(long a0) {
    }
    public void setRenderer(long a0) {
    }
    public void release() {
    }
    public void requestKeyFrame() {
    }
    public Object setRenderTimestamp(long a0) {
        return null;
    }
    public void requestKeyFrame(long a0) {
    }
    public void setFrameRate(long a0, int a1) {
    }
    public int registerSendCodec(long a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, String a8) {
        return 0;
    }
    public int onFrameCaptured(long a0, byte[] a1, int a2, int a3, int a4, int a5, int a6, boolean a7, int a8, int a9, Object a10, int a11) {
        return 0;
    }
    public void encodeCaptureFrame(long a0, boolean a1, long a2, int a3, int a4, boolean a5) {
    }
    public void renderCaptureFrame(long a0, boolean a1, int a2, boolean a3) {
    }
    public void registerSender(long a0, VideoSender a1) {
    }
    public void setReceiverFactory(VideoReceiverFactory a0) {
    }
    public void setBitrate(long a0, int a1) {
    }
    public void setVideoHwAcceleration(long a0, EglBase.Context a1) {
    }
    public int registerReceiveCodec(long a0, int a1, int a2, int a3) {
        return 0;
    }
    public int onRemoteFrameRending(long a0, byte[] a1, int a2, boolean a3, int a4, int a5, int a6, long a7) {
        return 0;
    }
}
