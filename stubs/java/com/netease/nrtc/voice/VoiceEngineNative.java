// Stand-in for NetEase NRTC's com.netease.nrtc.voice.VoiceEngineNative (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

public class VoiceEngineNative {
    public long nativeHandle;

    public boolean acquire(boolean create) {
        return false;
    }
    public void release() {
    }
    public void notifyStarted(long handle) {
    }
    public void notifyStopped(long handle) {
    }
    public void startChannelPlayout(long uid) {
    }
    public int getMixedChannels(long handle, long[] uids) {
        return 0;
    }
    public boolean isMute(long handle) {
        return false;
    }
    public boolean playing(long handle, long uid) {
        return false;
    }
    public boolean isReportSpeakerEnabled(long handle) {
        return false;
    }
    public boolean isDeviceHighQualityAudioSupported(long handle) {
        return false;
    }
    public void getAudioConfigStats(long handle, AudioConfigStats stats) {
    }
    public void getAudioHandlerStats(long handle, AudioHandlerStats stats) {
    }
    public boolean getAudioReceiverStats(long handle, long uid, AudioReceiverStats stats) {
        return false;
    }
    public boolean getJitterStatistics(long handle, long uid, AudioJitterStats stats) {
        return false;
    }
    public boolean registerAudioRecording(long handle, long instance, boolean anchorAudio) {
        return false;
    }
    public int adjustPlaybackSignalVolume(long handle, int volume) {
        return 0;
    }
    public int notifyAudioRouter(long handle, int device) {
        return 0;
    }
    public int receivePacket(long handle, long uid, byte[] data, int offset, int length, long timestamp) {
        return 0;
    }
    public int setDtx(long handle, boolean enabled) {
        return 0;
    }
    public int setMixingStreamVolume(long handle, float volume) {
        return 0;
    }
    public int setOsCategory(long handle, int category) {
        return 0;
    }
    public int setPacketLossRate(long handle, float rate) {
        return 0;
    }
    public int setReportSpeaker(long handle, boolean enabled) {
        return 0;
    }
    public int setSendCodec(long handle, int payloadType, int sampleRate, int frameSize, int channels, int bitrate,
            boolean dtx, int complexity, boolean fec, boolean cbr, int packetLossRate, int application) {
        return 0;
    }
    public int setSendCodecRate(long handle, long rate) {
        return 0;
    }
    public int startPlayout(long handle) {
        return 0;
    }
    public int stopPlayout(long handle) {
        return 0;
    }
    public int startPlayCapturedAudio(long handle) {
        return 0;
    }
    public int stopPlayCapturedAudio(long handle) {
        return 0;
    }
    public int setPlayCapturedAudioVolume(long handle, float volume) {
        return 0;
    }
    public int startAudioMixing(long handle, String file, boolean loop, boolean mixAllPeer, int loopCount, float volume) {
        return 0;
    }
    public int stopAudioMixing(long handle) {
        return 0;
    }
    public int pauseAudioMixing(long handle) {
        return 0;
    }
    public int resumeAudioMixing(long handle) {
        return 0;
    }
}
