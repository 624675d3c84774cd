// Stand-in for NetEase NRTC's com.netease.nrtc.video.FrameEncodedCallback (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

import com.netease.nrtc.video.engine.VideoFormat;
import java.nio.ByteBuffer;

public interface FrameEncodedCallback {
    void requestKeyFrame();
    void disableCodecFrameSkip();
    VideoFormat getEncodeFormat();
    void onEncoderStatus(int a0);
    void onEncoderReset();
    void onEncoderFormat(int a0, int a1, int a2);
    int onEncoded(ByteBuffer a0, int a1, int a2, int a3, byte a4, byte a5, long a6, long a7, int a8);
    void setKeyFrameControl(int a0, int a1);
    void updateEncoderProfile(int a0, int a1, float a2);
    void setFrameFilter(boolean a0);
    int setFrameFilterFormat(int a0);
    int getFrameFilterFormat();
    boolean isFrameFilterEnabled();
}
