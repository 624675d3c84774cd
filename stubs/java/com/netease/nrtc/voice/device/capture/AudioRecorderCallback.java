// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.capture.AudioRecorderCallback (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.capture;

public class AudioRecorderCallback {
    public void onFreeze(String a0) {
    }
    public void onStart() {
    }
    public void onError(String a0) {
    }
    public void onStarted() {
    }
    public void onStopped() {
    }
}
