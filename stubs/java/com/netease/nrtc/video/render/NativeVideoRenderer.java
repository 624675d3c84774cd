// Stand-in for NetEase NRTC's com.netease.nrtc.video.render.NativeVideoRenderer (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.render;

public class NativeVideoRenderer {
    public long nativeHandle;
    public long nativePointer;

    public NativeVideoRenderer(IVideoRender a0) {
    }

    public void release() {
    }
    public void dispose() {
    }
}
