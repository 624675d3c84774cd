// Stand-in for NetEase NRTC's com.netease.nrtc.video.receiver.BaseVideoSender (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.sdk.common.IVideoCapturer;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.engine.VideoFormat;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.render.IVideoRender;

public abstract class BaseVideoSender {
    public void setFixedCropRatio(int a0) {
    }
    public void requestKeyFrame() {
    }
    public void setPixelFormat(int a0) {
    }
    public void setProtocolVersion(int a0) {
    }
    public void enableRendering(boolean a0) {
    }
    public void enableSending(boolean a0) {
    }
    public boolean isSending() {
        return false;
    }
    public void setDeviceOrientation(int a0) {
    }
    public void onCodecChanged() {
    }
    public VideoCapability getRequestedFormat() {
        return null;
    }
    public VideoCapability getOutputFormat() {
        return null;
    }
    public void setVideoProfile(int a0, int a1, int a2) {
    }
    public boolean isCapturing() {
        return false;
    }
    public abstract boolean attachUser(long a0);
    public abstract void resetCodecIfNeeded();
    public abstract void setFormat(int a0);
    public abstract void setCropEnabled(boolean a0);
    public abstract void setMirrorEnabled(boolean a0);
    public abstract boolean isCropEnabled();
    public abstract boolean isMirrorEnabled();
    public abstract boolean isHardwareCodec();
    public abstract void dispose();
    public abstract void setCaptureOrientation(int a0);
    public abstract void setChannelId(long a0);
    public abstract VideoFormat getInputFormat();
    public abstract VideoFormat getCaptureFormat();
    public abstract int setCapturer(IVideoCapturer a0);
    public abstract boolean isExternalCapturer();
    public abstract void startCapture(boolean a0, int a1, int a2, int a3);
    public abstract void stopCapture();
    public abstract boolean setSharedEglContext(EglBase.Context a0);
    public boolean takeSnapshot() {
        return false;
    }
    public boolean registerRecording(long instance) {
        return false;
    }
    public void setResolution(int width, int height) {
    }
    public abstract void disableCodecFrameSkip();
    public abstract boolean setupRenderer(IVideoRender renderer, boolean mirror, int scalingType);
    public abstract boolean isFrameFilterEnabled();
    public abstract int getFrameFilterFormat();
    public abstract void setFrameFilter(boolean enabled);
    public abstract int setFrameFilterFormat(int format);
    public abstract void updateEncoderProfile(int bitrate, int frameRate, float scale);
}
