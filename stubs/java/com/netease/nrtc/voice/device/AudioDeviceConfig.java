// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.AudioDeviceConfig (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device;

public class AudioDeviceConfig {
    public static boolean isAecEnabled() {
        return false;
    }
    public static void setAecEnabled(boolean a0) {
    }
    public static boolean isAgcEnabled() {
        return false;
    }
    public static void setAgcEnabled(boolean a0) {
    }
    public static boolean isNsEnabled() {
        return false;
    }
    public static void setNsEnabled(boolean a0) {
    }
    public static boolean isVadEnabled() {
        return false;
    }
    public static boolean isHpfEnabled() {
        return false;
    }
    public static boolean isAnsEnabled() {
        return false;
    }
    public static boolean isMicAgcEnabled() {
        return false;
    }
    public static void setVadEnabled(boolean a0) {
    }
    public static void setHpfEnabled(boolean a0) {
    }
    public static void setAnsEnabled(boolean a0) {
    }
    public static void setMicAgcEnabled(boolean a0) {
    }
    public static boolean isAecSupported() {
        return false;
    }
    public static boolean isNsSupported() {
        return false;
    }
    public static boolean isAgcSupported() {
        return false;
    }
    public static boolean isAcousticEchoCancelerAvailable() {
        return false;
    }
    public static boolean isNoiseSuppressorAvailable() {
        return false;
    }
    public static boolean isAutomaticGainControlAvailable() {
        return false;
    }
}
