// Stand-in for NetEase NRTC's com.netease.nrtc.video.codec.HwCodecSupport (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.codec;

public class HwCodecSupport {
    public static void enableSoftware() {
    }
    public static void disableSoftware() {
    }
    public static boolean isHwDecoderSupported() {
        return false;
    }
    public static void refresh() {
    }
    public static void init() {
    }
    public static boolean isSupported() {
        return false;
    }
    public static boolean isAutoModeAvailable() {
        return false;
    }
}
