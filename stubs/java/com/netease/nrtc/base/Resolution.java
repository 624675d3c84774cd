// Stand-in for NetEase NRTC's com.netease.nrtc.base.Resolution (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base;

public class Resolution {
    public int width;
    public int height;
}
