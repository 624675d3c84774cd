// Stand-in for NetEase NRTC's com.netease.nrtc.video.render.VideoRenderView (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.render;

import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.receiver.VideoReceiver;
import com.netease.nrtc.video.receiver.VideoSender;

public class VideoRenderView {
    public void setMirror(boolean a0) {
    }
    public void refreshLayout() {
    }
    public void init(EglBase.Context a0, VideoSender a1) {
    }
    public void init(EglBase.Context a0, VideoReceiver a1) {
    }
    public void setScalingType(RenderCommon.ScalingType a0) {
    }
}
