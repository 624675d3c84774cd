// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public class RtcLiveCompositingLayout {
    public int mode;
    public String extraInfo;
}
