// Stand-in for NetEase NRTC's com.netease.nrtc.video.render.RendererEvents (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.render;

public interface RendererEvents {
    default boolean refreshRender() {
        return false;
    }
    default void enableRendering(boolean a0) {
    }
    default boolean setupRenderer(IVideoRender a0, boolean a1, int a2) {
        return false;
    }
    default void onRendererEvent(long a0, boolean a1, String a2) {
    }
    default void setEnableRendering(boolean a0) {
    }
    default boolean setRenderer(IVideoRender a0, boolean a1, int a2) {
        return false;
    }
    default boolean setRenderTimestamp(long a0) {
        return false;
    }
    default void notifyRenderStatus(int a0) {
    }
    default void onFirstFrameRendered() {
    }
}
