// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.manager.AudioParams (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.manager;

public class AudioParams {
    public static int getStreamType() {
        return 0;
    }
    public static int getAudioSource() {
        return 0;
    }
}
