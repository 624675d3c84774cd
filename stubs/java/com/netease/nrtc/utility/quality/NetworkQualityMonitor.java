// Stand-in for NetEase NRTC's com.netease.nrtc.utility.quality.NetworkQualityMonitor (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.utility.quality;

import com.netease.nrtc.base.Resolution;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Its update, register and listener methods are empty, so onChange never fires and config fields
 * stay zero; getAudioBitrate returns one shared BitrateConfig, while the other getters return a
 * fresh zeroed object each call.
 */
public class NetworkQualityMonitor implements NetworkChangeListener {
    public interface QualityListener {
        void onChange(boolean audioBitrateChanged, boolean audioParamsChanged, boolean videoParamsChanged);
    }
    public static NetworkQualityMonitor instance;
    public int networkType;
    public final Thresholds thresholds = new Thresholds();
    public final Weights weights = new Weights();
    public final Object listenerLock = new Object();
    public final List<QualityListener> listeners = new ArrayList<>();
    public final BitrateConfig bitrateConfig = new BitrateConfig();
    public final AudioConfig audioConfig = new AudioConfig();
    public final VideoConfig videoConfig = new VideoConfig();

    public static NetworkQualityMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkQualityMonitor();
        }
        return instance;
    }
    public void register(QualityListener listener, boolean add) {
    }
    public void updateBitrate(boolean audioBitrateChanged, boolean audioParamsChanged, boolean videoParamsChanged) {
    }
    public void setPeerNetType(int type) {
    }
    public BitrateConfig getAudioBitrate() {
        return bitrateConfig;
    }
    public CodecRate getCodecRate() {
        return new CodecRate();
    }
    public NetworkQuality getNetworkQuality() {
        return new NetworkQuality();
    }
    @Override
    public void onConnectionTypeChanged(int type) {
    }

    public static class Thresholds {
        public int bandwidth;
        public int packetLoss;
        public int rttMax;
        public int rttMin;

        public void update(int networkType) {
        }
    }

    public static class Weights {
        public int rateDown;
        public int rateUp;

        public void update(int networkType) {
        }
    }

    public static class CodecRate {
        public int max;
        public int min;
    }

    public static class NetworkQuality {
        public int level;
    }

    public static class AudioConfig {
        public int profile;
        public int scene;
    }

    public static class VideoConfig {
        public int fps;
        public int defaultBitrate;

        public Resolution getResolution() {
            return new Resolution();
        }
    }
}
