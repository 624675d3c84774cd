// Stand-in for NetEase NRTC's com.netease.nrtc.video.receiver.BaseVideoReceiver (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.gl.EglBase;

public abstract class BaseVideoReceiver {
    public void release() {
    }
    public void setVideoCodecType(int a0) {
    }
    public void setProtocolVersion(int a0) {
    }
    public void setEnableRendering(boolean a0) {
    }
    public void setEnableReceiving(boolean a0) {
    }
    public abstract boolean isReceiving();
    public abstract void setDeviceOrientation(int a0);
    public abstract void setAutoRotate(boolean a0);
    public abstract boolean requestKeyFrame();
    public abstract void refreshVideoCodec();
    public abstract void dispose();
    public abstract void onFrameReceived(int a0, byte[] a1, int a2);
    public abstract void pauseFrameBuffer();
    public abstract boolean isHardwareCodec();
    public abstract void notifyReceiverEvent(long a0, boolean a1, String a2);
    public abstract void notifyVideoSize(int a0, int a1, int a2);
    public abstract int[] getFrameCounts();
    public abstract int[] getVideoInfo();
    public abstract int[] getBufferStats();
    public abstract boolean setSharedEglContext(EglBase.Context a0);
    public abstract int getMaxDecodeInterval();
}
