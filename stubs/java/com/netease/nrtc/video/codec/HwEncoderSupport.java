// Stand-in for NetEase NRTC's com.netease.nrtc.video.codec.HwEncoderSupport (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.codec;

public class HwEncoderSupport {
    public static void enableSoftware() {
    }
    public static boolean isHardwareAvailable() {
        return false;
    }
    public static void disableSoftware() {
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
