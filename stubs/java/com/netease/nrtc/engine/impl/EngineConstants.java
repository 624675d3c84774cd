// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.EngineConstants (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

import android.content.Context;

public class EngineConstants {
    public static long uid;
    public static String appKey;
    public static Context context;
    public static boolean gplEnabled;
    public static long startTime;
    public static int channelProfile;
}
