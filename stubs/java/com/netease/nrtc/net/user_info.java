// Stand-in for NetEase NRTC's com.netease.nrtc.net.user_info (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

public class user_info {
    public int net_version;
    public int join_type;
}
