// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.AudioCapturer (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device;

public abstract class AudioCapturer {
    public abstract boolean startRecording(int a0, int a1, int a2);
    public abstract void stopRecording();
    public int write(byte[] a0, int a1, int a2, int a3, int a4, boolean a5) {
        return 0;
    }
    public int readAudio(byte[] a0, int a1, int a2, int a3, int a4, boolean a5) {
        return 0;
    }
    protected volatile boolean muted;

    public static class AudioDataCallback {
        public void onAudioData(byte[] a0, int a1, int a2, int a3) {
        }
    }

    public static class AudioRecorderCallback {
        public void onError(String a0) {
        }
        public void onStarting() {
        }
        public void onStarted() {
        }
        public void onStopped() {
        }
        public void onFreeze(String a0) {
        }
        public void onStart() {
        }
    }
    public static int setMicrophoneMute(boolean mute) {
        return 0;
    }
    public static boolean getMicrophoneMute() {
        return false;
    }
}
