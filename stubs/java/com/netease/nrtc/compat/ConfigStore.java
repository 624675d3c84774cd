// Stand-in for NetEase NRTC's com.netease.nrtc.compat.ConfigStore (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat;

import android.content.Context;

public class ConfigStore {
    public static boolean contains(String a0) {
        return false;
    }
    public static String get(String a0) {
        return null;
    }
    public static boolean getBoolean(String a0) {
        return false;
    }
    public static boolean has(String a0) {
        return false;
    }
    public static void init(Context context, String url) {
    }
    public static void apply(boolean grayReleased, int channelProfile) {
    }
    public static void loadLocalConfig(String path) {
    }
    public static void loadServerConfig(Context context, String url) {
    }
    public static void clear() {
    }
}
