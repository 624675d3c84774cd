// Stand-in for NetEase NRTC's com.netease.nrtc.video.render.IVideoRender (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.render;

public interface IVideoRender {
    void release();
    boolean isAttachedToSession();
    boolean attachToSession(long a0);
    long getAttachedSession();
    boolean isExternalRender();
    boolean initialize();
}
