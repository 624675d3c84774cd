/*
 * Builds and runs the engine: the constructor loads and version-checks the native libraries,
 * writes the application context and key into the shared EngineConstants statics, sets up tracing,
 * and creates the network, voice, video and recording engines. It also takes Wi-Fi and CPU wake
 * locks. Events from those engines come back to this one object through the listener interfaces it
 * implements. getParameters and setParameters are synchronized on the instance and expose
 * configuration as string-keyed values. Access is gated by a privilege level taken from the host
 * app and by whether engineState is 3. Static helpers turn CodecUtil flags into audio effect mode
 * strings.
 */
package com.netease.nrtc.engine.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import com.netease.nrtc.base.BuildVersion;
import com.netease.nrtc.base.LibraryLoader;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.annotation.Privilege;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.rec.impl.RecEngine;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.utility.CompatUtil;
import com.netease.nrtc.utility.NativeVersion;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.video.codec.HwCodecSupport;
import com.netease.nrtc.video.codec.HwEncoderSupport;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoCaptureFormat;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.codec.CodecUtil;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object is both the public engine and the listener for every sub-engine it creates. Each
 * construction overwrites process-wide statics in EngineConstants and CodecSelector, so a second
 * instance replaces the values the first one set.
 */
public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener, EngineCallback,
        NetEngine.NetEventListener, RecordEngine.RecordEventListener,
        RecordEngine.RecordCallback, NetworkQualityMonitor.QualityListener, NetworkChangeListener,
        ReceiverObserver, VoiceCallback, AudioDeviceManager.AudioDeviceListener {
    /**
     * Stays null until setWakeLocksHeld(true) runs with the wake lock permission, and is set back
     * to null after a release.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Created lazily once and reused across enables, then cleared after release so the next enable
     * creates a new one.
     */
    private PowerManager.WakeLock wakeLock;
    private int savedValue;
    private int savedExtra;
    private final String appKey;
    /**
     * Holds the log directory passed to the constructor; the trace file nrtc_engine.log is written
     * inside it.
     */
    private String channelName;
    private AudioSession audioSession = null;
    /**
     * Bound to the main looper in the constructor and also handed to the network monitor created
     * there.
     */
    private Handler handler;
    /**
     * Never null after construction, because the constructor rejects a null handler.
     */
    private IRtcEventHandler eventHandler;

    // engine state
    AtomicInteger engineState = new AtomicInteger(1);
    /**
     * Reset to false again in the constructor, before any sub-engine is created.
     */
    private AtomicBoolean stateFlag = new AtomicBoolean(false);
    /**
     * Copied into EngineConstants.channelProfile once, in the constructor; later writes to this
     * field do not reach that copy here.
     */
    volatile int channelProfile = 0;
    int clientRole = 2;
    final Object lock = new Object();

    private AudioDeviceManager audioDevice;
    /**
     * Fully qualified because a different NetworkMonitor, in the utility.network package, is also
     * used by the constructor as a singleton.
     */
    private com.netease.nrtc.utility.NetworkMonitor networkMonitor;

    /**
     * The configuration fields below are reset to fixed defaults in the constructor and read back
     * by getParameters. Examples are a frame rate of 15, a mixing volume of 0.2F and a max bitrate
     * of -1.
     */
    private boolean serverAudioRecord;
    private boolean serverVideoRecord;
    private boolean audioCallProximity;
    private boolean videoRotateInRendering;
    private boolean videoDefaultFrontCamera;
    private int videoQuality;
    private int multiModeUserRole;
    private boolean multiMode;
    private boolean videoFpsReported;
    private int deviceDefaultRotation;
    private int deviceRotationFixedOffset;
    private boolean liveMode;
    private String liveUrl;
    private int videoFrameRate;
    private RtcLiveCompositingLayout liveCompositingLayout;
    private int osCategory;
    private float audioMixingStreamVolume;
    boolean audioHighQuality;
    private boolean videoMuteLocalStream;
    private boolean audioMuteLocalStream;
    private boolean audioDtxEnabled;
    private boolean serverLiveRecord;
    private int videoCaptureOrientation;
    private int videoFixedCropRatio;
    private int videoMaxBitrate;
    private int defaultMode;

    NetEngine netEngine;
    private VoiceEngineWrapper voiceEngine;
    private VideoEngine videoEngine;
    /**
     * Keyed by remote uid; a ConcurrentHashMap, so it can be read and updated without holding the
     * instance monitor.
     */
    private Map<Long, RemoteUserInfo> remoteUsers;
    private RecordEngine recorder;

    /**
     * Final and assigned last in the constructor, after every sub-engine exists.
     */
    private final StatisticsMonitor statsMonitor;

    /**
     * Runnable wrapper that captures an event handler at creation time; subclasses supply the
     * callback to invoke.
     */
    abstract static class EventTask implements Runnable {
        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler eventHandler) {
            handler = eventHandler;
        }

        @Override
        public void run() {
            // A task built with a null handler runs as a no-op instead of throwing.
            if (handler != null) {
                dispatch(handler);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }

    /**
     * Both libraries must load before any native call; the version check then compares
     * versionCode() with NativeVersion.buildVersionCode().
     */
    private static void initNativeLibs() {
        // Load native library.
        LibraryLoader.loadLibrary("nrtc_network");
        LibraryLoader.loadLibrary("nrtc_engine");
        // A mismatch throws Error rather than an exception, so ordinary catch (Exception) blocks
        // in callers will not swallow it.
        if (versionCode() != NativeVersion.buildVersionCode()) {
            throw new Error("native lib version wrong!!!");
        }
        Log.d("RtcEngineImpl", "check nrtc_engine.so ok");
    }

    /**
     * The order matters: arguments are checked, native libraries are loaded, shared statics and
     * tracing are set up, and only then are the sub-engines built. If the net engine or voice
     * engine fails, a RuntimeException is thrown. The libraries and statics set before that point
     * stay in place.
     */
    public RtcEngineImpl(Context context, String appKey, IRtcEventHandler eventHandler, String logPath) {
        // Any device below API level 16 is rejected before anything else runs.
        if (!BuildVersion.isAtLeast(16)) {
            throw new RuntimeException("Require sdk level 16 or higher!");
        }
        // Context, event handler, log directory and app key are all required; a null or empty one
        // fails here, before the libraries load.
        Preconditions.checkArgument(context != null, "Context is null!");
        Preconditions.checkArgument(eventHandler != null, "Handler is null!");
        Preconditions.checkArgument(StringUtils.isNotEmpty(logPath), "Log dir is empty!");
        Preconditions.checkArgument(StringUtils.isNotEmpty(appKey), "App key is empty!");
        initNativeLibs();
        // The application context, not the caller's, is stored, so the static does not keep an
        // Activity alive.
        EngineConstants.context = context.getApplicationContext();
        EngineConstants.appKey = appKey;
        EngineConstants.gplEnabled = false;
        // elapsedRealtime is used, so the start time keeps counting through deep sleep and is not
        // affected by wall-clock changes.
        EngineConstants.startTime = SystemClock.elapsedRealtime();
        EngineConstants.channelProfile = channelProfile;
        // Events and network callbacks are routed through the main thread's looper regardless of
        // the thread that constructs the engine.
        handler = new Handler(Looper.getMainLooper());
        this.eventHandler = eventHandler;
        this.channelName = logPath;
        this.appKey = appKey;
        // trace init
        {
            Trace.initialize();
            // The more verbose filter value 1 is chosen only when the app is both debuggable and
            // privileged; every other app gets 3.
            Trace.setTraceFilter((CompatUtil.isDebuggable(EngineConstants.context) && CompatUtil.isPrivileged(EngineConstants.context)) ? 1 : 3);
            if (!StringUtils.isEmpty(channelName)) {
                File path = new File(channelName);
                // The log directory is created on demand, so a path that does not exist yet still
                // gets a trace file.
                if (!path.exists()) {
                    path.mkdirs();
                }
                Trace.setTraceFile(new File(channelName, "nrtc_engine.log").getAbsolutePath(), false);
            }
        }
        {
            // Runs after tracing is ready and before the power check below, which reads CompatUtil
            // state.
            CompatUtil.init(EngineConstants.context);
        }
        // battery optimization whitelist check
        {
            Context ctx = EngineConstants.context;
            Preconditions.checkNotNull(ctx);
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // isIgnoringBatteryOptimizations only exists from API 23 (M), so older devices skip
            // the check. A missing PowerManager also skips it.
            if (BuildVersion.isAtLeast(Build.VERSION_CODES.M)
                    && pm != null) {
                if (!pm.isIgnoringBatteryOptimizations(ctx.getPackageName())) {
                    // Only a warning is logged; the engine still starts when the app is not on the
                    // whitelist.
                    Trace.warn("NRTC", "app is not on the device's power whitelist, please refer to https://goo.gl/FE5SeB");
                } else {
                    Trace.info("NRTC", "app is on the device's power whitelist");
                }
            }
        }
        // dump all information
        {
            Trace.info("NRTC", "SDK: {ver:" + versionName() + "." + versionCode()
                    + ", rev:" + buildRevision() + ", branch:" + buildBranch() + ", date:" + buildDate()
                    + ", server:" + serverEnv() + ", host:" + buildHost() + ", type:" + buildType() + "}");
            Trace.info("NRTC", "Submodules: {network:fc4a74722, nmc-research:a044156c8, third_party:a61d37045}");
            // Any failure while reading package or device details is caught and logged as an
            // unknown host, so it never stops construction.
            try {
                PackageInfo packageInfo = EngineConstants.context.getPackageManager().getPackageInfo(EngineConstants.context.getPackageName(), 0);
                String packageName = packageInfo.packageName;
                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                int targetSdkVer = packageInfo.applicationInfo.targetSdkVersion;
                String[] abis;
                // Build.SUPPORTED_ABIS exists only from API 21; older devices report the single
                // Build.CPU_ABI in a one-element array.
                if (BuildVersion.isAtLeast(21)) {
                    abis = Build.SUPPORTED_ABIS;
                } else {
                    abis = new String[]{Build.CPU_ABI};
                }
                StringBuilder deviceAbis = new StringBuilder();
                deviceAbis.append("SUPPORTED_ABIS:");
                if (abis != null) {
                    deviceAbis.append(Arrays.toString(abis));
                }
                String appInfo = "App: {packageName:[" + packageName + "], version:" + versionName + ", build:" + versionCode + ", targetSdkVer:" + targetSdkVer
                        + ", debuggable:" + CompatUtil.isDebuggable(EngineConstants.context);
                Context appContext = EngineConstants.context;
                Preconditions.checkNotNull(appContext);
                // The large-heap flag is read straight from the application's flags bitmask and
                // added to the same log line as the app details.
                Trace.info("NRTC", appInfo
                        + ", largeheap:" + ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) + "}");
                Trace.info("NRTC", "Device: {MANUFACTURER:" + Build.MANUFACTURER + ", MODEL:" + Build.MODEL + ", BOARD:" + Build.BOARD + ", VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ", " + deviceAbis.toString() + ", DISPLAY:" + Build.DISPLAY + "}");
            } catch (Exception e) {
                Trace.error("NRTC", "Host: {Unknown}");
            }
        }
        // init configs
        {
            // These defaults are applied on every construction, so settings from a previous engine
            // instance never carry over.
            serverAudioRecord = false;
            serverVideoRecord = false;
            audioCallProximity = true;
            videoRotateInRendering = true;
            videoDefaultFrontCamera = true;
            videoQuality = 0;
            multiModeUserRole = 1;
            multiMode = false;
            videoFpsReported = false;
            deviceDefaultRotation = 0;
            deviceRotationFixedOffset = 0;
            liveMode = false;
            liveUrl = null;
            videoFrameRate = 15;
            liveCompositingLayout = null;
            osCategory = 1;
            audioMixingStreamVolume = 0.2F;
            audioHighQuality = false;
            videoMuteLocalStream = false;
            audioMuteLocalStream = false;
            audioDtxEnabled = true;
            serverLiveRecord = false;
            videoCaptureOrientation = 0;
            videoFixedCropRatio = 0;
            videoMaxBitrate = -1;
            defaultMode = 11;
        }
        stateFlag.set(false);
        remoteUsers = new ConcurrentHashMap<>();
        // Replacing the static AtomicBooleans, rather than setting them, drops any forced-software
        // choice left by an earlier instance.
        CodecSelector.forceSoftwareDecoder = new AtomicBoolean(false);
        CodecSelector.forceSoftwareEncoder = new AtomicBoolean(false);
        // Hardware codec support is probed before the video engine is created, since the parameter
        // getters ask these classes.
        HwCodecSupport.init();
        HwEncoderSupport.init();

        // Each engine receives this object as its listener or callback, so their events come back
        // to the interfaces this class implements.
        netEngine = new NetEngine(this);
        voiceEngine = new VoiceEngineWrapper(EngineConstants.context, this, this);
        videoEngine = new VideoEngine(EngineConstants.context, this, this);
        recorder = new RecEngine();

        // A failed net engine init aborts construction with RuntimeException; the voice engine is
        // then never acquired.
        if (!Preconditions.verify(netEngine.init(), "RtcEngineImpl", "net#init")) {
            throw new RuntimeException("net engine init error");
        }
        // acquire(true) creates the native voice engine; if that fails, construction stops here.
        if (!Preconditions.verify(voiceEngine.nativeEngine.acquire(true), "RtcEngineImpl", "voe#create")) {
            throw new RuntimeException("voe create error");
        }
        // Marks the video engine initialized without any native create call and records a passed
        // verify for the trace.
        if (videoEngine != null) {
            Trace.info("VideoEngine", "create");
            videoEngine.initialized.set(true);
            Preconditions.verify(true, "RtcEngineImpl", "vie#create");
        }

        audioSession = new AudioSession(this);
        // Registers this instance with the process-wide singleton, which keeps a reference to it
        // from now on.
        com.netease.nrtc.utility.network.NetworkMonitor.getInstance().addListener(this);
        // Wake locks are taken as soon as the engine exists; calling setWakeLocksHeld(false)
        // releases both.
        setWakeLocksHeld(true);

        audioDevice = AudioDeviceManager.create(EngineConstants.context);
        // The anonymous subclass forwards each network type change to onNetworkTypeChanged,
        // passing this engine.
        networkMonitor = new com.netease.nrtc.utility.NetworkMonitor(context, handler) {
            @Override
            public final void onNetworkChanged(int networkType) {
                onNetworkTypeChanged(RtcEngineImpl.this, networkType);
            }
        };
        statsMonitor = new StatisticsMonitor(appKey, statsListener);
        ConfigStore.init(EngineConstants.context, "https://config.example/cc/nrtc/v2");
    }

    /**
     * Acquires or releases a high-performance Wi-Fi lock and a partial CPU wake lock together.
     * Without the wake lock permission it does nothing and logs nothing.
     */
    private void setWakeLocksHeld(boolean enable) {
        if (PermissionUtil.hasWakeLockPermission(EngineConstants.context)) {
            Trace.info("RtcEngineImpl", (enable ? "acquire" : "release") + " high performance wifi lock");
            if (enable) {
                WifiManager wm = (WifiManager) EngineConstants.context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    // A new lock object is created on every enable call; the check below then
                    // looks at that fresh object.
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.netease.nrtc.wifilock");
                    // Non-reference-counted, so one release() frees the lock however many times
                    // acquire() ran.
                    wifiLock.setReferenceCounted(false);
                    if (!wifiLock.isHeld()) {
                        WifiInfo info = wm.getConnectionInfo();
                        if (info != null) {
                            // The lock is taken only while the supplicant state maps to
                            // OBTAINING_IPADDR or CONNECTED. On a device with Wi-Fi off or still
                            // scanning, no Wi-Fi lock is held.
                            NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                            if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR
                                    || state == NetworkInfo.DetailedState.CONNECTED) {
                                wifiLock.acquire();
                            }
                        }
                    }
                }
            } else {
                // Release only touches a lock that is held; a lock that was never acquired stays
                // referenced.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                    wifiLock = null;
                }
            }

            Trace.info("RtcEngineImpl", (enable ? "acquire" : "release") + " partial wake lock");
            if (enable) {
                PowerManager pm = (PowerManager) EngineConstants.context.getSystemService(Context.POWER_SERVICE);
                // The wake lock is created only once; repeated enables reuse it, and the isHeld
                // check skips a second acquire.
                if (wakeLock == null && pm != null) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.netease.nrtc..wakelock");
                    wakeLock.setReferenceCounted(false);
                }
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        }
    }

    /**
     * True only when multi mode is on and the role is 1. With the constructor defaults (role 1,
     * multiMode false), it returns false.
     */
    private boolean isMultiModeHost() {
        return multiMode
                && multiModeUserRole == 1;
    }

    @Override
    public final synchronized RtcParameters getParameters(RtcParameters params) {
        RtcParameters result = new RtcParameters();
        List<String> keys = new ArrayList<>();
        // Privileged host apps can read PROTECTED keys as well; all others are limited to PUBLIC
        // ones.
        Privilege privilege = CompatUtil.isPrivileged(EngineConstants.context) ? Privilege.PROTECTED : Privilege.PUBLIC;
        // A null argument means every key readable at this privilege level.
        if (null == params) {
            keys.addAll(RtcParameters.getReadableKeys(privilege));
        } else {
            keys.addAll(RtcParameters.getReadableKeys(params.keys(), privilege));
        }
        for (String key : keys) {
            Object value = null;
            switch (key) {
                case "key_video_encoder_mode": {
                    // In state 3 the answer comes from the live sender's encoder. Otherwise it
                    // comes from device support, the force flag and auto-mode availability.
                    if (engineState.get() == 3) {
                        Trace.info("VideoEngine", "is using hw encoder?");
                        // If the video engine is not initialized, the answer is software even in
                        // state 3.
                        value = videoEngine.isInitialized() && videoEngine.sender.isUsingHwEncoder() ?
                                "media_codec_hardware" :
                                "media_codec_software";
                    } else {
                        if (!HwEncoderSupport.isSupported()) {
                            value = "media_codec_software";
                        } else {
                            value = CodecSelector.forceSoftwareEncoder.get() ?
                                    "media_codec_hardware" :
                                    HwEncoderSupport.isAutoModeAvailable() ?
                                            "media_codec_auto" :
                                            "media_codec_software";
                        }
                    }
                }
                break;

                case "key_video_decoder_mode": {
                    // A live decoder is asked only in state 3 outside multi mode, for the uid
                    // returned by findRemoteUserId().
                    if (engineState.get() == 3 && !multiMode) {
                        long uid = findRemoteUserId();
                        Trace.info("VideoEngine", "is using hw decoder:" + uid);
                        value = videoEngine.isInitialized() && videoEngine.receiver.isUsingHwDecoder(uid) ?
                                "media_codec_hardware" :
                                "media_codec_software";
                    } else {
                        if (!HwCodecSupport.isSupported()) {
                            value = "media_codec_software";
                        } else {
                            value = CodecSelector.forceSoftwareDecoder.get() ?
                                    "media_codec_hardware" :
                                    HwCodecSupport.isAutoModeAvailable() ?
                                            "media_codec_auto" :
                                            "media_codec_software";
                        }
                    }
                }
                break;

                case "key_video_supported_hw_encoder": {
                    // Reports device capability only, whatever mode is configured or in use.
                    value = HwEncoderSupport.isSupported();
                }
                break;

                case "key_video_supported_hw_decoder": {
                    value = HwCodecSupport.isSupported();
                }
                break;

                // The three audio effect keys are computed by the static helpers at the end of
                // this class from current CodecUtil flags.
                case "key_audio_effect_acoustic_echo_canceler":
                    value = getAecMode();
                    break;

                case "key_audio_effect_noise_suppressor":
                    value = getNsMode();
                    break;

                case "key_audio_effect_automatic_gain_control":
                    value = getAgcMode();
                    break;

                case "key_audio_howling_suppress": {
                    value = CodecUtil.isMicAgcEnabled();
                }
                break;

                case "key_server_audio_record": {
                    value = serverAudioRecord;
                }
                break;

                case "key_server_video_record": {
                    value = serverVideoRecord;
                }
                break;

                case "key_audio_call_proximity": {
                    value = audioCallProximity;
                }
                break;

                case "key_video_quality": {
                    // While capturing, the level is derived from the real capture width and
                    // height. For example, the actual camera format is used even if a different
                    // videoQuality was set; otherwise the stored videoQuality is returned.
                    VideoCaptureFormat format = videoEngine.getRealCapability();
                    value = videoEngine.isCapturing() ? CodecSelector.getLevelForResolution(format.width, format.height) : videoQuality;
                }
                break;

                case "key_video_rotate_in_rending": {
                    value = videoRotateInRendering;
                }
                break;

                case "key_video_default_front_camera": {
                    value = videoDefaultFrontCamera;
                }
                break;

                case "key_audio_mute_local_stream": {
                    value = audioMuteLocalStream;
                }
                break;

                case "key_video_mute_local_stream": {
                    value = videoMuteLocalStream;
                }
                break;

                case "key_session_multi_mode_user_role": {
                    value = multiModeUserRole;
                }
                break;

                case "key_session_multi_mode": {
                    value = multiMode;
                }
                break;

                case "key_video_fps_reported": {
                    value = videoFpsReported;
                }
                break;

                case "key_device_default_rotation": {
                    value = deviceDefaultRotation;
                }
                break;

                case "key_device_rotation_fixed_offset": {
                    value = deviceRotationFixedOffset;
                }
                break;

                case "key_video_max_bitrate": {
                    value = videoMaxBitrate;
                }
                break;

                case "key_session_live_mode": {
                    // Reported through isBypassRtmpEnabled(), not from the liveMode field.
                    value = isBypassRtmpEnabled();
                }
                break;

                case "key_session_live_url": {
                    value = liveUrl;
                }
                break;

                case "key_video_frame_rate": {
                    // While capturing, this is the camera's real frame rate; otherwise it is the
                    // configured value, 15 by default.
                    VideoCaptureFormat format = videoEngine.getRealCapability();
                    value = videoEngine.isCapturing() ? format.frameRate : videoFrameRate;
                }
                break;

                case "key_video_frame_filter": {
                    Trace.info("VideoEngine", "frame filter?");
                    value = videoEngine.isInitialized() && videoEngine.sender.isFrameFilterEnabled();
                }
                break;

                case "key_video_frame_filter_format": {
                    // 13 is returned whenever the video engine is not initialized.
                    int format = 13;
                    Trace.info("VideoEngine", "frame filter format?");
                    if (videoEngine.isInitialized()) {
                        format = videoEngine.sender.getFrameFilterFormat();
                    }
                    value = format;
                }
                break;

                case "key_audio_frame_filter": {
                    value = voiceEngine.frameFilterEnabled.get();
                }
                break;

                case "key_audio_report_speaker": {
                    boolean status = false;
                    // acquire(false) attaches to the existing native voice engine without creating
                    // one; status stays false if that fails.
                    if (voiceEngine.nativeEngine.acquire(false)) {
                        status = voiceEngine.nativeEngine.isReportSpeakerEnabled(voiceEngine.nativeEngine.nativeHandle);
                    }
                    voiceEngine.nativeEngine.release();
                    value = status;
                }
                break;

                // Null until set, so by default this key is removed from the result rather than
                // reported.
                case "key_session_live_compositing_layout": {
                    value = liveCompositingLayout;
                }
                break;

                case "key_os_category": {
                    value = osCategory;
                }
                break;

                case "key_audio_mixing_stream_volume": {
                    value = audioMixingStreamVolume;
                }
                break;

                case "key_audio_high_quality": {
                    value = audioHighQuality;
                }
                break;

                case "key_audio_dtx_enable": {
                    value = audioDtxEnabled;
                }
                break;

                case "key_server_live_record": {
                    value = serverLiveRecord;
                }
                break;

                case "key_video_capture_orientation": {
                    value = videoCaptureOrientation;
                }
                break;

                case "key_video_fixed_crop_ratio": {
                    value = videoFixedCropRatio;
                }
                break;

                case "key_video_local_preview_mirror": {
                    Trace.info("VideoEngine", "is front camera preview mirror?");
                    value = videoEngine.isInitialized() && videoEngine.sender.isPreviewMirrorEnabled();
                }
                break;

                case "key_video_transport_mirror": {
                    Trace.info("VideoEngine", "is front camera transport mirror?");
                    value = videoEngine.isInitialized() && videoEngine.sender.isTransportMirrorEnabled();
                }
                break;

                case "key_audio_external_capture": {
                    value = voiceEngine.isExternalCapture();
                }
                break;

                case "key_sdk_enable_gpl": {
                    value = EngineConstants.gplEnabled;
                }
                break;

                default: {
                    // Keys that pass the readable-key filter but have no case here are logged and
                    // end up removed from the result.
                    Trace.error("RtcEngineImpl", "get parameter [" + key.toUpperCase() + "] unsupported!");
                }
                break;
            }
            // A null value, from an unsupported key or an unset field such as liveUrl, removes the
            // key instead of storing null.
            if (value != null) {
                try {
                    result.setObject(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result.removeParameters(key);
            }
        }
        return result;
    }

    @Override
    public final synchronized void setParameters(RtcParameters params) {
        Preconditions.checkArgument(params != null, "parameters is null");
        Set<String> keys = params.keys();
        // An empty parameter set returns immediately, with no privilege or state checks.
        if (0 == keys.size()) {
            return;
        }

        String[] realKeys = new String[keys.size()];
        Object[] realValues = new Object[keys.size()];
        int i = 0;
        Privilege privilege = CompatUtil.isPrivileged(EngineConstants.context) ? Privilege.PROTECTED : Privilege.PUBLIC;
        for (String key : keys) {
            // PUBLIC callers asking for a PROTECTED key get IllegalArgumentException naming the
            // key in upper case.
            if (!RtcParameters.checkPrivilege(key, privilege)) {
                throw new IllegalArgumentException("check parameter [" + key.toUpperCase() + "] privilege failed!");
            }
            if (!RtcParameters.writeSupported(key)) {
                throw new IllegalArgumentException("check parameter [" + key.toUpperCase() + "] access mode failed!");
            }
            // In state 3 only keys marked runtime-supported may be written; setting any other key
            // then throws.
            if ((engineState.get() == 3)
                    && !RtcParameters.runtimeSupported(key)) {
                throw new IllegalArgumentException("parameter [" + key.toUpperCase() + "] unsupported runtime!");
            }
            realKeys[i] = key;
            realValues[i] = params.getObject(key);
            i++;
        }
        // The second pass applies the values in the order collected, each through setParameter.
        for (i = 0; i < realKeys.length; i++) {
            setParameter(realKeys[i], realValues[i]);
        }
    }

    /**
     * Returns disable unless CodecUtil.isVadEnabled() is true. If it is, isAecEnabled() picks
     * sdk_builtin_priority when true and platform_builtin_priority when false.
     */
    private static String getAecMode() {
        String mode = "audio_effect_mode_disable";
        if (CodecUtil.isVadEnabled()) {
            mode = CodecUtil.isAecEnabled() ?
                    "audio_effect_mode_sdk_builtin_priority" :
                    "audio_effect_mode_platform_builtin_priority";
        }
        return mode;
    }

    /**
     * Returns disable unless CodecUtil.isHpfEnabled() is true. If it is, isAgcEnabled() picks
     * sdk_builtin_priority when true and platform_builtin_priority when false.
     */
    private static String getNsMode() {
        String mode = "audio_effect_mode_disable";
        if (CodecUtil.isHpfEnabled()) {
            mode = CodecUtil.isAgcEnabled() ?
                    "audio_effect_mode_sdk_builtin_priority" :
                    "audio_effect_mode_platform_builtin_priority";
        }
        return mode;
    }

    /**
     * Returns disable unless CodecUtil.isAnsEnabled() is true. If it is, isNsEnabled() picks
     * sdk_builtin_priority when true and platform_builtin_priority when false.
     */
    private static String getAgcMode() {
        String mode = "audio_effect_mode_disable";
        if (CodecUtil.isAnsEnabled()) {
            mode = CodecUtil.isNsEnabled() ?
                    "audio_effect_mode_sdk_builtin_priority" :
                    "audio_effect_mode_platform_builtin_priority";
        }
        return mode;
    }
}
