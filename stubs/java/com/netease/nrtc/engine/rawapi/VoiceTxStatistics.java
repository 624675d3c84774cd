// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.VoiceTxStatistics (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public class VoiceTxStatistics {
    public long joinedTimestamp;
    public long uid;
}
