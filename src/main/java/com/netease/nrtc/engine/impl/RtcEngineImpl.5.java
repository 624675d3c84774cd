/*
 * Runs the engine's channel lifecycle on top of the voice, video, network and record engines.
 * joinChannel moves engineState from stopped to joining, checks the RtcConfig, derives codec and
 * video levels, builds a net_config from the config and device data, and connects through
 * NetEngine. On success it starts statistics, the audio session and network-quality monitoring;
 * leaveChannel undoes all of this, but only from the running state. Setters such as
 * setChannelProfile and setVideoQualityStrategy write fields that buildNetConfig and
 * NetEngine.configure read, so calls made before joining shape the connection. A heartbeat task
 * and the two audio-mode switches share audioMode2 and the saved audio-effect modes.
 */
package com.netease.nrtc.engine.impl;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.WindowManager;
import com.netease.nrtc.base.BuildVersion;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.HandlerUtil;
import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.net_config;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.sdk.common.IVideoCapturer;
import com.netease.nrtc.stats.FeaturesTracker;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.stats2.RtpCollector;
import com.netease.nrtc.utility.CompatUtil;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.utility.network.NetworkMonitor;
import com.netease.nrtc.utility.network.NetworkUtils;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.ScreenResolution;
import com.netease.nrtc.video.engine.VideoCaptureFactory;
import com.netease.nrtc.video.engine.VideoCaptureFormat;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.codec.CodecUtil;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance implements every subsystem listener interface, so callbacks from all of them reach
 * the same fields; most public operations are synchronized on the instance and run one at a time.
 */
