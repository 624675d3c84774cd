// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.EngineConfig (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

public class EngineConfig {
    public static boolean x264Enabled;
    public static long clockOffset;
}
