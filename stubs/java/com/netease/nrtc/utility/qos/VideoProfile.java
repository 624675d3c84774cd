// Stand-in for NetEase NRTC's com.netease.nrtc.utility.qos.VideoProfile (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.qos;

import com.netease.nrtc.base.Resolution;

public class VideoProfile {
    public int frameRate;
    public int width;
    public int height;
    public int bitrate;

    public Resolution getResolution() {
        return null;
    }
}
