// Stand-in for NetEase NRTC's com.netease.nrtc.video.engine.ReceiverObserver (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.engine;

import com.netease.nrtc.sdk.common.VideoFrame;

public interface ReceiverObserver {
    default void onCodecRegistered(int a0) {
    }
    default void onCaptureStarted(boolean a0) {
    }
    default void onCaptureStopped() {
    }
    default void onCameraEvent(long a0, int a1, String a2) {
    }
    default void onFirstFrameAvailable(long a0) {
    }
    default boolean onVideoFrameFilter(VideoFrame a0, boolean a1) {
        return false;
    }
    default void onEncoderStatus(long a0, int a1) {
    }
    default void onEncoderReset(long a0) {
    }
    default void onEncoderFormat(long a0, int a1, int a2, int a3) {
    }
    default void onRendererEvent(long a0, boolean a1, String a2) {
    }
    default void onRequestKeyFrame(long a0) {
    }
    default void onReceiverEvent(long a0, boolean a1, String a2) {
    }
    default void onRenderStatus(long a0, int a1) {
    }
    default void onFirstFrameRendered(long a0) {
    }
    default void onVideoSizeChanged(long a0, int a1, int a2, int a3) {
    }
    default void onFirstFrameReadyForDecoder(long a0) {
    }
    default void onVideoFpsReported(long a0, int a1) {
    }
    default void onSnapshot(long a0, boolean a1, String a2) {
    }
}
