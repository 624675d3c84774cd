// Stand-in for NetEase NRTC's com.netease.nrtc.voice.device.capture.AudioEffects (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.voice.device.capture;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

public class AudioEffects {
    public boolean shouldEnableAec;
    public AcousticEchoCanceler aec;
    public boolean shouldEnableNs;
    public NoiseSuppressor ns;
    public boolean shouldEnableAgc;
    public AutomaticGainControl agc;
}
