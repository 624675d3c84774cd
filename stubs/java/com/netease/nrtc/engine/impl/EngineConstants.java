// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.EngineConstants (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

public class EngineConstants {
    public static long uid;
    public static String appKey;
}
