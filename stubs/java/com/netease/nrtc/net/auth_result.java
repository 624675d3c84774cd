// Stand-in for NetEase NRTC's com.netease.nrtc.net.auth_result (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

public class auth_result {
    public int code;
    public boolean audioQualityLegal;
    public String audioFileName;
    public String videoFileName;
}
