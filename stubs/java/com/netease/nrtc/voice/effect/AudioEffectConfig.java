// Stand-in for NetEase NRTC's com.netease.nrtc.voice.effect.AudioEffectConfig (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.effect;

public class AudioEffectConfig {
    public static void setAecEnabled(boolean enabled) {
    }
    public static void setSdkAecPreferred(boolean enabled) {
    }
    public static void setNsEnabled(boolean enabled) {
    }
    public static void setSdkNsPreferred(boolean enabled) {
    }
    public static void setAgcEnabled(boolean enabled) {
    }
    public static void setSdkAgcPreferred(boolean enabled) {
    }
    public static void setHowlingSuppressEnabled(boolean enabled) {
    }
}
