// Stand-in for NetEase NRTC's com.netease.nrtc.video.gl.EglBase (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.gl;

public class EglBase {
    public void release() {
    }
    public static EglBase create(EglBase.Context a0) {
        return null;
    }
    public EglBase.Context getEglBaseContext() {
        return null;
    }

    public static class Context {
    }
    public static EglBase.Context wrapEgl10Context(javax.microedition.khronos.egl.EGLContext context) {
        return null;
    }
    public static EglBase.Context wrapEgl14Context(android.opengl.EGLContext context) {
        return null;
    }
}
