/*
 * Bridges the engine's internal components to the application and the network. Encoded audio and
 * video from the voice and video engines are sent through Netlib only while the net engine reports
 * a login, and their byte counts go to the statistics monitor either way. Events from the video
 * engine, voice engine, audio device manager, network monitor and quality monitor are turned into
 * IRtcEventHandler calls by posting EventTask objects to the handler. Many paths act only while
 * running is set and engineState reads 3, and key-frame traffic is throttled by elapsedRealtime
 * timestamps kept in fields.
 */
package com.netease.nrtc.engine.impl;
import android.os.Handler;
import android.os.SystemClock;
import com.netease.nrtc.base.HandlerUtils;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.Resolution;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.stats.FeaturesTracker;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.utility.quality.NetworkBitrate;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.utility.network.NetworkUtils;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.device.AudioCapturer;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener, EngineCallback,
        NetEngine.NetEventListener, RecordEngine.RecordEventListener, RecordEngine.RecordCallback,
        NetworkQualityMonitor.QualityListener, NetworkChangeListener, ReceiverObserver, VoiceCallback, AudioDeviceManager.AudioDeviceListener {
    /**
     * Static and volatile, so one value is seen by every instance and thread; onSendVideo and
     * onKeyFrameRequested switch to slower key-frame handling when it is below 34 and audioEnabled
     * is false.
     */
    private static volatile int peerProtocol;
    private final StatisticsMonitor statisticsMonitor;
    /**
     * Starts at 1; bitrate updates, network type updates, quality changes and commands take effect
     * only when it reads 3.
     */
    AtomicInteger engineState = new AtomicInteger(1);
    private AtomicBoolean running = new AtomicBoolean(false);
    NetEngine netEngine;
    private RtcConfig config;
    /**
     * Each of these three holds an elapsedRealtime value in milliseconds, and 0 means no timestamp
     * has been taken yet.
     */
    private long lastVideoKeyRequestTime = 0L;
    private long lastKeyFrameRequestTime = 0L;
    private long lastDropKeyFrameTime = 0L;
    /**
     * audio
     */
    private boolean audioMuteLocalStream;
    /**
     * engine
     **/
    private VoiceEngineWrapper voiceEngine;
    private VideoEngine videoEngine;
    /**
     * audio device
     **/
    private AudioDeviceManager audioDevice;
    /**
     * audio session
     **/
    private AudioSession audioSession = null;
    /**
     * remote data
     **/
    private Map<Long, RemoteUserInfo> remoteUsers;
    /**
     * These keep the last requested video bitrate, fps and scale, and are overwritten only when
     * the requested kbps is non-negative.
     */
    private volatile long bitrateKbps;
    private volatile int fps;
    private volatile float frameRate;
    /**
     * client type
     */
    int clientRole = 2;
    private int rtt = 0;
    /**
     * A value of -1 means no RTT sample has been folded in yet; onRequestKeyFrame seeds it from
     * rtt on first use.
     */
    private int avgRtt = -1;
    final Object lock = new Object();
    private String channelName;
    private final String appKey;
    /**
     * callback
     */
    private IRtcEventHandler eventHandler;
    private Handler handler;
    private int maxPort;
    private boolean audioEnabled;
    private int displayRotation = -1;
    private int deviceRotationFixedOffset;
    private boolean videoFpsReported;
    /**
     * temp param
     */
    private long[] channelUids;
    private int[] protocolVersions;

    @Override
    public final void onRequestChangeVideoBitrate(int kbps, int fps, float scale) {
        Trace.debug("RtcEngineImpl", "onRequestChangeVideoBitrate->" + kbps + "kbps, fps:" + fps + ", res:" + scale);
        if (kbps >= 0) {
            this.bitrateKbps = kbps;
            this.fps = fps;
            this.frameRate = scale;
        }
        if (this.engineState.get() != 3) {
            return;
        }
        if (this.videoEngine.isSending()) {
            VideoEngine videoEngine2 = this.videoEngine;
            int bps = kbps * 1000;
            Trace.debug("VideoEngine", "set bitrate: " + bps + "bps, fps:" + fps + ", scale:" + scale);
            if (videoEngine2.isEngineInitialized()) {
                videoEngine2.sender.updateBitrate(bps, fps, scale);
            }
        }
    }

    @Override
    public final void onNotify(byte[] data, long uid) {
        // A notification is decoded and handed to the audio session only if that session exists
        // and the sender is a known remote user; anything else is dropped.
        if (!(data == null || this.audioSession == null)) {
            if (this.remoteUsers.containsKey(uid)) {
                this.audioSession.receiveNotify(new String(data), uid);
            }
        }
    }

    @Override
    public final void onLiveEvent(int event) {
        Trace.info("RtcEngineImpl", "onLiveEvent:" + event);
        IRtcEventHandler rtcEventHandler = this.eventHandler;
        if (rtcEventHandler != null) {
            rtcEventHandler.onLiveEvent(event);
        }
    }

    @Override
    public final void onSendAudio(byte[] data, int length, int flag) {
        NetEngine netEngine2 = this.netEngine;
        if (netEngine2 != null) {
            // Bytes are counted in the tx statistics even when nothing is sent because the net
            // engine is not logged in.
            if (netEngine2.loggedIn.get()) {
                Netlib netlib = netEngine2.netlib;
                netlib.sendAudio(netlib.handle, data, length, flag);
            }
            this.statisticsMonitor.sessionCollector.txCollector.addBytes(length);
        }
    }

    @Override
    public final void onSendVideo(byte[] data, int length, int flag) {
        NetEngine netEngine2 = this.netEngine;
        if (netEngine2 != null) {
            if (netEngine2.loggedIn.get()) {
                Netlib netlib = netEngine2.netlib;
                netlib.sendVideo(netlib.handle, data, length, flag);
            }
            this.statisticsMonitor.sessionCollector.videoCollector.addBytes(length);
            // The first sent video packet only seeds the timer, so no key frame is forced on it.
            if (this.lastVideoKeyRequestTime == 0L) {
                this.lastVideoKeyRequestTime = SystemClock.elapsedRealtime();
                return;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // A key frame is forced at most once per second, and only for peers below protocol 34
            // when audioEnabled is false; with the timer seeded at 0, a packet at 1001 ms forces
            // one and resets the timer.
            if (elapsedRealtime - this.lastVideoKeyRequestTime > 1000L && peerProtocol < 34 && !this.audioEnabled) {
                this.lastVideoKeyRequestTime = elapsedRealtime;
                this.videoEngine.forceKeyFrame();
                Trace.info("RtcEngineImpl", "#S force_Iframe for old version!");
            }
        }
    }

    @Override
    public final synchronized int muteRemoteAudioStream(long uid, boolean mute) {
        if (mute) {
            if (!remoteAudioStreamMuted(uid)) {
                stopVoicePlayout(uid);
            }
        } else if (remoteAudioStreamMuted(uid)) {
            startVoicePlayout(uid);
        }
        return 0;
    }

    @Override
    public final synchronized int muteLocalAudioStream(boolean mute) {
        // Returns -1 without touching the voice engine when isMultiModeHost() is true.
        if (isMultiModeHost()) {
            Trace.info("RtcEngineImpl", "audience unsupported muteLocalAudioStream");
            return -1;
        }
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_SELF_MUTE);
        this.voiceEngine.setLocalMute(mute);
        this.audioMuteLocalStream = mute;
        // The mute state is applied locally in every case, but peers are told through a sync
        // notification, addressed to uid -1, only while the engine is running.
        if (this.running.get()) {
            sendSyncNotification(AudioSession.SyncType.SYNC_AUDIO_MUTE, -1L);
        }
        return 0;
    }

    @Override
    public final synchronized boolean localAudioStreamMuted() {
        boolean muted;
        VoiceEngineWrapper voiceEngineWrapper = this.voiceEngine;
        // acquire(false) guards use of the native engine handle; if it fails the method reports
        // not muted, and release() runs on both paths.
        if (voiceEngineWrapper.nativeEngine.acquire(false)) {
            VoiceEngineNative nativeEngine = voiceEngineWrapper.nativeEngine;
            muted = nativeEngine.isMute(nativeEngine.engineHandle);
        } else {
            muted = false;
        }
        voiceEngineWrapper.nativeEngine.release();
        return muted;
    }

    @Override
    public final synchronized boolean remoteAudioStreamMuted(long uid) {
        VoiceEngineWrapper voiceEngineWrapper = this.voiceEngine;
        boolean playing;
        // When acquire fails, playing stays false and the user is reported as muted, which makes
        // an unmute request in muteRemoteAudioStream call startVoicePlayout.
        if (voiceEngineWrapper.nativeEngine.acquire(false)) {
            VoiceEngineNative nativeEngine = voiceEngineWrapper.nativeEngine;
            playing = nativeEngine.playing(nativeEngine.engineHandle, uid);
        } else {
            playing = false;
        }
        return !playing;
    }

    @Override
    public final synchronized boolean isSpeakerphoneOn() {
        AudioDeviceManager audioDeviceManager = this.audioDevice;
        HandlerUtils.HandlerUtil.checkThread();
        // Device 0 is the one setSpeakerphoneOn selects for true, so only that device counts as
        // speakerphone on.
        return audioDeviceManager.selectedDevice == 0;
    }

    @Override
    public final synchronized int setSpeakerphoneOn(boolean on) {
        AudioDeviceManager audioDeviceManager = this.audioDevice;
        // True selects device 0 and false selects device 2, which isSpeakerphoneOn reads back as
        // false.
        audioDeviceManager.setAudioDevice(on ? 0 : 2);
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_SET_SPEAKER);
        return 0;
    }

    @Override
    public final synchronized int setMicrophoneMute(boolean mute) {
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_SELF_MIC_MUTE);
        Trace.info("VoiceEngine", "setMicrophoneMute(" + mute + ")");
        // The result comes straight from AudioCapturer, as does isMicrophoneMute below.
        return AudioCapturer.setMicrophoneMute(mute);
    }

    @Override
    public final synchronized boolean isMicrophoneMute() {
        boolean microphoneMute;
        microphoneMute = AudioCapturer.getMicrophoneMute();
        return microphoneMute;
    }

    @Override
    public final int pushExternalAudioData(byte[] data, int samples, int sampleRate, int channels, int bytesPerSample, boolean replace) {
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_CUSTOM_AUDIO);
        Preconditions.checkNotNull(data, "audio data is null");
        // Requires at least two bytes per sample: 480 samples need a buffer of at least 960 bytes.
        // These checks run before the running check, so bad input fails even while stopped.
        Preconditions.checkArgument(samples << 1 <= data.length, "audio data samples illegality");
        // Returns -1 when not running and -2 without a voice engine; otherwise the wrapper's own
        // result is passed back.
        if (!this.running.get()) {
            return -1;
        }
        VoiceEngineWrapper voiceEngineWrapper = this.voiceEngine;
        if (voiceEngineWrapper == null) {
            return -2;
        }
        return voiceEngineWrapper.pushExternalAudioData(data, samples, sampleRate, channels, bytesPerSample, replace);
    }

    @Override
    public final void sendCommand(String command, long uid) {
        // Sending needs the engine running, engineState at 3 and a net engine; without a login the
        // error is traced and the method returns without the generic trace below.
        if (this.running.get() && this.engineState.get() == 3) {
            NetEngine netEngine2 = this.netEngine;
            if (netEngine2 != null) {
                if (netEngine2.loggedIn.get()) {
                    // The command text is encoded as UTF-8, and the byte length, not the character
                    // count, is passed to Netlib.
                    byte[] bytes = command.getBytes(Charset.forName("UTF-8"));
                    Netlib netlib = netEngine2.netlib;
                    netlib.sendNotify(netlib.handle, bytes, bytes.length, uid);
                } else {
                    Trace.error("NetEngine", "set command error, not logined!");
                }
                return;
            }
        }
        Trace.info("RtcEngineImpl", "can not send command");
    }

    @Override
    public final void onMuteStatusChange(final long uid, final boolean muted) {
        Trace.info("RtcEngineImpl", "onMuteStatusChange->" + uid + "#" + muted);
        // Every EventTask captures eventHandler when it is created and calls it later on the
        // handler thread; with no handler the task is not posted.
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onUserMuteAudio(uid, muted);
            }
        });
    }

    @Override
    public final void onCameraStatusChange(final long uid, final boolean enabled) {
        Trace.info("RtcEngineImpl", "onCameraStatusChange->" + uid + "#" + enabled);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                // The app receives a mute flag, so enabled is inverted: a camera that turns on is
                // reported as not muted.
                rtcEventHandler.onUserMuteVideo(uid, !enabled);
            }
        });
    }

    @Override
    public final void onRtcModeChange(final long uid, final int mode) {
        Trace.info("RtcEngineImpl", "onRtcModeChange->" + uid + "#" + mode);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                // Only mode 2 is reported as video enabled; every other mode is reported as
                // disabled.
                rtcEventHandler.onUserEnableVideo(uid, mode == 2);
            }
        });
    }

    @Override
    public final void onFirstVideoFrameAvailable(final long uid) {
        Trace.info("RtcEngineImpl", "onFirstVideoFrameAvailable->" + uid);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onFirstVideoFrameAvailable(uid);
            }
        });
    }

    @Override
    public final void onVideoDeviceEvent(long uid, final int event, final String deviceId) {
        Trace.info("RtcEngineImpl", "onVideoDeviceEvent->" + uid + "#" + event + "#" + deviceId);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                // The raw event is converted with toVideoDeviceEvent when the task runs, and the
                // uid is not passed on.
                rtcEventHandler.onDeviceEvent(RtcEngineImpl.toVideoDeviceEvent(event), deviceId);
            }
        });
    }

    @Override
    public final void onKeyFrameRequested(final long uid) {
        // The minimum gap between key-frame replies is 30 ms, or 500 ms for peers below protocol
        // 34 when audioEnabled is false; a request 20 ms after the last reply is dropped.
        int period = 30;
        if (peerProtocol < 34 && !this.audioEnabled) {
            period = 500;
        }
        if (SystemClock.elapsedRealtime() - this.lastKeyFrameRequestTime > period) {
            HandlerUtils.HandlerUtil.post(this.handler, new Runnable() {
                @Override
                public final void run() {
                    // The sync notification is sent on the handler thread, while the timestamp
                    // below is updated at once on the calling thread, so the throttle counts from
                    // posting rather than from sending.
                    RtcEngineImpl.this.sendSyncNotification(AudioSession.SyncType.REQ_VIDEO_KEY_FRAME, uid);
                }
            });
            Trace.info("RtcEngineImpl", "#reponse (all) request key frame !  request keyframe period min is " + period + "ms");
            this.lastKeyFrameRequestTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onVideoFpsReported(final long uid, final int fps) {
        // Fps reports reach the app only while videoFpsReported is set; otherwise they are
        // dropped.
        if (this.videoFpsReported) {
            postTask(this.handler, new EventTask(this.eventHandler) {
                @Override
                final void dispatch(IRtcEventHandler rtcEventHandler) {
                    rtcEventHandler.onVideoFpsReported(uid, fps);
                }
            });
        }
    }

    @Override
    public final void onFirstFrameRendered(final long uid) {
        Trace.info("RtcEngineImpl", "onFirstFrameRendered->" + uid);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onFirstVideoFrameRendered(uid);
            }
        });
    }

    @Override
    public final void onFrameResolutionChanged(final long uid, final int width, final int height, final int rotation) {
        Trace.info("RtcEngineImpl", "onFrameResolutionChanged->" + uid + "#" + width + "x" + height + ":" + rotation);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onVideoFrameResolutionChanged(uid, width, height, rotation);
            }
        });
    }

    @Override
    public final void onSnapshot(final long uid, final boolean result, final String name) {
        Trace.info("RtcEngineImpl", "onSnapshot->" + uid + "#" + result);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onTakeSnapshotResult(uid, result, name);
            }
        });
    }

    @Override
    public final void onVideoCapturerStarted(final boolean front) {
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onVideoCapturerStarted(front);
            }
        });
    }

    @Override
    public final void onVideoCapturerStopped() {
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onVideoCapturerStopped();
            }
        });
    }

    @Override
    public final void onVideoSenderCodecChanged(int codec) {
        Trace.info("RtcEngineImpl", "onVideoSenderCodecChanged->" + codec);
        // The codec change is handed to SenderCodecChangeTask through HandlerUtil.execute instead
        // of being posted as an EventTask.
        HandlerUtils.HandlerUtil.execute(new SenderCodecChangeTask(this, codec));
    }

    @Override
    public final boolean onVideoFrameFilter(VideoFrame videoFrame, boolean mirror) {
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_WATER_MARK);
        IRtcEventHandler rtcEventHandler = this.eventHandler;
        // Without an event handler the result is true; with one, the handler's answer is returned
        // as is. Returning true here matches what onAudioFrameFilter does.
        if (rtcEventHandler != null) {
            return rtcEventHandler.onVideoFrameFilter(videoFrame, mirror);
        }
        return true;
    }

    @Override
    public final void onRequestKeyFrame(long uid) {
        int currentRtt = this.rtt;
        // The average follows a drop in RTT at once but rises slowly: with avgRtt 100 and rtt 300
        // it becomes 0.1*300 + 0.9*100 = 120.
        if (this.avgRtt == -1) {
            this.avgRtt = currentRtt;
        } else if (currentRtt < this.avgRtt) {
            this.avgRtt = currentRtt;
        } else {
            this.avgRtt = (int) ((((double) currentRtt) * 0.1d) + (((double) this.avgRtt) * 0.9d));
        }
        // The first call only seeds the timer, so the first request never forces a key frame
        // straight away.
        if (this.lastDropKeyFrameTime == 0L) {
            this.lastDropKeyFrameTime = SystemClock.elapsedRealtime();
        }
        // Key frames are forced no more often than every max(avgRtt, 200) ms; with avgRtt 120 the
        // gap must exceed 200 ms, and with avgRtt 350 it must exceed 350 ms.
        if (SystemClock.elapsedRealtime() - this.lastDropKeyFrameTime > Math.max(this.avgRtt, 200)) {
            Trace.info("RtcEngineImpl", "#Drop #Process onRequestKeyFrame->" + uid + "mAvgRTT : " + this.avgRtt + "mRtt : " + currentRtt);
            this.videoEngine.forceKeyFrame();
            this.lastDropKeyFrameTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final void onChange(boolean audioBitrateChanged, boolean audioParamsChanged, boolean videoParamsChanged) {
        if (this.engineState.get() != 3) {
            return;
        }
        if (audioBitrateChanged || audioParamsChanged) {
            NetworkBitrate bitrate = NetworkQualityMonitor.getInstance().getAudioBitrate();
            // The monitor's max and min bitrates are divided by 1000 before going to the net
            // engine, together with the profile and scene from the monitor's audio config.
            this.netEngine.setAudioBitrate(bitrate.maxBitrate / 1000, bitrate.minBitrate / 1000, NetworkQualityMonitor.getInstance().audioConfig.profile, NetworkQualityMonitor.getInstance().audioConfig.scene);
            Trace.info("RtcEngineImpl", "onChange : audio bitrate -> " + bitrate.toString());
        }
        if (videoParamsChanged) {
            Resolution resolution = NetworkQualityMonitor.getInstance().videoConfig.getResolution();
            int videoFps = NetworkQualityMonitor.getInstance().videoConfig.fps;
            int networkType = toNetworkType(NetworkUtils.getConnectionType(EngineConstants.appContext));
            // The net engine computes a bitrate from resolution, fps and network type; it is
            // stored multiplied by 1000 as the bps default, so 800 becomes 800000.
            int videoBitrate = this.netEngine.computeVideoBitrate(resolution.width, resolution.height, videoFps, networkType);
            NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
            int defaultBitrate = videoBitrate * 1000;
            Trace.info("Controller", "update video default bitrate:" + defaultBitrate + "bps");
            monitor.videoConfig.defaultBitrate = defaultBitrate;
            // The video level comes from CodecSelector for the new resolution, so a resolution
            // change also updates the level.
            this.netEngine.setVideoLevel(CodecSelector.getLevelForResolution(resolution.width, resolution.height));
            Trace.info("RtcEngineImpl", "onChange : video bitrate -> " + videoBitrate);
        }
    }

    @Override
    public final void onConnectionTypeChanged(final int type) {
        Trace.info("RtcEngineImpl", "onConnectionTypeChanged (" + type + ")");
        // The application is told about every connection type, including 70.
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onConnectionTypeChanged(type);
            }
        });
        // Type 70 and a missing config skip the network update; setNetworkType also needs
        // engineState 3, but updateMediaReady runs whenever config is set.
        if (this.config != null && type != 70) {
            if (this.engineState.get() == 3) {
                this.netEngine.setNetworkType(toNetworkType(type));
            }
            updateMediaReady();
        }
    }

    @Override
    public final void onAudioDeviceEvent(final int event, final String deviceId) {
        Trace.info("RtcEngineImpl", "onAudioDeviceEvent->" + event + "#" + deviceId);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onDeviceEvent(RtcEngineImpl.toAudioDeviceEvent(event), deviceId);
            }
        });
    }

    @Override
    public final boolean onAudioFrameFilter(AudioFrame audioFrame) {
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_AUDIO_SAMPLES);
        IRtcEventHandler rtcEventHandler = this.eventHandler;
        if (rtcEventHandler != null) {
            return rtcEventHandler.onAudioFrameFilter(audioFrame);
        }
        return true;
    }

    @Override
    public final void onReportSpeaker(final int count, long[] uids, int[] volumes, final int totalVolume) {
        long[] currentUids = this.channelUids;
        // Arrays are reused across reports and reallocated only when too short, so the handler
        // gets count to know how many leading entries are valid.
        if (currentUids == null || this.protocolVersions == null || currentUids.length < count) {
            this.channelUids = new long[count];
            this.protocolVersions = new int[count];
        }
        for (int index = 0; index < count; index++) {
            long uid = uids[index];
            int volume = volumes[index];
            // A uid of 0 is replaced with the local config.userId before the entry is stored.
            if (uid == 0L) {
                uid = this.config.userId;
            }
            this.channelUids[index] = uid;
            // The volume for each entry is stored in protocolVersions, which is the array passed
            // to the handler as volumes.
            this.protocolVersions[index] = volume;
        }
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                // The task reads the shared arrays when it runs, not when it is posted.
                rtcEventHandler.onReportSpeaker(count, RtcEngineImpl.this.channelUids, RtcEngineImpl.this.protocolVersions, totalVolume);
            }
        });
    }

    @Override
    public final void onAudioMixingEvent(final int event) {
        Trace.info("RtcEngineImpl", "onAudioMixingEvent->" + event);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onAudioMixingEvent(RtcEngineImpl.toAudioMixingEvent(event));
            }
        });
    }

    /**
     * Display rotation 1, 2 and 3 map to 270, 180 and 90 degrees, and any other value maps to 0.
     * The fixed device offset is added modulo 360: rotation 1 with a 180-degree offset gives (270
     * + 180) % 360 = 90.
     */
    static void updateDisplayRotation(RtcEngineImpl engine, int rotation) {
        int degrees = 0;
        switch (rotation) {
            case 1:
                degrees = 270;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 90;
                break;
            default:
                break;
        }
        int newRotation = (degrees + DisplayUtils.getRotationDegrees(engine.deviceRotationFixedOffset)) % 360;
        // The video engine is updated only on a change; the initial -1 makes the first call always
        // apply.
        if (newRotation != engine.displayRotation) {
            engine.displayRotation = newRotation;
            Trace.info("RtcEngineImpl", "orientationChanged -> " + engine.displayRotation);
            VideoEngine videoEngine2 = engine.videoEngine;
            if (videoEngine2 != null) {
                videoEngine2.setDisplayRotation(engine.displayRotation);
            }
        }
    }

    /**
     * Connection types 10 and 20 map to 2, 30 to 12, 40 to 1, 50 to 11, and anything else to 0.
     */
    static int toNetworkType(int connectionType) {
        if (connectionType == 10 || connectionType == 20) {
            return 2;
        }
        if (connectionType != 30) {
            return connectionType != 40 ? connectionType != 50 ? 0 : 11 : 1;
        }
        return 12;
    }

    /**
     * Events 1 to 5 map to 1001 to 1005, 10 to 1110 and 11 to 1111; unknown events become 0.
     */
    static int toVideoDeviceEvent(int event) {
        switch (event) {
            case 1:
                return 1001;
            case 2:
                return 1002;
            case 3:
                return 1003;
            case 4:
                return 1004;
            case 5:
                return 1005;
            case 10:
                return 1110;
            case 11:
                return 1111;
            default:
                return 0;
        }
    }

    /**
     * Events 1 to 5 map to 3001 to 3005; anything else becomes 0.
     */
    static int toAudioDeviceEvent(int event) {
        switch (event) {
            case 1:
                return 3001;
            case 2:
                return 3002;
            case 3:
                return 3003;
            case 4:
                return 3004;
            case 5:
                return 3005;
            default:
                return 0;
        }
    }

    /**
     * Only events 1, 2 and 4 are mapped, to 3101, 3102 and 3104; 3 and any other value become 0.
     */
    static int toAudioMixingEvent(int event) {
        switch (event) {
            case 1:
                return 3101;
            case 2:
                return 3102;
            case 4:
                return 3104;
            default:
                return 0;
        }
    }

    /**
     * A value of 12 gives 1, values of 13 and above give 2, and everything below 12 gives 0.
     */
    private static int toQualityLevel(int value) {
        if (value == 12) {
            return 1;
        }
        return value >= 13 ? 2 : 0;
    }

    /**
     * Runs a callback on the event handler captured at creation time, if there is one.
     */
    abstract static class EventTask implements Runnable {
        /**
         * Captured once in the constructor, so a task already queued keeps calling the handler
         * that was set when it was created.
         */
        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler rtcEventHandler) {
            this.handler = rtcEventHandler;
        }

        @Override
        public void run() {
            IRtcEventHandler rtcEventHandler = this.handler;
            if (rtcEventHandler != null) {
                dispatch(rtcEventHandler);
            }
        }

        abstract void dispatch(IRtcEventHandler rtcEventHandler);
    }

    /**
     * Returns the first key in the map's iteration order that differs from the local userId, or 0
     * when there is no other user.
     */
    private long findRemoteUserId() {
        for (Long l : this.remoteUsers.keySet()) {
            long longValue = l.longValue();
            if (longValue != this.config.userId) {
                return longValue;
            }
        }
        return 0L;
    }

    /**
     * With a null handler the task is dropped and no error is raised; postTaskNow below behaves
     * the same way.
     */
    private static void postTask(Handler handler2, EventTask eventTask) {
        if (handler2 != null) {
            HandlerUtils.HandlerUtil.post(handler2, eventTask);
        }
    }

    private static void postTaskNow(Handler handler2, EventTask eventTask) {
        if (handler2 != null) {
            HandlerUtils.HandlerUtil.postNow(handler2, eventTask);
        }
    }

    @Override
    public final void onAudioDeviceChanged(final int selectedDevice, final Set<Integer> devices) {
        VoiceEngineWrapper voiceEngineWrapper = this.voiceEngine;
        if (voiceEngineWrapper != null) {
            // The native audio router is told about the new device before the application is
            // notified, and release() runs even when acquire fails, as in localAudioStreamMuted.
            if (voiceEngineWrapper.nativeEngine.acquire(false)) {
                VoiceEngineNative nativeEngine = voiceEngineWrapper.nativeEngine;
                nativeEngine.notifyAudioRouter(nativeEngine.engineHandle, selectedDevice);
            }
            voiceEngineWrapper.nativeEngine.release();
        }
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onAudioDeviceChanged(selectedDevice, devices);
            }
        });
    }
}
