// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.capture.AudioDataCallback (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.capture;

public class AudioDataCallback {
    public void onAudioData(byte[] a0, int a1, int a2, int a3) {
    }
}
