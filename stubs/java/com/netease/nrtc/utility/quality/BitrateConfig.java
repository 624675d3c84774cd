// Stand-in for NetEase NRTC's com.netease.nrtc.utility.quality.BitrateConfig (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.quality;

public class BitrateConfig {
    public static final float RATIO_10 = 0f;
    public static final float RATIO_20 = 0f;
    public static final float RATIO_30 = 0f;
    public static final float RATIO_40 = 0f;
    public static final float RATIO_50 = 0f;
    public static final float RATIO_DEFAULT = 0f;
    public int maxBitrate;
    public int minBitrate;
    public int targetBitrate;
    public int level;
}
