// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.manager.AudioDeviceManager (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AudioDeviceManager {
    public interface AudioDeviceListener {
        void onAudioDeviceChanged(int selectedDevice, Set<Integer> devices);
        void onAudioDeviceEvent(int event, String deviceId);
    }
    public enum State {
        UNINITIALIZED, PREINITIALIZED, RUNNING
    }

    public State state = State.UNINITIALIZED;
    public Context context;
    public AudioManager audioManager;
    public AudioDeviceListener listener;
    public int savedAudioMode;
    public boolean savedIsSpeakerPhoneOn;
    public boolean savedIsMicrophoneMute;
    public boolean hasWiredHeadset;
    public AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    public VolumeLogger volumeLogger;
    public int selectedAudioDevice = -1;
    public int userSelectedAudioDevice = -1;
    public int defaultAudioDevice = -1;
    public final Set<Integer> audioDevices = new HashSet<>();
    public BluetoothManager bluetoothManager;
    public BroadcastReceiver wiredHeadsetReceiver;
    public CallProximityManager proximityManager;

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager();
    }
    public static void onAudioFocusChange(int focusChange) {
    }
    public static String audioModeToString(int mode) {
        return String.valueOf(mode);
    }
    public static String streamTypeToString(int streamType) {
        return String.valueOf(streamType);
    }
    public static String audioSourceToString(int source) {
        return String.valueOf(source);
    }
    public void setMicrophoneMute(boolean mute) {
    }
    public void updateAudioDeviceState() {
    }
    public void setAudioDevice(int device) {
    }
    public void setDeviceRoute(int route) {
    }
    public void setProximityEnabled(boolean enabled) {
    }
    public void setCallMode(boolean callMode) {
    }
    public void stop() {
    }
    public void release() {
    }

    public class VolumeLogger {
        public Timer timer;
        public AudioManager audioManager;

        public class LogVolumeTask extends TimerTask {
            public LogVolumeTask(int maxRingVolume, int maxVoiceCallVolume, int maxMusicVolume) {
            }

            @Override
            public void run() {
            }
        }
    }
}
