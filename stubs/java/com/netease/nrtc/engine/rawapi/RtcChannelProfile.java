// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.RtcChannelProfile (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

public class RtcChannelProfile {
    public static String toString(int profile) {
        return String.valueOf(profile);
    }
}
