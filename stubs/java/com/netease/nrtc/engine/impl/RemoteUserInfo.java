// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.RemoteUserInfo (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

public class RemoteUserInfo {
    public long uid;
    public int protocolVersion;
    public int joinType;
}
