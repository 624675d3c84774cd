// Stand-in for NetEase NRTC's com.netease.nrtc.voice.VoiceEngineWrapper (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice;

import android.content.Context;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceEngineWrapper {
    public VoiceEngineNative nativeEngine = new VoiceEngineNative();
    public AudioModule audioModule;
    public final AtomicBoolean frameFilterEnabled = new AtomicBoolean(false);

    public VoiceEngineWrapper(Context context, VoiceCallback callback, AudioDeviceManager.AudioDeviceListener listener) {
    }
    public boolean init(boolean highQuality) {
        return false;
    }
    public boolean startSend(int mode) {
        return false;
    }
    public boolean stopSend() {
        return false;
    }
    public void setSendMute(boolean mute) {
    }
    public void setLocalMute(boolean mute) {
    }
    public void setAudioMode(int mode) {
    }
    public void setJitterSize(long uid, int size) {
    }
    public void startReceiving(long uid) {
    }
    public void stopReceiving(long uid) {
    }
    public void stopPlayout(long uid) {
    }
    public void deleteChannel(long uid) {
    }
    public boolean registerAVRecording(long uid, long instance) {
        return false;
    }
    public boolean isExternalCapture() {
        return false;
    }
    public void setExternalCapture(boolean external) {
    }
    public int pushExternalAudioData(byte[] data, int samples, int sampleRate, int channels, int bytesPerSample, boolean replace) {
        return 0;
    }

    public static class AudioModule {
        public void release() {
        }
    }
}
