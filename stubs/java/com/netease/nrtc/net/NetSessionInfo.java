// Stand-in for NetEase NRTC's com.netease.nrtc.net.NetSessionInfo (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

public class NetSessionInfo {
    public String turnIp;
    public String proxyIp;
}
