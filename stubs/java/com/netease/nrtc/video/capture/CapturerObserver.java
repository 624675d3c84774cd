// Stand-in for NetEase NRTC's com.netease.nrtc.video.capture.CapturerObserver (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.capture;

public abstract class CapturerObserver {
    public abstract void onCapturerStarted(boolean a0);
    public abstract void onCapturerStopped();
    public abstract int onByteBufferFrameCaptured(byte[] a0, int a1, int a2, int a3, int a4, int a5, int a6, long a7, boolean a8);
}