public final class RtcEngineImpl extends IRtcEngine
        implements AudioSession.SessionListener, EngineCallback, NetEngine.NetEventListener,
        RecordEngine.RecordEventListener, RecordEngine.RecordCallback, NetworkQualityMonitor.QualityListener,
        NetworkChangeListener, ReceiverObserver, VoiceCallback, AudioDeviceManager.AudioDeviceListener {

    private static volatile int protocolVersion;

    private static final String TAG = "RtcEngineImpl";

    private AudioDeviceManager audioDevice;

    private AudioSession audioSession = null;

    private int osCategory;

    /**
     * Overwritten by setVideoQualityStrategy and passed as the first argument of every
     * NetEngine.configure call.
     */
    int clientRole = 2;

    int audioStrategy = 1;

    /**
     * Replaced with config.videoInitBitrateMode on each join before it is handed to
     * NetEngine.configure.
     */
    int mode = 1;

    /**
     * Set on join to true exactly when config.musicQosMode is 0, then passed to
     * NetEngine.configure.
     */
    boolean debugEnabled = false;

    /**
     * Only changes while the engine is not running; it is mirrored into
     * EngineConstants.channelProfile, which joinChannel hands to ConfigStore.apply.
     */
    volatile int channelProfile = 0;

    private String channelName;

    private String anchorToken;

    private boolean audioCallProximity;

    private boolean videoRotateInRendering;

    private int videoQuality;

    private boolean videoDefaultFrontCamera;

    private int videoFrameRate;

    private boolean audioEnabled;

    boolean audioHighQuality;

    private boolean videoEnabled = false;

    private boolean bypassRtmpSupported;

    private boolean serverVideoRecord;

    private boolean serverAudioRecord;

    private boolean serverLiveRecord;

    private RtcLiveCompositingLayout liveCompositingLayout;

    private RecordEngine recorder;

    NetEngine netEngine;

    private VideoEngine videoEngine;

    private VoiceEngineWrapper voiceEngine;

    private final StatisticsMonitor statisticsMonitor;

    /**
     * The heartbeat compares elapsedRealtime against this; joinChannel resets it to 0.
     */
    private volatile long lastActiveTime = 0L;

    private LongSparseArray<user_info> userInfos = new LongSparseArray<>();

    private long lastKeyFrameRequestTime = 0L;

    /**
     * Cleared at the start of every join, so it must already be non-null by then.
     */
    private Map<Long, RemoteUserInfo> remoteUsers;

    /**
     * These three hold the effect modes captured by switchToVoipMode so that switchToMusicMode can
     * put them back.
     */
    private String savedEchoCancelerMode;

    private String savedNoiseSuppressorMode;

    private String savedAutoGainControlMode;

    private final String appKey;

    // 1 = stopped, 2 = joining, 3 = running, 4 = leaving
    AtomicInteger engineState = new AtomicInteger(1);

    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Holds the result of netEngine.connect; joinChannel reports success and enters state 3 only
     * when it is true.
     */
    private AtomicBoolean joinPending = new AtomicBoolean(false);

    /**
     * Written by updateMediaReady from netEngine.isConnected(); together with joinPending it
     * decides in isJoinPending whether a join connects again.
     */
    private AtomicBoolean disconnectNotified = new AtomicBoolean(false);

    private AtomicInteger activeCount = new AtomicInteger(0);

    /**
     * -1 after a join, 1 after switchToVoipMode, 2 after switchToMusicMode; each switch returns
     * early when it is already in its own mode.
     */
    private AtomicInteger audioMode2 = new AtomicInteger(-1);

    final Object lock = new Object();

    private Handler handler;

    private IRtcEventHandler eventHandler;

    private RtcConfig config;

    /**
     * Codec type chosen on join from audioEnabled and sent as net_config.audio_parameter.
     */
    private int audioParameter;

    /**
     * Fixed to 5 on every join and sent as net_config.video_parameter.
     */
    private int maxPort;

    /**
     * After a join this holds the mapped video level, which startVideoPreview reuses to size the
     * capture format while running.
     */
    private int pendingCount;

    /**
     * After a join this holds the larger of the CPU level and the mapped video level, sent as
     * net_config.video_resolution.
     */
    private int audioSessionId;

    private int maxVideoLayer;

    private long[] channelUids;

    private boolean joined;

    /**
     * Reschedules itself every 5 seconds while activity is recent; once the last activity is more
     * than 5 seconds old it switches to music mode and stops rescheduling.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public final void run() {
            // Example: with lastActiveTime 0 and elapsedRealtime 120000 the gap is 120000 ms, over
            // 5000, so music mode is entered and no further run is posted.
            if (SystemClock.elapsedRealtime() - lastActiveTime > 5 * 1000) {
                switchToMusicMode();
                return;
            }
            HandlerUtil.postDelayed(handler, this, 5 * 1000);
        }
    };

    /**
     * Base for callbacks posted to a handler thread; dispatch is called only when the stored event
     * handler is non-null.
     */
    abstract static class EventTask implements Runnable {

        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Reads the field once into a local so the null check and the call see the same
            // reference.
            IRtcEventHandler current = handler;
            if (current != null) {
                dispatch(current);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }

    @Override
    public final int setChannelProfile(int profile) {
        Trace.info(TAG, "setChannelProfile " + profile);
        // Only profiles 0, 1 and 2 are accepted; any other value returns -400 without touching any
        // state.
        if (profile != 0 && profile != 1 && profile != 2) {
            Trace.error(TAG, "setVideoQualityStrategy error: profile is illegality");
            return -400;
        }
        // The feature is recorded before the state check, so a call rejected while running is
        // still tracked; profile 2 is stored as 3.
        FeaturesTracker.markFeatureValue(FeaturesTracker.AUDIO_SCENE, profile + 1);
        // Only the running state (3) is refused; a call during joining (2) or leaving (4) still
        // changes the profile.
        if (engineState.get() == 3) {
            Trace.info(TAG, "set channel profile error, rtc is running.");
            return -500;
        }
        this.channelProfile = profile;
        EngineConstants.channelProfile = this.channelProfile;
        return 0;
    }

    @Override
    public final int setVideoQualityStrategy(int strategy) {
        Trace.info(TAG, "setVideoQualityStrategy :" + strategy);
        FeaturesTracker.markFeatureValue(FeaturesTracker.VIDEO_QUALITY_STRATEGY, strategy);
        this.clientRole = strategy;
        // Read once into a local; with no net engine the role is only stored and reaches the
        // network on the next join's configure call.
        NetEngine netEngine = this.netEngine;
        if (netEngine != null) {
            netEngine.configure(strategy, audioStrategy,
                    toNetworkType(NetworkUtils.getNetworkType(EngineConstants.context)), channelProfile,
                    audioHighQuality, mode, debugEnabled);
        }
        return 0;
    }

    @Override
    public final synchronized int startVideoPreview() {
        Trace.info(TAG, "start video preview");
        FeaturesTracker.markFeature(FeaturesTracker.DISPLAY);
        // Preview needs video enabled; otherwise it returns -500 before any capture or rendering
        // work.
        if (!videoEnabled) {
            Trace.error(TAG, "start video preview error: video is not enable!!");
            return -500;
        }
        VideoEngine engine = this.videoEngine;
        Trace.info("VideoEngine", "is using external video capturer?");
        // Permission and camera-count checks are skipped only when the core is ready and an
        // external capturer is in use; both failures return -700.
        if (!(engine.isReady() && engine.core.isUsingExternalVideoCapturer())) {
            if (!PermissionUtil.hasPermission(EngineConstants.context)) {
                Trace.error(TAG, "no camera permission!");
                return -700;
            }
            if (Camera.getNumberOfCameras() <= 0) {
                Trace.error(TAG, "no video capture device");
                return -700;
            }
        }
        VideoCaptureFormat format;
        // While running, the format comes from the level fixed at join time (pendingCount);
        // otherwise it is derived now from videoQuality and the device level.
        if (running.get()) {
            format = VideoCaptureFactory.create(pendingCount);
        } else {
            int level = CodecSelector.getLevelForDevice(EngineConstants.context, audioEnabled);
            format = VideoCaptureFactory.create(CodecSelector.mapLevel(videoQuality, level));
        }
        VideoEngine previewEngine = this.videoEngine;
        Trace.info("VideoEngine", "start preview");
        if (previewEngine.isReady()) {
            previewEngine.core.startPreview(videoDefaultFrontCamera, format.width, format.height, videoFrameRate);
        }
        // Rendering on channel 0 starts even when the core is not ready and no preview was
        // started.
        this.videoEngine.startRendering(0L);
        return 0;
    }

    @Override
    public final synchronized int setupVideoCapturer(IVideoCapturer capturer) {
        Trace.info(TAG, "setupVideoCapturer");
        VideoEngine engine = this.videoEngine;
        Trace.info("VideoEngine", "setup video capturer");
        // Returns -501 when the video engine is not ready; otherwise the result of the core's
        // setup call is returned unchanged.
        if (!engine.isReady()) {
            return -501;
        }
        return engine.core.setupVideoCapturer(capturer);
    }

    @Override
    public final synchronized int stopVideoPreview() {
        Trace.info(TAG, "stop video preview");
        // Stops in the reverse order of startVideoPreview: rendering first, then the core preview.
        this.videoEngine.stopRendering(0L);
        VideoEngine engine = this.videoEngine;
        Trace.info("VideoEngine", "stop preview");
        if (engine.isReady()) {
            engine.core.stopPreview();
        }
        return 0;
    }

    @Override
    public final synchronized int joinChannel(RtcConfig config, long opaque) {
        // Stored before any check, so even a rejected join updates the session's localBiz value.
        statisticsMonitor.session.localBiz = opaque;
        Trace.info(TAG, "joinChannel");
        Preconditions.checkNotNull(config, "join channel error [config is null]");
        // Only a stopped engine (1) can join; it moves to joining (2) atomically, and a second
        // join while joining or running returns -1.
        if (!engineState.compareAndSet(1, 2)) {
            Trace.error(TAG, "joinChannel error (status not stop)");
            return -1;
        }

        ConfigStore.apply(config.grayReleased, EngineConstants.channelProfile);

        if (!voiceEngine.init(audioHighQuality)) {
            Trace.error(TAG, "joinChannel error (voe init error)");
            return -2;
        }

        // Per-session state from any earlier call is reset before the new config is checked.
        userInfos.clear();
        lastKeyFrameRequestTime = 0L;
        remoteUsers.clear();
        lastActiveTime = 0L;
        audioMode2.set(-1);
        // Accepted values: userId above 0, at least one TURN group, a non-zero channel, userType
        // 0, 1, 2, 3, 101 or 201, a non-null encryptToken and encrypt_type 0, 1 or 2; anything
        // else throws IllegalArgumentException.
        if (config.userId <= 0) {
            throw new IllegalArgumentException("RtcConfig invalid [id]");
        }
        if (config.turn == null || config.turn.size() == 0) {
            throw new IllegalArgumentException("RtcConfig invalid [turn]");
        }
        if (config.channel == 0) {
            throw new IllegalArgumentException("RtcConfig invalid [channel]");
        }
        if (config.userType != 201
                && config.userType != 101
                && config.userType != 1
                && config.userType != 0
                && config.userType != 2
                && config.userType != 3) {
            throw new IllegalArgumentException("RtcConfig invalid [userType]");
        }
        if (config.encryptToken == null) {
            throw new IllegalArgumentException("RtcConfig invalid [encryptToken]");
        }
        if (config.encrypt_type != 1 && config.encrypt_type != 2 && config.encrypt_type != 0) {
            throw new IllegalArgumentException("RtcConfig invalid [encrypt_type]");
        }

        Trace.info("Config", "appkey source:" + config.appKeyChannel + ", userId:" + config.userId + ", userType:" + config.userType + ", remote_user_type:" + config.peerUserType);

        Trace.info("Config", "channel:" + config.channel);
        Trace.info("Config", "p2p:" + config.p2p + ", dTunnel:" + config.dTunnel);
        Trace.info("Config", "gpl:" + config.gpl + ", gray:" + config.grayReleased + ", music qos:" + config.musicQosMode + ", video init bitrate mode:" + config.videoInitBitrateMode);

        // Kept for buildNetConfig, which reads the user, TURN, proxy and encryption settings from
        // it.
        this.config = config;
        audioDevice.setProximityEnabled(audioCallProximity);

        VideoEngine engine = this.videoEngine;
        long userId = config.userId;
        Trace.info("VideoEngine", "set local channel :" + userId);
        // The local channel id is the user id and is applied only when the video engine is ready.
        if (engine.isReady()) {
            engine.localChannel = userId;
            engine.core.setLocalChannel(userId);
        }

        this.videoEngine.setVideoAutoRotate(videoRotateInRendering);

        audioParameter = CodecUtil.getCodecType(audioEnabled);

        maxPort = 5;

        // Example: device level 3 and CPU level 4, with mapLevel giving 2, end with audioSessionId
        // = max(4, 2) = 4 and pendingCount = 2.
        pendingCount = CodecSelector.getLevelForDevice(EngineConstants.context, audioEnabled);
        audioSessionId = CodecSelector.getLevelForCpu(audioEnabled);
        int videoLevel = CodecSelector.mapLevel(videoQuality, pendingCount);
        audioSessionId = Math.max(audioSessionId, videoLevel);
        pendingCount = videoLevel;

        EngineConstants.gplEnabled = config.gpl;

        mode = config.videoInitBitrateMode;
        debugEnabled = config.musicQosMode == 0;

        EngineConstants.userId = config.userId;

        StatisticsMonitor statsMonitor = statisticsMonitor;
        // Registers the RTP sampler and collector under the monitor's lock and stamps the session
        // start time before connecting.
        synchronized (statsMonitor.lock) {
            StatisticsMonitor.SamplerQueue samplers = statsMonitor.samplers;
            RtpCollector collector = statsMonitor.rtpCollector;
            samplers.add(collector.new Sampler());
            statsMonitor.collectors.add(statsMonitor.rtpCollector);
            statsMonitor.session.startTime = SystemClock.elapsedRealtime();
        }

        // Must run after the level fields and this.config are set above, since buildNetConfig
        // reads all of them.
        net_config netConfig = buildNetConfig();

        // After leaveChannel joinPending is false, so isJoinPending is true and a connect is made;
        // only when both flags are true is the connect skipped and the earlier joinPending value
        // kept.
        if (isJoinPending()) {
            joinPending.set(netEngine.connect(netConfig));
        }

        int net_type = toNetworkType(NetworkUtils.getNetworkType(EngineConstants.context));
        // Applied after connect with the current network type and the role, profile, quality, mode
        // and debug fields set above.
        netEngine.configure(clientRole, audioStrategy, net_type, channelProfile, audioHighQuality, mode, debugEnabled);

        applyVideoMaxBitrate();

        // Success depends only on the connect result; on failure the engine goes straight back to
        // stopped (1) and -5 is returned.
        boolean success = joinPending.get();
        if (success) {
            engineState.set(3);
        } else {
            engineState.set(1);
        }

        if (success) {
            StatisticsMonitor sessionMonitor = statisticsMonitor;
            synchronized (sessionMonitor.lock) {
                // The monitor thread and its stats task are created only once; a later join reuses
                // the task that is still present and posts nothing new.
                if (sessionMonitor.sessionStatsTask == null) {
                    HandlerThread thread = new HandlerThread("nrtc_monitor");
                    thread.start();
                    sessionMonitor.handler = new Handler(thread.getLooper());
                    sessionMonitor.sessionStatsTask = sessionMonitor.new SessionStatsTask();
                    sessionMonitor.handler.postDelayed(sessionMonitor.sessionStatsTask, 2000L);
                    Trace.info("StatisticsMonitor", "start session stats");
                }
            }
            Trace.info("StatisticsMonitor", "Statistics monitor started");
            audioSession.start();
            // Quality thresholds and weights are refreshed for the current network type before the
            // monitor starts listening for network changes.
            NetworkQualityMonitor quality = NetworkQualityMonitor.getInstance();
            quality.networkType = NetworkUtils.getNetworkType(EngineConstants.context);
            quality.thresholds.update(quality.networkType);
            quality.weights.update(quality.networkType);
            NetworkMonitor.getInstance().addListener(quality);
            NetworkQualityMonitor.getInstance().register(this, true);
            NetworkMonitor monitor = NetworkMonitor.getInstance();
            Trace.info("NetworkMonitor", "start network monitoring");
            monitor.setEnabled(true);
            // Exactly one feature is recorded: bypass with 0 when there is no layout or layout
            // mode + 1, else meeting when audioEnabled, else P2P.
            if (isBypassRtmpEnabled()) {
                FeaturesTracker.markFeatureValue(FeaturesTracker.BYPASS, liveCompositingLayout == null ? 0 : liveCompositingLayout.mode + 1);
            } else if (audioEnabled) {
                FeaturesTracker.markFeature(FeaturesTracker.MEETING);
            } else {
                FeaturesTracker.markFeature(FeaturesTracker.P2P);
            }
        }
        Trace.info(TAG, "joinChannel (" + (success ? "ok" : "failed") + ")");

        return success ? 0 : -5;
    }

    @Override
    public final synchronized int leaveChannel() {
        Trace.info(TAG, "leaveChannel");

        // These flags are cleared before the state check, so even a leave that is refused resets
        // them and the next join connects again.
        joinPending.set(false);
        disconnectNotified.set(false);

        activeCount.set(0);

        // Only a running engine (3) can leave; it moves to leaving (4), and any other state
        // returns -1 with nothing torn down.
        if (!engineState.compareAndSet(3, 4)) {
            Trace.error(TAG, "leaveChannel error (status not running)");
            return -1;
        }
        running.set(false);
        // Cancels the heartbeat so it cannot switch audio modes after the channel is gone.
        HandlerUtil.removeCallbacks(handler, heartbeatTask);

        statisticsMonitor.stop();

        audioDevice.stop();

        audioSession.stop();

        // Unregisters this engine, clears every quality listener, detaches the monitor from
        // network events and drops the shared instance field.
        NetworkQualityMonitor.getInstance().register(this, false);
        NetworkQualityMonitor quality = NetworkQualityMonitor.getInstance();
        synchronized (quality.listenerLock) {
            quality.listeners.clear();
        }
        NetworkMonitor.getInstance().removeListener(quality);
        NetworkQualityMonitor.instance = null;

        NetworkMonitor network = NetworkMonitor.getInstance();
        Trace.info("NetworkMonitor", "start network monitoring");
        network.setEnabled(false);

        // destroy video
        stopVideoSend();
        // Video teardown stops sending first, then rendering, receiving and the channels
        // themselves; voice below follows the same order.
        stopVideoRendering(-1L);
        stopVideoReceive2(-1L);
        deleteVideoChannel(-1L);

        // destroy voice
        stopVoiceSend();
        stopVoicePlayout(-1L);
        stopVoiceReceiving(-1L);
        deleteVoiceChannel(-1L);

        recorder.stop();

        // Reception statistics are reported to the network engine before the state returns to
        // stopped.
        VoiceRxStatistics stats = statisticsMonitor.getBestStats();
        netEngine.reportStats(stats.freezeSessionRate, stats.gapPacketCount, stats.outOfDatePacketCount);

        engineState.set(1);
        Trace.info(TAG, "leaveChannel done");

        return 0;
    }

    /**
     * 切换到音乐模式
     */
    private synchronized void switchToMusicMode() {
        Trace.info(TAG, "switch audio to music mode");
        if (engineState.get() != 3) {
            return;
        }
        if (audioMode2.get() == 2) {
            return;
        }
        setParameter("key_audio_effect_acoustic_echo_canceler", savedEchoCancelerMode);
        setParameter("key_audio_effect_noise_suppressor", savedNoiseSuppressorMode);
        setParameter("key_audio_effect_automatic_gain_control", savedAutoGainControlMode);
        voiceEngine.init(audioHighQuality);
        voiceEngine.setAudioMode(2);
        audioMode2.set(2);
        Trace.info(TAG, "switch audio to music mode done ");
    }

    /**
     * 切换到语音通话模式
     */
    final synchronized void switchToVoipMode() {
        Trace.info(TAG, "switch audio to voip mode");
        if (engineState.get() != 3) {
            return;
        }
        if (audioMode2.get() == 1) {
            return;
        }
        savedEchoCancelerMode = getAecMode();
        savedNoiseSuppressorMode = getNsMode();
        savedAutoGainControlMode = getAgcMode();
        setParameter("key_audio_effect_acoustic_echo_canceler", "audio_effect_mode_platform_builtin_priority");
        setParameter("key_audio_effect_noise_suppressor", "audio_effect_mode_platform_builtin_priority");
        setParameter("key_audio_effect_automatic_gain_control", "audio_effect_mode_platform_builtin_priority");
        voiceEngine.init(audioHighQuality);
        voiceEngine.setAudioMode(1);
        audioMode2.set(1);
        Trace.info(TAG, "switch audio to voip mode done ");
    }

    /**
     * False only when a connect has succeeded and a connection has also been seen; any other
     * combination allows joinChannel to connect.
     */
    private boolean isJoinPending() {
        return !joinPending.get() || !disconnectNotified.get();
    }

    /**
     * Updates the connection flag only while running and only while isJoinPending holds.
     */
    private void updateMediaReady() {
        if (engineState.get() == 3 && isJoinPending()) {
            disconnectNotified.set(netEngine.isConnected());
        }
    }

    /**
     * Assembles the connection settings from the stored config, the levels chosen during join,
     * network-quality thresholds and device facts such as the SIM operator and screen size.
     */
    private net_config buildNetConfig() {
        net_config netConfig = new net_config();
        netConfig.checkproxy = 0;
        netConfig.client_type = config.userType;
        netConfig.peer_client_type = config.peerUserType;
        netConfig.app_key_source = config.appKeyChannel;
        StringBuilder sb = new StringBuilder();
        // Non-empty proxy entries are joined with commas; for example ["a", "", "b"] gives "a,b",
        // and an empty result leaves proxyip null.
        if (config.proxy != null) {
            for (String ip : config.proxy) {
                if (!StringUtils.isEmpty(ip)) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(ip);
                }
            }
        }
        String proxyIp = sb.toString();
        if (StringUtils.isEmpty(proxyIp)) {
            netConfig.proxyip = null;
        } else {
            netConfig.proxyip = proxyIp;
        }
        // A stored TURN override replaces config.turn with a single one-entry group, changing the
        // caller's config object as well.
        if (ConfigStore.contains(ConfigKeys.TURN_OVERRIDE)) {
            List<List<String>> list = new ArrayList<List<String>>();
            List<String> ips = new ArrayList<String>();
            ips.add((String) ConfigStore.get(ConfigKeys.TURN_OVERRIDE));
            list.add(ips);
            config.turn = list;
        }
        // Groups are joined with '#' and the entries inside each group with ','; [["a","b"],["c"]]
        // gives "a,b#c", and a group that only holds empty strings still adds its separator, as in
        // "a#".
        StringBuilder tb = new StringBuilder();
        for (List<String> ips : config.turn) {
            if (tb.length() > 0) {
                tb.append("#");
            }

            StringBuilder eb = new StringBuilder();
            for (String ip : ips) {
                if (!StringUtils.isEmpty(ip)) {
                    if (eb.length() > 0) {
                        eb.append(",");
                    }
                    eb.append(ip);
                }
            }

            tb.append(eb.toString());
        }
        netConfig.turnip = tb.toString();
        // Proxy checking is requested only when at least one non-empty proxy was given.
        if (!StringUtils.isEmpty(netConfig.proxyip)) {
            netConfig.checkproxy = 1;
        }
        netConfig.id = "" + config.userId;
        netConfig.channel = "" + config.channel;
        netConfig.checkp2p = config.p2p ? 1 : 0;
        netConfig.double_tunnel = config.dTunnel;
        // With a network proxy set, the address is sent as "host:port" together with the scheme
        // and credentials.
        if (config.networkProxy != null) {
            netConfig.use_net_proxy = true;
            netConfig.net_proxy_scheme = config.networkProxy.scheme;
            netConfig.net_proxy_username = config.networkProxy.userName;
            netConfig.net_proxy_password = config.networkProxy.userPassword;
            netConfig.net_proxy_address = config.networkProxy.host + ":" + config.networkProxy.port;
        }
        netConfig.checkpull = 0;
        netConfig.log_path = StringUtils.isEmpty(channelName) ? "" : channelName;
        netConfig.client_name = "nrtc_net";
        // The level is 7 only when the device passes both the audio and video compatibility
        // checks, otherwise 6.
        netConfig.log_level = (CompatUtil.isAudioCompatible(EngineConstants.context) && CompatUtil.isVideoCompatible(EngineConstants.context)) ? 7 : 6;
        netConfig.video_parameter = maxPort;
        netConfig.video_resolution = audioSessionId;
        netConfig.audio_parameter = audioParameter;
        netConfig.voip_mode = videoEnabled ? 2 : 1;
        netConfig.is_audience = isMultiModeHost();
        netConfig.encrypt_token = config.encryptToken;
        netConfig.encrypt_type = config.encrypt_type;
        netConfig.net_type = toNetworkType(NetworkUtils.getNetworkType(EngineConstants.context));
        netConfig.bandwidth_threshold = NetworkQualityMonitor.getInstance().thresholds.bandwidth;
        netConfig.packetloss_threshold = NetworkQualityMonitor.getInstance().thresholds.packetLoss;

        // Integer division by 1000 drops the remainder, so a maximum of 1500 becomes 1.
        netConfig.codec_rate_max_threshold = NetworkQualityMonitor.getInstance().getCodecRate().max / 1000;
        netConfig.codec_rate_min_threshold = NetworkQualityMonitor.getInstance().getCodecRate().min / 1000;
        netConfig.rate_down_weight = NetworkQualityMonitor.getInstance().weights.rateDown;
        netConfig.rate_up_weight = NetworkQualityMonitor.getInstance().weights.rateUp;
        netConfig.rtt_max_threshold = NetworkQualityMonitor.getInstance().thresholds.rttMax;
        netConfig.rtt_min_threshold = NetworkQualityMonitor.getInstance().thresholds.rttMin;

        // 255 stays when there is no SIM operator, the code does not start with 460, or the rest
        // is not numeric; for example "46011" gives 11.
        netConfig.isp_type = 255;
        TelephonyManager tm = (TelephonyManager) EngineConstants.context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm == null ? null : tm.getSimOperator();
        // only mainland China operators (MCC 460) are mapped to an ISP type
        if (StringUtils.isNotEmpty(networkOperator) && networkOperator.startsWith("460")) {
            String mnc = networkOperator.substring(3);
            if (StringUtils.isNumeric(mnc)) {
                netConfig.isp_type = Integer.parseInt(mnc);
            }
        }

        netConfig.os_type = osCategory;
        // Screen resolution is sent only from versionCode 1011 on, and stays -1 when no
        // WindowManager is available.
        if (versionCode() >= 1011) {
            WindowManager wm = (WindowManager) EngineConstants.context.getSystemService(Context.WINDOW_SERVICE);
            int screen_resolution = -1;
            if (wm != null) {
                Display defaultDisplay = wm.getDefaultDisplay();
                Point wh = new Point();
                // From API 17 getRealSize reports the full display including system decorations;
                // older devices use getSize.
                if (BuildVersion.atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    defaultDisplay.getRealSize(wh);
                } else {
                    defaultDisplay.getSize(wh);
                }
                int screenWidth = wh.x;
                int screenHeight = wh.y;
                Trace.info(TAG, "Display id " + defaultDisplay.getDisplayId() + ":" + screenWidth + "x" + screenHeight);
                screen_resolution = ScreenResolution.fromSize(screenWidth, screenHeight);
            }
            netConfig.screen_resolution = screen_resolution;
        }

        netConfig.support_audio_record = serverAudioRecord;
        netConfig.support_video_record = serverVideoRecord;
        netConfig.multi_user = audioEnabled;
        // A non-empty anchorToken marks this client as the bypass host and is also sent as the
        // RTMP URL.
        netConfig.bypass_is_host = !StringUtils.isEmpty(anchorToken);
        // RTMP bypass is offered only when audioEnabled and bypassRtmpSupported are both true, the
        // same rule as isBypassRtmpEnabled.
        netConfig.support_bypass_rtmp = audioEnabled && bypassRtmpSupported;
        netConfig.bypass_rtmp_url = anchorToken;
        // Without a compositing layout, participant_mode and layout_string keep whatever value the
        // new net_config starts with.
        if (liveCompositingLayout != null) {
            netConfig.participant_mode = liveCompositingLayout.mode;
            netConfig.layout_string = liveCompositingLayout.extraInfo;
        }
        netConfig.support_live_record = serverLiveRecord;
        netConfig.audio_high_quality = audioHighQuality;
        return netConfig;
    }

    private boolean isBypassRtmpEnabled() {
        return audioEnabled && bypassRtmpSupported;
    }
}
