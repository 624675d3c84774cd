// Stand-in for NetEase NRTC's com.netease.nrtc.video.engine.ReceiverObserver (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.engine;

import com.netease.nrtc.sdk.common.VideoFrame;

public class ReceiverObserver {
    public void onCodecRegistered(int a0) {
    }
    public void onCaptureStarted(boolean a0) {
    }
    public void onCaptureStopped() {
    }
    public void onCameraEvent(long a0, int a1, String a2) {
    }
    public void onFirstFrameAvailable(long a0) {
    }
    public boolean onVideoFrameFilter(VideoFrame a0, boolean a1) {
        return false;
    }
    public void onEncoderStatus(long a0, int a1) {
    }
    public void onEncoderReset(long a0) {
    }
    public void onEncoderFormat(long a0, int a1, int a2, int a3) {
    }
    public void onRendererEvent(long a0, boolean a1, String a2) {
    }
    public void onRequestKeyFrame(long a0) {
    }
    public void onReceiverEvent(long a0, boolean a1, String a2) {
    }
    public void onRenderStatus(long a0, int a1) {
    }
    public void onFirstFrameRendered(long a0) {
    }
    public void onVideoSizeChanged(long a0, int a1, int a2, int a3) {
    }
    public void onFirstFrameReadyForDecoder(long a0) {
    }
}
