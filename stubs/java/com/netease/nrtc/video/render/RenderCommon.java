// Stand-in for NetEase NRTC's com.netease.nrtc.video.render.RenderCommon (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.render;

public class RenderCommon {

    public static class ScalingType {
        public static final RenderCommon.ScalingType SCALE_ASPECT_FIT = null;
        public static final RenderCommon.ScalingType SCALE_ASPECT_FILL = null;
        public static final RenderCommon.ScalingType SCALE_ASPECT_BALANCED = null;
    }
}
