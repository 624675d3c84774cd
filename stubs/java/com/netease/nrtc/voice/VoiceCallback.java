// Stand-in for NetEase NRTC's com.netease.nrtc.voice.VoiceCallback (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

import com.netease.nrtc.sdk.common.AudioFrame;

public interface VoiceCallback {
    void onSendAudio(byte[] data, int length, int flag);
    boolean onAudioFrameFilter(AudioFrame audioFrame);
    void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume);
    void onAudioMixingEvent(int event);
}
