/*
 * Declares the RTC engine object, which holds the connection, audio, video and timing state that
 * its many listener callbacks read and update. Queued event tasks deliver events to an event
 * handler only when one was given. A heartbeat runnable compares the current time with the last
 * activity time. It calls switchToMusicMode after more than five seconds without activity, and
 * otherwise posts itself again on the shared handler.
 */
package com.netease.nrtc.engine.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import com.netease.nrtc.base.BuildVersion;
import com.netease.nrtc.base.Checks;
import com.netease.nrtc.base.HandlerUtils;
import com.netease.nrtc.base.LibraryLoader;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.Resolution;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.annotation.Privilege;
import com.netease.nrtc.base.callback.UidCallback;
import com.netease.nrtc.base.http.HttpRequest;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.compat.CompatKeys;
import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.compat.DeviceCompat;
import com.netease.nrtc.compat.ConfigKeys;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;
import com.netease.nrtc.engine.rawapi.RtcChannelProfile;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.NetRemoteStatInfo;
import com.netease.nrtc.net.NetSessionInfo;
import com.netease.nrtc.net.NetStatInfo;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.net.auth_result;
import com.netease.nrtc.net.net_config;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.rec.impl.RecEngine;
import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.IVideoCapturer;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.stats.FeaturesTracker;
import com.netease.nrtc.stats.StatisticsMonitor$2;
import com.netease.nrtc.stats.MonitorTask;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.stats.timing.ConnectTiming;
import com.netease.nrtc.stats2.PacketCounter;
import com.netease.nrtc.stats2.RtpCollector;
import com.netease.nrtc.stats2.SessionStatistic;
import com.netease.nrtc.utility.CompatUtil;
import com.netease.nrtc.utility.HandlerThreadHolder;
import com.netease.nrtc.utility.NativeVersion;
import com.netease.nrtc.utility.network.NetworkMonitor;
import com.netease.nrtc.utility.ReceiverUtils;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.utility.network.NetworkUtils;
import com.netease.nrtc.utility.quality.BitrateConfig;
import com.netease.nrtc.video.ReceiverManager;
import com.netease.nrtc.video.codec.HwCodecSupport;
import com.netease.nrtc.video.codec.HwEncoderSupport;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.ScreenResolution;
import com.netease.nrtc.video.engine.VideoCaptureFactory;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.receiver.VideoReceiver;
import com.netease.nrtc.video.receiver.BaseVideoReceiver;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.voice.AudioConfigStats;
import com.netease.nrtc.voice.AudioHandlerStats;
import com.netease.nrtc.voice.AudioJitterStats;
import com.netease.nrtc.voice.AudioReceiverStats;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.codec.CodecUtil;
import com.netease.nrtc.voice.device.AudioCapturer;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import com.netease.nrtc.voice.device.manager.AudioParams;
import com.netease.nrtc.voice.device.manager.BluetoothManager;
import com.netease.nrtc.voice.device.manager.CallProximityManager;
import com.netease.nrtc.voice.effect.AudioEffectConfig;
import com.netease.nrtc.voice.audiocodec.AudioCodec;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;

/**
 * One instance is the listener for audio session, network, recording, quality, network-change,
 * receiver, voice and audio-device events, through the interfaces it implements.
 */
public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener, com.netease.nrtc.engine.config.EngineConfig,
    NetEngine.NetEventListener, RecordEngine.RecordEventListener, RecordEngine.RecordCallback,
    NetworkQualityMonitor.QualityListener, NetworkChangeListener, ReceiverObserver,
    VoiceCallback, AudioDeviceManager.AudioDeviceListener {
    /**
     * The heartbeat reposts itself onto this handler, so it has to be assigned before the
     * heartbeat first runs.
     */
    private Handler handler;

    /**
     * Lets an event run later as a Runnable. run skips dispatch when no handler was given, so
     * subclasses never receive null in dispatch.
     */
    abstract static class EventTask implements Runnable {
        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (this.handler != null) {
                dispatch(handler);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }

    private static volatile int instanceCount = 0;

    private String savedEchoCancelerMode;
    private String savedNoiseSuppressorMode;
    private String savedAutoGainControlMode;

    private int authCode;
    private int[] protocolVersions;
    private AudioSession audioSession = null;
    private RtcConfig config;
    private int audioMode;
    private long[] channelUids;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private int maxPort;
    private int pendingCount;
    private boolean joined;
    private int audioParameter;
    private int audioSessionId;
    /**
     * Atomic so that callbacks on different threads read and change it without the lock.
     */
    AtomicInteger engineState = new AtomicInteger(1);
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean joinPending = new AtomicBoolean(false);
    private AtomicBoolean disconnectNotified = new AtomicBoolean(false);

    private AtomicInteger activeCount = new AtomicInteger(0);
    private int displayRotation = -1;
    private boolean videoEnabled = false;
    private boolean hasVideo = false;
    volatile int channelProfile = 0;
    private volatile float frameRate;
    private volatile int fps;
    private volatile long bitrateKbps;
    private AtomicInteger audioMode2 = new AtomicInteger(-1);

    /**
     * Compared with SystemClock.elapsedRealtime, so it must hold milliseconds from that same
     * clock. While it is still 0, the first heartbeat check switches at once on any device that
     * has been up for more than five seconds.
     */
    private volatile long lastActiveTime = 0;
    int clientRole = 2;
    int audioStrategy = 1;

    int mode = 1;
    boolean debugEnabled = false;
    private int reconnectCount = 1;
    private int lastErrorCode = 0;
    private long lastVideoKeyRequestTime = 0L;

    boolean released = false;
    final Object lock = new Object();
    /**
     * LongSparseArray keys entries by primitive long, so lookups avoid boxing.
     */
    private LongSparseArray<user_info> userInfos = new LongSparseArray<>();
    private long lastKeyFrameRequestTime = 0;
    private long lastDropKeyFrameTime = 0;
    private int avgRtt = -1;
    // Switches once nothing has been active for 5 seconds, otherwise checks again later.
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // The comparison is strict. With lastActiveTime at 10000, a check at 15000 reposts,
            // and a check at 15001 switches.
            if (SystemClock.elapsedRealtime() - lastActiveTime > 5000L) {
                switchToMusicMode();
            } else {
                // Only this branch reposts, so the heartbeat stops once it has switched.
                HandlerUtils.HandlerUtil.postDelayed(handler, this, 5000L);
            }
        }
    };

    private AudioJitterStats jitterStats = new AudioJitterStats();
    private AudioReceiverStats receiverStats = new AudioReceiverStats();
    private AudioConfigStats configStats = new AudioConfigStats();
    private AudioHandlerStats handlerStats = new AudioHandlerStats();

    /*
     * Acts as the engine core: it holds the network, video, voice and recording engines together with
     * the session flags, and exposes them to a statistics monitor through the statsHost object. The
     * host reports readiness from the running flag and posts session or leave statistics to the event
     * handler on the handler thread. It fills each statistics sample by pulling counters from
     * netEngine, audio stats from the native voice engine, and capture and receive data from the video
     * engine. The audio stat objects are reusable fields that are reset before each native read. Both
     * loops over remoteUsers always skip the local config.userId.
     */

  private int maxVideoLayer;


  /**
   * Package-private; fillSessionStats reads it for the session info, stat info, per-uid remote
   * stats and sample period bounds.
   */
  NetEngine netEngine;
  private VideoEngine videoEngine;
  private VoiceEngineWrapper voiceEngine;
  private RecordEngine recorder;
  private NetworkMonitor networkMonitor;
  private IRtcEventHandler eventHandler;

  private String channelName;
  private boolean audioEnabled;
  /**
   * The live flag in a sample is true only when this and audioEnabled are both true.
   */
  private boolean bypassRtmpSupported = false;
  private final String appKey;
  /**
   * Written into each sample through setPushUrl.
   */
  private String anchorToken;

  private int videoQuality;
  private int videoFrameRate;
  private int videoMaxBitrate;
  /**
   * The keys are the uids sampled per peer and passed to rate listeners; the entry for the local
   * userId is skipped.
   */
  private Map<Long, RemoteUserInfo> remoteUsers;
  /**
   * Overwritten with the latest network rtt each time a session sample is filled.
   */
  private int rtt = 0;

  /**
   * The bridge the statistics monitor calls into; every method reads the enclosing engine's live
   * fields at call time.
   */
  private final StatisticsMonitor.Host statsHost = new StatisticsMonitor.Host() {
    @Override
    public final boolean isReady() {
      return running.get();
    }

    @Override
    public final void reportStats(final SessionStats stats, final boolean leave) {
      // The encoded bitrate is fed back to the network engine only for periodic reports; the final
      // report made on leave does not change the send bitrate.
      if(!leave){
        netEngine.setVideoBitrate((int) stats.txVideoEncodedBitrate);
      }
      // A single task type serves both cases: leave selects onLeaveChannel, otherwise
      // onSessionStats, and both receive the same stats object.
      postTask(handler, new EventTask(eventHandler) {
        @Override
        final void dispatch(IRtcEventHandler handler) {
          if (leave) {
            handler.onLeaveChannel(stats);
          } else {
            handler.onSessionStats(stats);
          }
        }
      });
    }

    @Override
    public final void setRtpCallback(RtpCollector.Callback builder) {
      int role = clientRole;
      builder.collector.role = role;
    }

    @Override
    public final void fillSample(SessionStatistic.SampleBuilder builder) {
      // Session info and stat info are fetched once, and this one snapshot feeds every tx field
      // below.
      NetSessionInfo sessionInfo = netEngine.getSessionInfo();
      NetStatInfo netStatInfo = netEngine.getStatInfo();
      if (voiceEngine != null) {
        AudioConfigStats configStats = RtcEngineImpl.this.configStats;
        //init value
        configStats.apmAecDelay = -1;
        configStats.apmAecNonlinear = -1;
        configStats.apmAecType = -1;
        configStats.jitterType = -1;
        //init value
        AudioHandlerStats handlerStats = RtcEngineImpl.this.handlerStats;
        handlerStats.maxSentEnergy = -1;
        handlerStats.maxCapturedEnergy = -1;
        handlerStats.maxPlayoutEnergy = -1;

        VoiceEngineWrapper wrapper = voiceEngine;
        // The native config and handler stats are read only when acquire(false) succeeds;
        // otherwise the -1 defaults remain.
        if (wrapper.nativeEngine.acquire(false)) {
          VoiceEngineNative nativeEngine = wrapper.nativeEngine;
          nativeEngine.getAudioConfigStats(nativeEngine.nativeHandle, RtcEngineImpl.this.configStats);
        }
        wrapper.nativeEngine.release();
        wrapper = voiceEngine;
        if (wrapper.nativeEngine.acquire(false)) {
          VoiceEngineNative nativeEngine = wrapper.nativeEngine;
          nativeEngine.getAudioHandlerStats(nativeEngine.nativeHandle, RtcEngineImpl.this.handlerStats);
        }
        wrapper.nativeEngine.release();

      }

      rtt = netStatInfo.rtt;
      // The real capture format supplies the real resolution and fps recorded below.
      VideoCapability capFormat = videoEngine.getRealCapability();

      VideoEngine cameraEngine = videoEngine;
      Trace.info("VideoEngine", "camera capability");
      // When the camera is unavailable, the preview format defaults to 352x288 at 15 fps, so the
      // preview fields are never left empty.
      VideoCapability videoPreviewFormat = !cameraEngine.isEngineInitialized()
          ? new VideoCapability(352, 288, 15) : cameraEngine.getRequestedCapability();

      String turnIp = sessionInfo.turnIp;
      // The turn IP is set only when it is non-empty, while the proxy IP is written even if it is
      // empty or null.
      if (StringUtils.isNotEmpty(turnIp)) {
        builder.session.turnIp = turnIp;
      }
      String proxyIp = sessionInfo.proxyIp;
      builder.session.proxyIp = proxyIp;
      builder.session.live = bypassRtmpSupported && audioEnabled;
      builder.session.meeting = audioEnabled;
      builder.session.cid = config.channel;
      builder.session.audioJbStrategy = configStats.jitterType;
      builder.session.qosGrayscaleType = mode;
      builder.session.apmAecDelay = configStats.apmAecDelay;
      builder.session.apmAecNonlinear = configStats.apmAecNonlinear;
      builder.session.apmAecType = configStats.apmAecType;
      builder.session.uid = config.userId;
      builder.session.connectState = authCode;
      builder.session.pushUrl = anchorToken;
      builder.session.p2p = hasVideo;
      // The per-sample arrays are indexed by the session's current sample index, so these four
      // values land in the same time slot.
      builder.session.rttSamples[builder.session.getSampleIndex()] = netStatInfo.rtt;
      builder.session.rttMdevSamples[builder.session.getSampleIndex()] = netStatInfo.jitter;
      builder.session.audioLostSamples[builder.session.getSampleIndex()] = netStatInfo.audioLostRate;
      builder.session.videoLostSamples[builder.session.getSampleIndex()] = netStatInfo.videoLostRate;
      builder.session.baseTime = netStatInfo.audioSendBitrateKbps;
      builder.session.lastTime = netStatInfo.videoSendBitrateKbps;
      // ensureTxStats is called before each group of tx writes, so that the tx array slot at the
      // current index exists before it is dereferenced.
      builder.session.ensureTxStats();
      int index = builder.session.getSampleIndex();
      builder.session.txStats[index].realAudioKbpsN = netStatInfo.audioSendBitrateKbps;
      // The N fields take the raw bitrates from the network engine, while the un-suffixed fields
      // take the averages of the session's secondary (audio) and primary (video) trackers.
      builder.session.txStats[index].realAudioKbps = builder.session.secondaryTracker.average();
      builder.session.txStats[index].realVideoKbpsN = netStatInfo.videoSendBitrateKbps;
      builder.session.txStats[index].realVideoKbps = builder.session.primaryTracker.average();
      builder.session.txStats[index].txBandwidthKbps = netStatInfo.uplinkBandwidthKbps;
      builder.session.txStats[index].videoDecodeKbps = (int) netStatInfo.videoDelayNewBitrate;
      builder.session.txStats[index].videoRlKbps = (int) netStatInfo.videoRttAndLostNewBitrate;
      builder.session.txStats[index].padKbps = (int) netStatInfo.paddingSendBitrateKbps;
      builder.session.txStats[index].videoRr = netStatInfo.videoRedundancyRate;
      builder.session.txStats[index].videoFkm = netStatInfo.videoFrameKMin;
      builder.session.txStats[index].videoDfn = netStatInfo.videoDropFrameNum;
      builder.session.txStats[index].videoIn = netStatInfo.videoIFrameNum;

      // Configured values and QoS-applied values are stored side by side, for example setVideoFps
      // taken from videoFrameRate and qosVideoFps taken from fps.
      int actualFps = videoFrameRate;
      int qosVideoFps = fps;
      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].setVideoFps = actualFps;
      builder.session.txStats[index].qosVideoFps = qosVideoFps;

      long actualBitrate = videoMaxBitrate;
      long qosBitrate = bitrateKbps;
      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].setVideoKbps = actualBitrate;
      builder.session.txStats[index].qosVideoKbps = qosBitrate;

      int actualCodec = videoQuality;
      int realWidth = capFormat.width;
      int realHeight = capFormat.height;
      int realFps = capFormat.frameRate;
      float qosFrameRate = frameRate;
      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      // The configured video quality is passed through SessionStatistic.flipCodec before it is
      // stored.
      builder.session.txStats[index].setVideoQuality = SessionStatistic.flipCodec(actualCodec);
      builder.session.txStats[index].realVideoRes = realWidth + "x" + realHeight;
      builder.session.txStats[index].overflowRate = realFps;
      builder.session.txStats[index].sampleFloat = qosFrameRate;

      // These preview values come from the camera capability, or from the 352x288 at 15 fps
      // default chosen above.
      int previewWidth = videoPreviewFormat.width;
      int previewHeight = videoPreviewFormat.height;
      int previewFps = videoPreviewFormat.frameRate;
      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].reservedCount = previewWidth;
      builder.session.txStats[index].reservedValue = previewHeight;
      builder.session.txStats[index].videoCapFps = previewFps;

      // These energies are -1 whenever the native handler stats were not read in this call.
      int incomeAudioEnergy = handlerStats.maxSentEnergy;
      int aRedRate = netStatInfo.aRedRate;
      int outgoingAudioEnergy = handlerStats.maxCapturedEnergy;
      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].aVolume = incomeAudioEnergy;
      builder.session.txStats[index].arrCount = aRedRate;
      builder.session.txStats[index].aCapVolume = outgoingAudioEnergy;
      int playingAudioEnergy = handlerStats.maxPlayoutEnergy;
      index = builder.session.getSampleIndex();
      builder.session.audioVolumeSamples[index] = playingAudioEnergy;

      int videoLongJumpFlag = netStatInfo.videoLongJumpFlag;
      int otherVersion = netStatInfo.otherVersion;
      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].videoLjf = videoLongJumpFlag;
      builder.session.txStats[index].overflowCount = otherVersion;

      int bweNetDelayMax = netStatInfo.bweNetDelayMax;
      int bweNetDelayMin = netStatInfo.bweNetDelayMin;
      int bweThresholdAdjustMax = netStatInfo.bweThresholdAdjustMax;
      int bweThresholdAdjustMin = netStatInfo.bweThresholdAdjustMin;
      builder.session.ensureTxStats();
      // Each statement recomputes the sample index; all four write into the same tx slot.
      builder.session.txStats[builder.session.getSampleIndex()].bandwidthMax = bweNetDelayMax;
      builder.session.txStats[builder.session.getSampleIndex()].bandwidthMin = bweNetDelayMin;
      builder.session.txStats[builder.session.getSampleIndex()].bitrateAdaptMax = bweThresholdAdjustMax;
      builder.session.txStats[builder.session.getSampleIndex()].bitrateAdaptMin = bweThresholdAdjustMin;


      long videoIFrameKbps = netStatInfo.videoIFrameK;
      long videoIFrameNumber = netStatInfo.videoIFrameN;
      long videoPFrameKbps = netStatInfo.videoPFrameK;
      long videoPFrameNumber = netStatInfo.videoPFrameN;

      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].videoIKbps = videoIFrameKbps;
      builder.session.txStats[index].videoINum = videoIFrameNumber;
      builder.session.txStats[index].videoPKbps = videoPFrameKbps;
      builder.session.txStats[index].videoPNum = videoPFrameNumber;

      long audioK = netStatInfo.audioK;
      long audioN = netStatInfo.audioN;

      builder.session.ensureTxStats();
      index = builder.session.getSampleIndex();
      builder.session.txStats[index].audioKbps = audioK;
      builder.session.txStats[index].audioNum = audioN;


      int[] distribution = netStatInfo.lostDistribution;
      // putTxSample closes out the tx sample with the loss distribution. The builder it returns is
      // the one that receives the network engine's period start and end.
      SessionStatistic.SampleBuilder txBuilder = builder.putTxSample(distribution);
      txBuilder.session.periodStart = netEngine.getPeriodStart();
      txBuilder.session.periodEnd = netEngine.getPeriodEnd();
      // Each remote uid other than the local user gets a per-peer sample built from the network
      // engine's remote stats.
      for (long account : remoteUsers.keySet()) {
        if (account == config.userId) {
          continue;
        }
        NetRemoteStatInfo info = netEngine.getRemoteStat(account);
        long currentAudioBytes = info.audioRcvBytes;
        long currentVideoBytes = info.videoRcvBytes;
        SessionStatistic.PeerStatistic peerStatistic = builder.session.getOrCreatePeerStats(account);
        long currentTime = SystemClock.elapsedRealtime();
        // A totalTime of zero marks the first sample for this peer, so only the byte and time
        // baselines are stored. Later samples convert the byte delta to bits and divide by the
        // elapsed milliseconds, giving kbps; for example, 125000 new bytes over 1000 ms gives
        // (125000<<3)/1000 = 1000.
        if (peerStatistic.totalTime != 0) {
          long diff = currentTime - peerStatistic.totalTime;
          peerStatistic.audioBytes[builder.session.getSampleIndex()] = ((currentAudioBytes - peerStatistic.firstTime) << 3) / diff;
          peerStatistic.videoBytes[builder.session.getSampleIndex()] = ((currentVideoBytes - peerStatistic.lastTime) << 3) / diff;
        }
        // firstTime and lastTime hold the previous audio and video byte counters, and totalTime
        // holds the previous elapsedRealtime, which serve as the baseline for the next delta.
        peerStatistic.firstTime = currentAudioBytes;
        peerStatistic.lastTime = currentVideoBytes;
        peerStatistic.totalTime = currentTime;

        int videoInfoCode;
        // With no available video engine the info code is 0; otherwise the receiver supplies the
        // code for this uid.
        if (!videoEngine.isEngineInitialized()) {
          videoInfoCode = 0;
        } else {
          videoInfoCode = videoEngine.receiverManager.getVideoInfoCode(account);
        }
        builder.session.getOrCreatePeerStats(account).videoInfoCode[builder.session.getSampleIndex()] = videoInfoCode;

        int audioSourcePktDecodeRate = info.audioSourcePktDecodeRate;
        int audioFecPktDecodeRate = info.audioFecPktDecodeRate;
        peerStatistic = builder.session.getOrCreatePeerStats(account);
        peerStatistic.audioSendCount[builder.session.getSampleIndex()] = audioSourcePktDecodeRate;
        peerStatistic.audioDropped[builder.session.getSampleIndex()] = audioFecPktDecodeRate;

        int videoISourcePktDecodeRate = info.videoISourcePktDecodeRate;
        int videoIFecPktDecodeRate = info.videoIFecPktDecodeRate;
        int videoPSourcePktDecodeRate = info.videoPSourcePktDecodeRate;
        int videoPFecPktDecodeRate = info.videoPFecPktDecodeRate;

        peerStatistic = builder.session.getOrCreatePeerStats(account);
        peerStatistic.audioIncomingSilence[builder.session.getSampleIndex()] = videoISourcePktDecodeRate;
        peerStatistic.audioIncomingLoss[builder.session.getSampleIndex()] = videoIFecPktDecodeRate;
        peerStatistic.audioPlayedSilence[builder.session.getSampleIndex()] = videoPSourcePktDecodeRate;
        peerStatistic.audioPlayedFrames[builder.session.getSampleIndex()] = videoPFecPktDecodeRate;

        int[] reorderDistribution = info.networkReorderDistribution;
        // From this point the peer fields are written through peerBuilder.session and its sample
        // index, not through the outer builder's.
        SessionStatistic.SampleBuilder peerBuilder = builder.putPeerSample(account, reorderDistribution);

        // The receiver's net stats array is read as width, height and fps at indexes 0, 1 and 2.
        // When video is unavailable or the array is null, the resolution is recorded as "0x0" with
        // 0 fps.
        int[] stat = videoEngine.isEngineInitialized() ? videoEngine.receiverManager.getNetStats(account) : null;
        int width = 0, height = 0;
        int fps = 0;
        if (stat != null) {
          width = stat[0];
          height = stat[1];
          fps = stat[2];
        }
        index = peerBuilder.session.getSampleIndex();
        peerStatistic = peerBuilder.session.getOrCreatePeerStats(account);
        peerStatistic.videoResolution[index] = width + "x" + height;
        peerStatistic.videoFrames[index] = fps;

        int[] recoverStat = null;
        if (videoEngine.isEngineInitialized()) {
          recoverStat = videoEngine.receiverManager.getRecoverStats(account);
        }
        peerStatistic = peerBuilder.session.getOrCreatePeerStats(account);
        index = peerBuilder.session.getSampleIndex();
        // Index 1 of the recover stats goes to videoRdOlr and index 0 to videoRdOhr; both are 0
        // when no stats are available.
        peerStatistic.videoRdOlr[index] = recoverStat != null ? recoverStat[1] : 0;
        peerStatistic.videoRdOhr[index] = recoverStat != null ? recoverStat[0] : 0;

        int videoFrameNetDelayMax = info.videoFrameNetDelayMax;
        int videoFrameNetDelayMin = info.videoFrameNetDelayMin;
        int videoFrameRecoverRatio = info.videoFrameRecoverRatio;
        int videoRedundancyRate = (int) info.videoRedundancyRate;
        int videoFrameKMin = info.videoFrameKMin;
        int videoNotRecoverGapMax = info.videoNotRecoverGapMax;
        int videoIFrameBeforRecoverSuccessMax = info.videoIFrameBeforRecoverSuccessMax;
        peerStatistic = peerBuilder.session.getOrCreatePeerStats(account);
        index = peerBuilder.session.getSampleIndex();
        // The jitter buffer bounds are always recorded as -1 in this path.
        peerStatistic.videoJbBdMax[index] = -1;
        peerStatistic.videoJbBdMin[index] = -1;
        peerStatistic.videoFndMax[index] = videoFrameNetDelayMax;
        peerStatistic.videoFndMin[index] = videoFrameNetDelayMin;
        peerStatistic.videoFrr[index] = videoFrameRecoverRatio;
        peerStatistic.videoRr[index] = videoRedundancyRate;
        peerStatistic.videoFkm[index] = videoFrameKMin;
        peerStatistic.videoNrgm[index] = videoNotRecoverGapMax;
        peerStatistic.videoIbrsm[index] = videoIFrameBeforRecoverSuccessMax;

        int videoLossRate = info.videoLossRate;
        int audioLossRate = info.audioLossRate;
        peerStatistic = peerBuilder.session.getOrCreatePeerStats(account);
        index = peerBuilder.session.getSampleIndex();
        peerStatistic.videoLowRate[index] = videoLossRate;
        peerStatistic.audioLowRate[index] = audioLossRate;
      }
    }

    @Override
    public final int getActiveUids(long[] uids) {
      if (voiceEngine != null) {
        VoiceEngineWrapper wrapper = voiceEngine;
        int count = -1;
        if (wrapper.nativeEngine.acquire(false)) {
          VoiceEngineNative nativeEngine = wrapper.nativeEngine;
          count = nativeEngine.getMixedChannels(nativeEngine.nativeHandle, uids);
        }
        wrapper.nativeEngine.release();
        return count;
      }
      return 0;
    }

    @Override
    public final AudioJitterStats getJitterStats(long uid) {
      // The counters are zeroed before the native query. On success the shared jitterStats object
      // is returned; on failure, or when there is no voice engine, the result is null.
      AudioJitterStats stats = jitterStats;
      stats.gapPacketCount = 0;
      stats.normalPacketCount = 0;
      stats.plcPacketCount = 0;
      stats.outdatePacketCount = 0;
      stats.freezeSessionRate = 0;
      //get voice statistics
      boolean success = false;
      if (voiceEngine != null) {
        VoiceEngineWrapper wrapper = voiceEngine;
        if (wrapper.nativeEngine.acquire(false)) {
          VoiceEngineNative nativeEngine = wrapper.nativeEngine;
          success = nativeEngine.getJitterStatistics(nativeEngine.nativeHandle, uid, jitterStats);
        }
        wrapper.nativeEngine.release();
      }
      return success ? jitterStats : null;
    }

    @Override
    public final AudioReceiverStats getReceiverStats(long uid) {
      // Works the same way as getJitterStats: the jitter buffer counters are cleared, then filled
      // natively for this uid, and null is returned on failure.
      AudioReceiverStats stats = receiverStats;
      stats.jbFrameListSize = 0;
      stats.jbFrameListEffSize = 0;
      stats.jbPrefetch = 0;
      stats.jbEffLevel = 0;
      stats.jbNormal = 0;
      stats.jbPlc = 0;
      stats.jbCng = 0;
      stats.jbBlank = 0;
      stats.jbFec = 0;
      stats.jbMiss = 0;
      stats.jbBuffering = 0;
      stats.jbBufferEmpty = 0;
      stats.jbBufferDelay = 0;
      boolean success = false;
      if (voiceEngine != null) {
        VoiceEngineWrapper wrapper = voiceEngine;
        if (wrapper.nativeEngine.acquire(false)) {
          VoiceEngineNative nativeEngine = wrapper.nativeEngine;
          success = nativeEngine.getAudioReceiverStats(nativeEngine.nativeHandle, uid, stats);
        }
        wrapper.nativeEngine.release();
      }
      return success ? stats : null;
    }

    @Override
    public final int[] getVideoCounts(long uid) {
      if (videoEngine != null) {
        VideoEngine engine = videoEngine;
        Trace.info("VideoEngine", "get receive channel statistics:" + uid);
        if (engine.isEngineInitialized()) {
          return engine.receiverManager.getReceiverStats(uid);
        }
      }
      return null;
    }

    @Override
    public final void addRateListener(UidCallback listener) {
      for (long account : remoteUsers.keySet()) {
        if (account == config.userId) {
          continue;
        }
        listener.onUid(account);
      }
    }
  };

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
    private int savedValue;
    private int savedExtra;
    /**
     * Reset to false again in the constructor, before any sub-engine is created.
     */
    private AtomicBoolean stateFlag = new AtomicBoolean(false);

    private AudioDeviceManager audioDevice;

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
    private int multiModeUserRole;
    private boolean multiMode;
    private boolean videoFpsReported;
    private int deviceDefaultRotation;
    private int deviceRotationFixedOffset;
    private boolean liveMode;
    private String liveUrl;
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
    private int defaultMode;

    /**
     * Final and assigned last in the constructor, after every sub-engine exists.
     */
    private final StatisticsMonitor statsMonitor;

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
        NetworkMonitor.getInstance().addListener(this);
        // Wake locks are taken as soon as the engine exists; calling setWakeLocksHeld(false)
        // releases both.
        setWakeLocksHeld(true);

        audioDevice = AudioDeviceManager.create(EngineConstants.context);
        // The anonymous subclass forwards each network type change to onNetworkTypeChanged,
        // passing this engine.
        networkMonitor = new NetworkMonitor(context, handler) {
            @Override
            public final void onNetworkChanged(int networkType) {
                updateDisplayRotation(RtcEngineImpl.this, networkType);
            }
        };
        statsMonitor = new StatisticsMonitor(appKey, statsHost);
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
                        value = videoEngine.isEngineInitialized() && videoEngine.sender.isHardwareCodec() ?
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
                        value = videoEngine.isEngineInitialized() && videoEngine.receiverManager.isUsingHwDecoder(uid) ?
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
                    VideoCapability format = videoEngine.getRealCapability();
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
                    VideoCapability format = videoEngine.getRealCapability();
                    value = videoEngine.isCapturing() ? format.frameRate : videoFrameRate;
                }
                break;

                case "key_video_frame_filter": {
                    Trace.info("VideoEngine", "frame filter?");
                    value = videoEngine.isEngineInitialized() && videoEngine.sender.isFrameFilterEnabled();
                }
                break;

                case "key_video_frame_filter_format": {
                    // 13 is returned whenever the video engine is not initialized.
                    int format = 13;
                    Trace.info("VideoEngine", "frame filter format?");
                    if (videoEngine.isEngineInitialized()) {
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
                    value = videoEngine.isEngineInitialized() && videoEngine.sender.isMirrorEnabled();
                }
                break;

                case "key_video_transport_mirror": {
                    Trace.info("VideoEngine", "is front camera transport mirror?");
                    value = videoEngine.isEngineInitialized() && videoEngine.sender.isCropEnabled();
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

    /*
     * Holds the engine's settings and tears it down. setParameter takes one key and value pair, logs
     * it and stores it in a field. It then applies the value right away to the voice native engine,
     * the video engine, CodecSelector, AudioEffectConfig, ConfigStore or FeaturesTracker. Some keys
     * take effect at once only while engineState is 3; otherwise only the field is updated. dispose
     * leaves the channel if needed and shuts down the network, voice and video engines in that order.
     * It then releases the monitors, audio objects and wake locks, nulls the references and resets the
     * shared handler thread and static stores.
     */

    /**
     * Values are cast to the type each key expects, so a wrongly typed value throws
     * ClassCastException. Unknown keys are logged as errors and otherwise ignored. No key is
     * applied when the value is null.
     */
    private void setParameter(String key, Object object) {

	    // The hash test is only a quick pre-check; equals must also match, so only this exact key
	    // takes case 0. For that key the log shows "null" or "url" instead of the value, while
	    // every other key logs its value as given.
	    switch (key.hashCode() == 955184389 && key.equals("key_session_live_url") ? 0 : -1) {
		case 0:
			// the live url itself is not written to the log
			Trace.info("RtcEngineImpl", "set parameter: [" + key.toUpperCase() + ", " + (StringUtils.isEmpty((String) object) ? "null" : "url") + "]");
			break;
		default:
			Trace.info("RtcEngineImpl", "set parameter: [" + key.toUpperCase() + ", " + object + "]");
			break;
	    }

	// This check comes after logging, so null values still show up in the log. Returning here
	// means a null never overwrites a stored field and never reaches the unboxing casts below,
	// which would throw NullPointerException.
	if (object == null) {
	    Trace.info("RtcEngineImpl", "ignore parameter: [" + key.toUpperCase() + "]");
	    return;
	}

		switch (key) {
		case "key_server_audio_record":
			serverAudioRecord = (boolean) object;
			break;
		case "key_server_video_record":
			serverVideoRecord = (boolean) object;
			break;
		case "key_server_live_record":
			serverLiveRecord = (boolean) object;
			break;
		case "key_audio_call_proximity":
			audioCallProximity = (boolean) object;
			break;
		case "key_audio_mixing_stream_volume": {
			this.audioMixingStreamVolume = (float) object;
			// The stored field is clamped to the range 0 to 1 before use; for example, -0.3
			// becomes 0.0 and 1.7 becomes 1.0.
			if (this.audioMixingStreamVolume < 0.0f) {
				audioMixingStreamVolume = 0.0f;
			}
			if (this.audioMixingStreamVolume > 1.0f) {
				this.audioMixingStreamVolume = 1.0f;
			}
			float bgmVolume = this.audioMixingStreamVolume;
			// Only the value sent to the native engine is rounded, not the field. For example,
			// 0.46 gives Math.round(4.6) = 5, so 0.5 is sent; 0.44 gives 4, so 0.4 is sent.
			bgmVolume = Math.round(bgmVolume * 10) / 10.0f; // keep one decimal place
			// The native call is made only when acquire(false) succeeds, and release is called on
			// both paths. Every native setter in this switch uses the same pattern.
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setMixingStreamVolume(nativeEngine.nativeHandle, bgmVolume);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_audio_external_capture":
			voiceEngine.setExternalCapture((boolean) object);
			break;
		case "key_audio_high_quality":
			this.audioHighQuality = (boolean) object;
			FeaturesTracker.track(FeaturesTracker.FEATURE_HD_AUDIO);
			break;
		case "key_audio_dtx_enable": {
			this.audioDtxEnabled = (boolean) object;
			final boolean dtxEnabled = audioDtxEnabled;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setDtx(nativeEngine.nativeHandle, dtxEnabled);
			}
			voiceEngine.nativeEngine.release();
			FeaturesTracker.track(FeaturesTracker.FEATURE_DTX);
			break;
		}
		// Each effect mode records a feature value (0 for disable, 1 for SDK priority, 2 for
		// platform priority) and updates the static AudioEffectConfig flags. A mode string that
		// matches none of the cases changes nothing.
		case "key_audio_effect_acoustic_echo_canceler":
			final String aecMode = (String) object;
			switch (aecMode) {
				case "audio_effect_mode_disable":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AEC, 0);
					AudioEffectConfig.setAecEnabled(false);
					break;
				case "audio_effect_mode_platform_builtin_priority":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AEC, 2);
					AudioEffectConfig.setAecEnabled(true);
					AudioEffectConfig.setSdkAecPreferred(false);
					break;
				case "audio_effect_mode_sdk_builtin_priority":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AEC, 1);
					AudioEffectConfig.setAecEnabled(true);
					AudioEffectConfig.setSdkAecPreferred(true);
					break;
			}
			break;
		// Works the same way as the echo-canceler case, but for noise suppression.
		case "key_audio_effect_noise_suppressor":
			final String nsMode = (String) object;
			switch (nsMode) {
				case "audio_effect_mode_disable":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_ANS, 0);
					AudioEffectConfig.setNsEnabled(false);
					break;
				case "audio_effect_mode_platform_builtin_priority":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_ANS, 2);
					AudioEffectConfig.setNsEnabled(true);
					AudioEffectConfig.setSdkNsPreferred(false);
					break;
				case "audio_effect_mode_sdk_builtin_priority":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_ANS, 1);
					AudioEffectConfig.setNsEnabled(true);
					AudioEffectConfig.setSdkNsPreferred(true);
					break;
			}
			break;
		// Works the same way as the echo-canceler case, but for gain control.
		case "key_audio_effect_automatic_gain_control":
			final String agcMode = (String) object;
			switch (agcMode) {
				case "audio_effect_mode_disable":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AGC, 0);
					AudioEffectConfig.setAgcEnabled(false);
					break;
				case "audio_effect_mode_platform_builtin_priority":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AGC, 2);
					AudioEffectConfig.setAgcEnabled(true);
					AudioEffectConfig.setSdkAgcPreferred(false);
					break;
				case "audio_effect_mode_sdk_builtin_priority":
					FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AGC, 1);
					AudioEffectConfig.setAgcEnabled(true);
					AudioEffectConfig.setSdkAgcPreferred(true);
					break;
			}
			break;
		case "key_audio_howling_suppress":
			FeaturesTracker.track(FeaturesTracker.FEATURE_AWC);
			AudioEffectConfig.setHowlingSuppressEnabled((boolean) object);
			break;
		case "key_audio_adjust_playback_signal_volume": {
			final int playbackVolume = (int) object;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.adjustPlaybackSignalVolume(nativeEngine.nativeHandle, playbackVolume);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_video_quality": {
			videoQuality = (int) object;
			final VideoCapability curFormat = videoEngine.getRequestedCapability();
			// The profile is changed only when a capture format has already been requested.
			// Otherwise only videoQuality is stored. The new width and height come from the
			// quality level, while the current frame rate is kept.
			if (curFormat.isValid()) {
				// The quality is resolved against a device maximum that depends on audioEnabled,
				// then capped by maxVideoLayer. For example, if the resolved value is 4 and
				// maxVideoLayer is 3, quality 3 is used.
				int quality = CodecSelector.resolveQuality(videoQuality, CodecSelector.getLevelForDevice(EngineConstants.context, audioEnabled));
				quality = Math.min(maxVideoLayer, quality);
				final VideoCapability newFormat = VideoCaptureFactory.fromQuality(quality);
				videoEngine.setVideoProfile(newFormat.width, newFormat.height, curFormat.frameRate);
			}
			// The recorded feature value swaps 5 and 6 and leaves every other level unchanged: 5
			// records 6, 6 records 5, and 2 records 2.
			FeaturesTracker.trackValue(FeaturesTracker.FEATURE_VIDEO_QUALITY, videoQuality == 5 ? 6 : videoQuality == 6 ? 5 : videoQuality);
			break;
		}
		case "key_video_rotate_in_rending":
			videoRotateInRendering = (boolean) object;
			videoEngine.setVideoAutoRotate(videoRotateInRendering);
			break;
		case "key_audio_frame_filter": {
			final boolean audioFilterEnabled = (boolean) object;
			Trace.info("VoiceEngine", "frame filter -> " + audioFilterEnabled);
			voiceEngine.frameFilterEnabled.set(audioFilterEnabled);
			break;
		}
		case "key_audio_report_speaker": {
			final boolean reportSpeaker = (boolean) object;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setReportSpeaker(nativeEngine.nativeHandle, reportSpeaker);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_video_mute_local_stream":
			videoMuteLocalStream = (boolean) object;
			// The flag is stored first, and then the mute is applied through muteLocalVideoStream
			// on every call.
			muteLocalVideoStream(videoMuteLocalStream);
			break;
		case "key_video_frame_filter": {
			final boolean videoFilterEnabled = (boolean) object;
			Trace.info("VideoEngine", "set frame filter: " + videoFilterEnabled);
			// These frame-filter and mirror settings are not kept in fields. If the video engine
			// is not ready, the call is logged and the value is dropped.
			if (videoEngine.isEngineInitialized()) {
				videoEngine.sender.setFrameFilter(videoFilterEnabled);
			}
			break;
		}
		case "key_video_frame_filter_format": {
			final int filterFormat = (int) object;
			Trace.info("VideoEngine", "set frame filter format:" + filterFormat);
			if (videoEngine.isEngineInitialized()) {
				videoEngine.sender.setFrameFilterFormat(filterFormat);
			}
			break;
		}
		case "key_video_capture_orientation": {
			videoCaptureOrientation = (int) object;
			// The raw orientation is stored, but it is normalized before it is logged and applied.
			// It is applied only when the video engine is ready.
			final int orientation = DisplayUtils.rotationToDegrees(videoCaptureOrientation);
			Trace.info("VideoEngine", "set capture orientation:" + orientation);
			if (videoEngine.isEngineInitialized()) {
				videoEngine.sender.setCaptureOrientation(orientation);
			}
			break;
		}
		case "key_video_default_front_camera":
			videoDefaultFrontCamera = (boolean) object;
			break;
		case "key_audio_mute_local_stream":
			audioMuteLocalStream = (boolean) object;
			muteLocalAudioStream(audioMuteLocalStream);
			break;
		case "key_session_multi_mode_user_role":
			multiModeUserRole = (int) object;
			// The role is always stored, but it is pushed through setRole only while joined (state
			// 3).
			if (engineState.get() == 3) {
				setRole(multiModeUserRole);
			}
			break;
		case "key_session_multi_mode":
			// The multi-mode flag is stored in multiMode and as audioEnabled, which the
			// video-quality case passes to CodecSelector.getMaxQuality.
			multiMode = audioEnabled = (boolean) object;
			break;
		case "key_video_fps_reported":
			videoFpsReported = (boolean) object;
			break;
		case "key_video_max_bitrate":
			videoMaxBitrate = (int) object;
			// The bitrate is applied at once only while joined, but its feature value is recorded
			// in every state.
			if (engineState.get() == 3) {
				applyVideoMaxBitrate();
			}
			FeaturesTracker.trackValue(FeaturesTracker.FEATURE_VIDEO_MAX_ENCODE_BITRATE, videoMaxBitrate);
			break;
		case "key_session_live_mode":
			bypassRtmpSupported = (boolean) object;
			break;
		case "key_session_live_url":
			anchorToken = (String) object;
			// The URL is passed to netEngine only while joined; in other states it is only stored
			// in anchorToken.
			if (engineState.get() == 3) {
				netEngine.setLiveUrl(anchorToken);
			}
			break;
		case "key_session_live_compositing_layout":
			liveCompositingLayout = (RtcLiveCompositingLayout) object;
			break;
		case "key_video_fixed_crop_ratio":
			videoFixedCropRatio = (int) object;
			videoEngine.setFixedCropRatio(videoFixedCropRatio);
			break;
		case "key_video_frame_rate":
			videoFrameRate = (int) object;
			VideoCapability curFormat = videoEngine.getRequestedCapability();
			// The requested width and height are kept and only the frame rate changes. This
			// happens only if a valid format has been requested.
			if (curFormat.isValid()) {
				videoEngine.setVideoProfile(curFormat.width, curFormat.height, videoFrameRate);
			}
			// Frame rates are grouped into buckets of five by integer division: 15 gives 15/5 + 1
			// = 4, and 24 gives 4 + 1 = 5.
			FeaturesTracker.trackValue(FeaturesTracker.FEATURE_FPS, videoFrameRate / 5 + 1);
			break;
		case "key_video_local_preview_mirror": {
			FeaturesTracker.track(FeaturesTracker.FEATURE_PRE_VIEW_MIRROR);
			final boolean previewMirror = (boolean) object;
			Trace.info("VideoEngine", "set front camera preview mirror:" + previewMirror);
			if (videoEngine.isEngineInitialized()) {
				videoEngine.sender.setMirrorEnabled(previewMirror);
			}
			break;
		}
		case "key_video_transport_mirror": {
			FeaturesTracker.track(FeaturesTracker.FEATURE_CODE_MIRROR);
			final boolean transportMirror = (boolean) object;
			Trace.info("VideoEngine", "set front camera transport mirror:" + transportMirror);
			if (videoEngine.isEngineInitialized()) {
				videoEngine.sender.setCropEnabled(transportMirror);
			}
			break;
		}
		case "key_video_encoder_mode":
			// Software mode clears the force flag and disallows hardware. Auto allows hardware
			// without forcing it. Hardware mode both allows and forces it. Unknown strings leave
			// CodecSelector unchanged.
			switch ((String) object) {
			case "media_codec_software":
				FeaturesTracker.trackValue(FeaturesTracker.FEATURE_PREFERED_VIDEO_ENCODER, 1);
				CodecSelector.forceSoftwareEncoder.set(false);
				CodecSelector.setSoftwareEncoder(false);
				break;
			case "media_codec_auto":
				FeaturesTracker.trackValue(FeaturesTracker.FEATURE_PREFERED_VIDEO_ENCODER, 0);
				CodecSelector.forceSoftwareEncoder.set(false);
				CodecSelector.setSoftwareEncoder(true);
				break;
			case "media_codec_hardware":
				FeaturesTracker.trackValue(FeaturesTracker.FEATURE_PREFERED_VIDEO_ENCODER, 2);
				CodecSelector.forceSoftwareEncoder.set(true);
				CodecSelector.setSoftwareEncoder(true);
				break;
			default:
				break;
			}
			// While joined, the codec is refreshed even when the mode string was not recognized.
			// The true argument here selects the encoder, and the decoder case below passes false.
			if (engineState.get() == 3) {
				videoEngine.refreshVideoCodec(true);
			}
			break;
		case "key_video_decoder_mode":
			switch ((String) object) {
			case "media_codec_software":
				FeaturesTracker.trackValue(FeaturesTracker.FEATURE_PREFERED_VIDEO_DECODER, 1);
				CodecSelector.forceSoftwareDecoder.set(false);
				CodecSelector.setSoftwareDecoder(false);
				break;
			case "media_codec_auto":
				FeaturesTracker.trackValue(FeaturesTracker.FEATURE_PREFERED_VIDEO_DECODER, 0);
				CodecSelector.forceSoftwareDecoder.set(false);
				CodecSelector.setSoftwareDecoder(true);
				break;
			case "media_codec_hardware":
				FeaturesTracker.trackValue(FeaturesTracker.FEATURE_PREFERED_VIDEO_DECODER, 2);
				CodecSelector.forceSoftwareDecoder.set(true);
				CodecSelector.setSoftwareDecoder(true);
				break;
			default:
				break;
			}
			if (engineState.get() == 3) {
				videoEngine.refreshVideoCodec(false);
			}
			break;
		case "key_device_default_rotation":
			deviceDefaultRotation = (int) object;
			// Unlike the frame-filter keys, this rotation is applied to the video engine whatever
			// the readiness or engine state.
			videoEngine.setDeviceOrientation(DisplayUtils.rotationToDegrees(deviceDefaultRotation));
			break;
		case "key_device_rotation_fixed_offset":
			deviceRotationFixedOffset = (int) object;
			break;
		case "key_os_category": {
			osCategory = (int) object;
			final int category = osCategory;
			if (voiceEngine.nativeEngine.acquire(false)) {
				VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
				nativeEngine.setOsCategory(nativeEngine.nativeHandle, category);
			}
			voiceEngine.nativeEngine.release();
			break;
		}
		case "key_compatibility_config_local":
			FeaturesTracker.track(FeaturesTracker.FEATURE_ANDROID_COMPATIBILITY);
			// Both compatibility keys pass the string to ConfigStore. The server variant also
			// passes the application context.
			ConfigStore.loadLocalConfig((String) object);
			break;
		case "key_compatibility_config_server":
			FeaturesTracker.track(FeaturesTracker.FEATURE_ANDROID_COMPATIBILITY);
			ConfigStore.loadServerConfig(EngineConstants.context, (String) object);
			break;
		case "key_sdk_feature_statistics":
			final Pair<?, ?> feature = (Pair<?, ?>) object;
			// String.valueOf turns a null first element into "null", so it falls to the
			// unknown-feature warning instead of throwing.
			final String featureKey = String.valueOf(feature.first);
			Trace.info("RtcEngineImpl", "external requesting feature, key:" + featureKey
					+ ", ext:" + feature.second);
			switch (featureKey) {
			case "feature_statistics_call_control":
				FeaturesTracker.track(FeaturesTracker.FEATURE_CALL_CONTROL_TYPE);
				break;
			default:
				Trace.warn("RtcEngineImpl", "Unknown requesting feature!");
				break;
			}
			break;
		case "key_sdk_enable_gpl":
			// This writes a static field, so the setting outlives this engine instance.
			EngineConstants.gplEnabled = (boolean) object;
			break;
		default:
			Trace.error("RtcEngineImpl", "set parameter [" + key.toUpperCase() + "] unsupported!");
			break;
		}
    }

    /**
     * Synchronized, so two dispose calls cannot overlap. It always returns 0. It leaves a joined
     * channel first, so the network and media engines stop while no call is active. After it runs,
     * the engine and audio references are null.
     */
    @Override
    public final synchronized int dispose() {
        Trace.info("RtcEngineImpl", "dispose");

        if (engineState.get() == 3) {
            Trace.warn("RtcEngineImpl", "dispose warning: need leave channel!");
			leaveChannel();
        }
		
		netEngine.dispose();

		VoiceEngineWrapper voiceEngine = this.voiceEngine;
		Trace.info("VoiceEngine", "dispose start");
		// The audio module is released only if it exists, and the native engine is released after
		// it.
		if (voiceEngine.audioModule != null) {
			voiceEngine.audioModule.release();
		}
		voiceEngine.nativeEngine.release();
		Trace.info("VoiceEngine", "dispose done");

		VideoEngine videoEngine = this.videoEngine;
		// compareAndSet makes the video teardown run only once, and only if the engine is still
		// marked initialized.
		if (videoEngine.initialized.compareAndSet(true, false)) {
			Trace.info("VideoEngine", "vie dispose start");
			videoEngine.sender.dispose();
			ReceiverManager receiverManager = videoEngine.receiverManager;
			try {
				// Receivers are released and cleared while the write lock is held, so no reader
				// can see a receiver that has been released. The finally block unlocks even if a
				// release throws.
				receiverManager.lock.writeLock().lock();
				for (int i = 0; i < receiverManager.receivers.size(); i++) {
					BaseVideoReceiver receiver = receiverManager.receivers.valueAt(i);
					if (receiver != null) {
						receiver.release();
					}
				}
				receiverManager.receivers.clear();
				receiverManager.renderer.release();
			} finally {
				receiverManager.lock.writeLock().unlock();
			}
			// The core and receiver manager are nulled only after their resources have been
			// released.
			videoEngine.sender = null;
			videoEngine.receiverManager = null;
			Trace.info("VideoEngine", "vie dispose done");
		}

        statsMonitor.stop();
        audioSession.release();
        audioDevice.release();
        NetworkMonitor.getInstance().removeListener(this);
		
        // The wake locks are released before the references are dropped, so they are not left
        // held.
        setWakeLocksHeld(false);
        this.voiceEngine = null;
        this.videoEngine = null;
        audioSession = null;
        audioDevice = null;
        recorder = null;

        networkMonitor.stop();
        networkMonitor = null;

        eventHandler = null;	

        Trace.info("RtcEngineImpl", "dispose done");
        Trace.flush();

        HandlerThreadHolder holder = HandlerThreadHolder.getInstance();
        if (holder.handler != null) {
            // API level 18 and above uses quitSafely, which first delivers messages that are
            // already due; older levels call quit.
            if (BuildVersion.isAtLeast(18)) {
                holder.handler.getLooper().quitSafely();
            } else {
                holder.handler.getLooper().quit();
            }
            holder.handler = null;
        }
        // Clearing the singleton makes the next getInstance build a fresh holder instead of
        // returning this one, whose looper has stopped.
        HandlerThreadHolder.instance = null;

        // These static stores are shared across engine instances, so clearing them here keeps
        // settings from carrying over to the next engine.
        ConfigStore.clear();
        FeaturesTracker.reset();

        return 0;
    }
    private int engineMode;
    private int videoWidth;
    private int videoHeight;
    /**
     * startFlag and stopFlag are atomic so they can be set from more than one thread.
     */
    private AtomicBoolean startFlag = new AtomicBoolean(false);
    private AtomicBoolean stopFlag = new AtomicBoolean(false);
    int audioCodecIndex = 2;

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

    private static volatile int protocolVersion;

    private static final String TAG = "RtcEngineImpl";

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
        FeaturesTracker.trackValue(FeaturesTracker.FEATURE_AUDIO_SCENE, profile + 1);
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
        FeaturesTracker.trackValue(FeaturesTracker.FEATURE_VIDEO_ADAPTIVE_STRATEGY, strategy);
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
        FeaturesTracker.track(FeaturesTracker.FEATURE_DISPLAY);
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
        if (!(engine.isEngineInitialized() && engine.sender.isExternalCapturer())) {
            if (!PermissionUtil.hasPermission(EngineConstants.context)) {
                Trace.error(TAG, "no camera permission!");
                return -700;
            }
            if (Camera.getNumberOfCameras() <= 0) {
                Trace.error(TAG, "no video capture device");
                return -700;
            }
        }
        VideoCapability format;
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
        if (previewEngine.isEngineInitialized()) {
            previewEngine.sender.startCapture(videoDefaultFrontCamera, format.width, format.height, videoFrameRate);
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
        if (!engine.isEngineInitialized()) {
            return -501;
        }
        return engine.sender.setCapturer(capturer);
    }

    @Override
    public final synchronized int stopVideoPreview() {
        Trace.info(TAG, "stop video preview");
        // Stops in the reverse order of startVideoPreview: rendering first, then the core preview.
        this.videoEngine.stopRendering(0L);
        VideoEngine engine = this.videoEngine;
        Trace.info("VideoEngine", "stop preview");
        if (engine.isEngineInitialized()) {
            engine.sender.stopCapture();
        }
        return 0;
    }

    @Override
    public final synchronized int joinChannel(RtcConfig config, long opaque) {
        // Stored before any check, so even a rejected join updates the session's localBiz value.
        statsMonitor.sessionCollector.localBiz = opaque;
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
            engineState.set(1);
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
            engineState.set(1);
            throw new IllegalArgumentException("RtcConfig invalid [id]");
        }
        if (config.turn == null || config.turn.size() == 0) {
            engineState.set(1);
            throw new IllegalArgumentException("RtcConfig invalid [turn]");
        }
        if (config.channel == 0) {
            engineState.set(1);
            throw new IllegalArgumentException("RtcConfig invalid [channel]");
        }
        if (config.userType != 201
                && config.userType != 101
                && config.userType != 1
                && config.userType != 0
                && config.userType != 2
                && config.userType != 3) {
            engineState.set(1);
            throw new IllegalArgumentException("RtcConfig invalid [userType]");
        }
        if (config.encryptToken == null) {
            engineState.set(1);
            throw new IllegalArgumentException("RtcConfig invalid [encryptToken]");
        }
        if (config.encrypt_type != 1 && config.encrypt_type != 2 && config.encrypt_type != 0) {
            engineState.set(1);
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
        if (engine.isEngineInitialized()) {
            engine.localChannelId = userId;
            engine.sender.setChannelId(userId);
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

        EngineConstants.uid = config.userId;

        StatisticsMonitor statsMonitor = this.statsMonitor;
        // Registers the RTP sampler and collector under the monitor's lock and stamps the session
        // start time before connecting.
        synchronized (statsMonitor.lock) {
            StatisticsMonitor.SamplerQueue samplers = statsMonitor.samplers;
            RtpCollector collector = statsMonitor.bandwidthCollector;
            samplers.add(collector.new Sampler());
            statsMonitor.collectors.add(statsMonitor.bandwidthCollector);
            statsMonitor.sessionCollector.startTime = SystemClock.elapsedRealtime();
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
            StatisticsMonitor sessionMonitor = statsMonitor;
            synchronized (sessionMonitor.lock) {
                // The monitor thread and its stats task are created only once; a later join reuses
                // the task that is still present and posts nothing new.
                if (sessionMonitor.monitorTask == null) {
                    HandlerThread thread = new HandlerThread("nrtc_monitor");
                    thread.start();
                    sessionMonitor.monitorHandler = new Handler(thread.getLooper());
                    sessionMonitor.monitorTask = new MonitorTask(sessionMonitor);
                    sessionMonitor.monitorHandler.postDelayed(sessionMonitor.monitorTask, 2000L);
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
                FeaturesTracker.trackValue(FeaturesTracker.FEATURE_BYPASS, liveCompositingLayout == null ? 0 : liveCompositingLayout.mode + 1);
            } else if (audioEnabled) {
                FeaturesTracker.track(FeaturesTracker.FEATURE_MEETING);
            } else {
                FeaturesTracker.track(FeaturesTracker.FEATURE_P2P);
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

        statsMonitor.stop();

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
        VoiceRxStatistics stats = statsMonitor.getBestStats();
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

    /*
     * Acts as the engine front end that drives the voice engine, video engine, recorder, network
     * engine and audio session for the public IRtcEngine calls. Public methods lock on the instance
     * and store settings such as videoEnabled, multiModeUserRole and the mute flags. Mode and role
     * switches reach the media engines only while running is true or engineState equals 3; otherwise
     * the stored flags are read by the start helpers later. Private helpers take a uid, where -1 means
     * every entry in remoteUsers, and the receive-side voice helpers skip config.userId. Changes that
     * peers must learn go out through syncState, and host events go through EventTask objects posted
     * to the handler.
     */
    /**
     * Applied to each remote voice channel just before it starts receiving.
     */
    private int jitterSize = 1;

    /**
     * 开启远端播放
     */
    private void startVoicePlayout(long uid) {
        Trace.info("RtcEngineImpl", "startVoicePlayout ->" + uid);
        // The local uid is skipped entirely, because only remote channels receive and play audio.
        if (config.userId != uid) {
            if (uid == -1) {
                for (Long l : remoteUsers.keySet()) {
                    if (l != config.userId) {
                        // Each user gets its own try, so one failing channel is logged and the
                        // loop goes on to the others.
                        try {
                            voiceEngine.setJitterSize(l.longValue(), jitterSize);
                            voiceEngine.startReceiving(l.longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // After every remote channel is receiving, playout is started once for the whole
                // engine through the native handle; acquire(false) guards the native call.
                if (voiceEngine.nativeEngine.acquire(false)) {
                    VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
                    nativeEngine.startPlayout(nativeEngine.nativeHandle);
                }
                voiceEngine.nativeEngine.release();
            } else {
                voiceEngine.setJitterSize(uid, jitterSize);
                voiceEngine.startReceiving(uid);
                // A single uid uses startChannelPlayout, which starts playout for that channel
                // only, not the global playout.
                if (voiceEngine.nativeEngine.acquire(false)) {
                    voiceEngine.nativeEngine.startChannelPlayout(uid);
                }
                voiceEngine.nativeEngine.release();
            }
        }
        Trace.info("RtcEngineImpl", "startVoicePlayout done");
    }

    /**
     * 停止接收数据
     */
    private void stopVoiceReceiving(long uid) {
        Trace.info("RtcEngineImpl", "stopVoiceReceiving ->" + uid);
        if (config.userId != uid) {
            if (uid == -1) {
                // Mirrors startVoicePlayout: -1 walks every remote user, and the local uid is
                // filtered out.
                for (Long l : remoteUsers.keySet()) {
                    if (l != config.userId) {
                        try {
                            voiceEngine.stopReceiving(l.longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                voiceEngine.stopReceiving(uid);
            }
        }
        Trace.info("RtcEngineImpl", "stopVoiceReceiving done");
    }

    /**
     * 删除远端 音频通道
     */
    private void deleteVoiceChannel(long uid) {
        Trace.info("RtcEngineImpl", "deleteVoiceChannel ->" + uid);
        if (config.userId != uid) {
            if (uid == -1) {
                for (Long l : remoteUsers.keySet()) {
                    if (l != config.userId) {
                        try {
                            // Voice stats are collected first, while the channel still exists, and
                            // then the channel is deleted.
                            statsMonitor.collectVoiceStats(l);
                            voiceEngine.deleteChannel(l.longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                statsMonitor.collectVoiceStats(uid);
                voiceEngine.deleteChannel(uid);
            }
        }
        Trace.info("RtcEngineImpl", "deleteVoiceChannel done");
    }

    /**
     * 停止远端播放
     */
    private void stopVoicePlayout(long uid) {
        Trace.info("RtcEngineImpl", "stopVoicePlayout ->" + uid);
        if (config.userId != uid) {
            // With -1 the global playout is stopped through the native handle, while each channel
            // stays receiving; a single uid only stops that channel's playout.
            if (uid == -1) {
                if (voiceEngine.nativeEngine.acquire(false)) {
                    VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
                    nativeEngine.stopPlayout(nativeEngine.nativeHandle);
                }
                voiceEngine.nativeEngine.release();
            } else {
                voiceEngine.stopPlayout(uid);
            }
        }
        Trace.info("RtcEngineImpl", "stopVoicePlayout done");
    }

    /**
     * 开始发送音频
     */
    private boolean startVoiceSend() {
        Trace.info("RtcEngineImpl", "startVoiceSend");

        NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        boolean fullBand = this.audioHighQuality;
        boolean music = isMusicMode();
        Trace.info("Controller", "update audio codec mode, fullBand:" + fullBand + ", music:" + music);
        BitrateConfig bitrate = monitor.bitrateConfig;
        // Full band uses 32000 to 48000 and narrow band uses 12000 to 20000, whatever the music
        // flag is.
        if (fullBand) {
            if (music) {
                bitrate.maxBitrate = 48000;
                bitrate.minBitrate = 32000;
            } else {
                bitrate.maxBitrate = 48000;
                bitrate.minBitrate = 32000;
            }
        } else {
            bitrate.maxBitrate = 20000;
            bitrate.minBitrate = 12000;
        }
        // the target bitrate scales the maximum by a ratio chosen from the network level
        switch (bitrate.level) {
            // Every branch has the same shape: ratio times maxBitrate, never below minBitrate. For
            // example, a narrow-band product of 10000 would be raised to the 12000 floor.
            case 10:
                bitrate.targetBitrate = Math.max((int) (BitrateConfig.RATIO_10 * bitrate.maxBitrate), bitrate.minBitrate);
                break;
            case 20:
                bitrate.targetBitrate = Math.max((int) (BitrateConfig.RATIO_20 * bitrate.maxBitrate), bitrate.minBitrate);
                break;
            case 30:
                bitrate.targetBitrate = Math.max((int) (BitrateConfig.RATIO_30 * bitrate.maxBitrate), bitrate.minBitrate);
                break;
            case 40:
                bitrate.targetBitrate = Math.max((int) (BitrateConfig.RATIO_40 * bitrate.maxBitrate), bitrate.minBitrate);
                break;
            case 50:
                bitrate.targetBitrate = Math.max((int) (BitrateConfig.RATIO_50 * bitrate.maxBitrate), bitrate.minBitrate);
                break;
            default:
                bitrate.targetBitrate = Math.max((int) (BitrateConfig.RATIO_DEFAULT * bitrate.maxBitrate), bitrate.minBitrate);
                break;
        }
        monitor.updateBitrate(false, true, false);

        // The send codec comes from the configured codec index, the current network quality level,
        // the high-quality and music flags and the DTX setting. It is installed on the native
        // engine before sending starts.
        final AudioCodec codec = CodecUtil.createCodec(
                CodecUtil.identity(audioCodecIndex), NetworkQualityMonitor.getInstance().getNetworkQuality().level,
                this.audioHighQuality, isMusicMode(), audioDtxEnabled);
        if (voiceEngine.nativeEngine.acquire(false)) {
            VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
            nativeEngine.setSendCodec(nativeEngine.nativeHandle, codec.payloadType, codec.sampleRate,
                    codec.frameSize, codec.channels, codec.bitrate, codec.dtx, codec.complexity,
                    codec.fec, codec.cbr, codec.packetLossRate, codec.application);
        }
        voiceEngine.nativeEngine.release();
        // The mute state is applied before startSend, so the stream begins already muted or
        // unmuted as configured.
        voiceEngine.setSendMute(this.audioMuteLocalStream);
        audioMode2.set(isMusicMode() ? 2 : 1);

        // A false result makes setRole post device event 3002, but the calls that follow in
        // setRole still run.
        return Preconditions.checkResult(voiceEngine.startSend(audioMode2.get()),
                "RtcEngineImpl", "voe#startSend");
    }

    private boolean isMusicMode() {
        // True only with audioHighQuality and either profile 1, or profile 2 with audioEnabled.
        // For example, high quality with profile 2 and audioEnabled false gives false, so
        // audioMode2 becomes 1.
        return this.audioHighQuality && (channelProfile == 1
                || (channelProfile == 2 && audioEnabled));
    }

    /**
     * 停止发送音频
     */
    private void stopVoiceSend() {
        // The outcome is only checked and logged; callers ignore it.
        Preconditions.checkResult(voiceEngine.stopSend(),
                "RtcEngineImpl", "voe#stopSend");
    }

    /**
     * 开始发送视频
     */
    private void startVideoSend() {
        Trace.info("RtcEngineImpl", "startVideoSend");
        // With video disabled, nothing is configured and only an error is traced.
        if (this.videoEnabled) {
            // Reads the local user's own entry from remoteUsers to set the protocol version of the
            // local stream.
            final RemoteUserInfo user = remoteUsers.get(config.userId);
            final int ver = toQualityLevel(user.protocolVersion);
            Trace.info("RtcEngineImpl", "local video protocol ver -> " + ver);
            videoEngine.setProtocolVersion(config.userId, ver);
            videoEngine.setFixedCropRatio(videoFixedCropRatio);
            videoEngine.setVideoFormat(config.userId, audioMode);

            Trace.info("VideoEngine", "set codec frame skip: false");
            // localVideo is touched only once the engine is initialized.
            if (videoEngine.isEngineInitialized()) {
                videoEngine.sender.disableCodecFrameSkip();
            }
            // Takes the smaller of the current index and the selector's answer. For example, a
            // pendingCount of 3 with a selector result of 2 gives 2, and the capture format is
            // looked up for index 2.
            pendingCount = Math.min(pendingCount,
                    CodecSelector.mapLevel(videoQuality, pendingCount));
            VideoCapability format = VideoCaptureFactory.formatFor(pendingCount);
            videoEngine.setVideoProfile(format.width, format.height, videoFrameRate);
            // The capture format is set either way, and the stored mute flag decides whether
            // frames are actually sent.
            if (this.videoMuteLocalStream) {
                videoEngine.stopSending();
            } else {
                videoEngine.startSending();
            }
        } else {
            Trace.error("RtcEngineImpl", "video unsupported！");
        }
    }

    /**
     * 停止发送视频
     */
    private boolean stopVideoSend() {
        Trace.info("RtcEngineImpl", "stopVideoSend");
        videoEngine.stopSending();
        Trace.info("RtcEngineImpl", "stopVideoSend done");
        // Always reports success, so callers cannot tell whether stopping worked.
        return true;
    }

    /**
     * 设置渲染ui
     *
     * @param render
     *            handler to the host's view instance, may be null
     * @param mirror
     *            flag for wrapping the surface content as if in a mirror
     */
    @Override
    public final int setupLocalVideoRenderer(final IVideoRender render, int x, boolean mirror) {
        synchronized (this) {
            Trace.info("RtcEngineImpl",
                    "setupLocalVideoRenderer:"
                            + (render == null ? "null"
                                    : Integer.toHexString(render.hashCode()))
                            + ",render mode:" + x + ", mirror:" + mirror
            );
            if (!this.videoEnabled) {
                Trace.info("RtcEngineImpl", "setup local video renderer error: video is not enabled!");
                return -1;
            }
            // A renderer already bound to another session is rejected with an exception instead of
            // an error code. When config is null the check is skipped.
            if (render != null && render.isAttachedToSession()
                    && config != null
                    && render.getAttachedSession() != config.userId) {
                throw new RuntimeException(
                        "the canvas already attached a user, reused need detach.");
            }
            Trace.info("VideoEngine", "setup local video renderer");
            // Returns -1 both when the video engine is not initialized and when the renderer setup
            // fails.
            boolean ok = videoEngine.isEngineInitialized() && videoEngine.sender.setupRenderer(render, mirror, x);
            if (ok) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    @Override
    public final int setupRemoteVideoRenderer(final IVideoRender render, long uid, int x, boolean mirror) {
        boolean ok = true;
        synchronized (this) {
            // Uid 0 fails the precondition before anything is logged or changed.
            Preconditions.checkArgument(uid != 0, "uid can not be 0.");
            Trace.info("RtcEngineImpl",
                    "setupRemoteVideoRenderer:"
                            + (render == null ? "null" : Integer.toHexString(render.hashCode()))
                            + ", uid:" + uid + ",render mode:" + x + ", mirror:" + mirror
            );
            if (!this.videoEnabled) {
                Trace.info("RtcEngineImpl", "setup remote video renderer error: video is not enabled!");
                return -1;
            }
            // The same reuse rule as for the local renderer, but the attached session is compared
            // with the target uid.
            if (render != null && render.isAttachedToSession()
                    && render.getAttachedSession() != uid) {
                throw new RuntimeException(
                        "the canvas already attached a user, reused need detach.");
            }
            Trace.info("VideoEngine", "setup remote video renderer");
            // ok starts as true, so the result depends only on initialization and on
            // setupRenderer.
            ok = videoEngine.isEngineInitialized() && videoEngine.receiverManager.setupRenderer(uid, render, mirror, x) && ok;
        }
        if (ok) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 停止渲染
     */
    private void stopVideoRendering(long uid) {
        Trace.info("RtcEngineImpl", "stopVideoRending(" + uid + ") start");
        if (uid == -1) {
            // Unlike the voice helpers, -1 here walks every entry without filtering out the local
            // uid.
            for (RemoteUserInfo user : remoteUsers.values()) {
                videoEngine.stopRendering(user.uid);
            }
        } else {
            videoEngine.stopRendering(uid);
        }
        Trace.info("RtcEngineImpl", "stopVideoRending(" + uid + ") done");
    }

    /**
     * 接收视频
     */
    private boolean startVideoReceive(long uid) {
        Trace.info("RtcEngineImpl", "startVideoReceive ->" + uid);
        boolean ok = true;
        // Asking for the local uid returns false and changes nothing.
        if (config.userId != uid) {
            if (uid == -1) {
                for (RemoteUserInfo user : remoteUsers.values()) {
                    // The channel's quality level comes from the lower of the local Netlib version
                    // and the peer's protocolVersion. For example, a local 5 and a peer 3 give
                    // toQualityLevel(3). Rendering starts before receiving.
                    videoEngine.createChannel(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.setVideoFormat(user.uid, audioMode);
                    videoEngine.setProtocolVersion(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.startRendering(user.uid);
                    videoEngine.startReceiving(user.uid);
                }
            } else {
                RemoteUserInfo user = remoteUsers.get(uid);
                // An unknown uid is skipped silently, and the method still returns true.
                if (user != null) {
                    videoEngine.createChannel(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.setVideoFormat(user.uid, audioMode);
                    videoEngine.setProtocolVersion(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.startRendering(user.uid);
                    videoEngine.startReceiving(user.uid);
                }
            }
        } else {
            ok = false;
        }
        Trace.info("RtcEngineImpl", "startVideoReceive done");
        return ok;
    }

    /**
     * 释放远端视频
     */
    private void deleteVideoChannel(long uid) {
        Trace.info("RtcEngineImpl", "deleteVideoChannel ->" + uid);
        if (uid == -1) {
            for (RemoteUserInfo user : remoteUsers.values()) {
                videoEngine.destroyChannel(user.uid);
            }
        } else {
            videoEngine.destroyChannel(uid);
        }
        Trace.info("RtcEngineImpl", "deleteVideoChannel done");
    }

    /**
     * 停止接收视频
     */
    private void stopVideoReceive2(long uid) {
        Trace.info("RtcEngineImpl", "stopVideoReceive(" + uid + ") start");
        if (uid == -1) {
            // Stops receiving only; channels and renderers stay in place, so startVideoReceive can
            // resume them.
            for (RemoteUserInfo user : remoteUsers.values()) {
                videoEngine.stopReceiving(user.uid);
            }
        } else {
            videoEngine.stopReceiving(uid);
        }
    }

    /**
     * 截屏功能
     */
    @Override
    public final synchronized int takeSnapshot(long uid) {
        FeaturesTracker.track(FeaturesTracker.FEATURE_SNAP_SHOT);
        Trace.info("RtcEngineImpl", "takeSnapshot: " + uid);
        Trace.info("VideoEngine", "take snapshot:" + uid);
        boolean ok = true;
        // Picks the local or the remote snapshot path by comparing uid with videoEngine.localChannelId;
        // an uninitialized engine yields -1.
        ok = (videoEngine.isEngineInitialized()
                && (uid == videoEngine.localChannelId
                        ? videoEngine.sender.takeSnapshot()
                        : videoEngine.receiverManager.takeSnapshot(uid))) && ok;
        if (ok) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final synchronized int setRole(int role) {
        Trace.info("RtcEngineImpl", "setRole: " + role);
        // Roles are refused with -2 unless audioEnabled is set.
        if (!audioEnabled) {
            Trace.info("RtcEngineImpl", "role only supported multi mode");
            return -2;
        }
        // Setting the current role again returns 0 with no side effects.
        if (role == this.multiModeUserRole) {
            return 0;
        }
        this.multiModeUserRole = role;
        // When not running, only the new role is stored, and nothing is started or stopped.
        if (running.get()) {
            if (netEngine != null) {
                // Role 1 is reported to the network engine as audience; any other role clears that
                // flag.
                netEngine.setAudience(role == 1);
            }
            if (this.multiModeUserRole == 1) {
                // Role 1 tears down every outgoing path in this order: AV recording of the local
                // user, audio recording, mixing, video send, preview and voice send.
                stopAVRecording(0);
                stopAudioRecording();
                stopAudioMixing();
                stopVideoSend();
                stopVideoPreview();
                stopVoiceSend();
            } else {
                // A failed voice send is reported through device event 3002, but preview and video
                // send still start.
                if (!startVoiceSend()) {
                    postTask(handler, new EventTask(eventHandler) {
                        @Override
                        void dispatch(IRtcEventHandler handler) {
                            handler.onDeviceEvent(3002,
                                    "start voice send error");
                        }
                    });
                }
                startVideoPreview();
                startVideoSend();
            }
        }
        return 0;
    }

    @Override
    public final synchronized int getRole() {
        return multiModeUserRole;
    }

    /**
     * 开启视频
     */
    @Override
    public final synchronized int enableVideo() {
        Trace.info("RtcEngineImpl", "enable video");
        if (this.videoEnabled) {
            Trace.info("RtcEngineImpl", "video is already enabled");
        } else {
            this.videoEnabled = true;
            // In state 3 the call switches to video mode right away: route 0 is selected,
            // proximity is turned off and remote video is started for all users.
            if (engineState.get() == 3) {
                Trace.info("RtcEngineImpl", "switchToVideoMode");
                audioDevice.setDeviceRoute(0);
                audioDevice.setProximityEnabled(false);

                // The local video send is skipped when isMultiModeHost reports true, or until the
                // call is established.
                if (!isMultiModeHost() && running.get()) {
                    startVideoSend();
                }
                startVideoReceive(-1);
                // videoEnabled is already true here, so the network mode becomes 2.
                netEngine.setMode(videoEnabled ? 2 : 1);
                syncState(AudioSession.SyncType.SYNC_MODE, -1L);
                trackVideoModeSwitch();
            }
        }

        // Registers the orientation sensor listener at most once, under the monitor's lock; the
        // enabled flag stops a second registration.
        if (this.videoEnabled) {
            NetworkMonitor monitor = networkMonitor;
            synchronized (monitor.lock) {
                if (monitor.sensor == null) {
                    Trace.error("WindowOrientationListener_J", "Cannot detect sensors. Not enabled");
                } else if (!monitor.enabled) {
                    monitor.sensorListener.reset();
                    monitor.sensorManager.registerListener(monitor.sensorListener, monitor.sensor,
                            monitor.rate, monitor.handler);
                    monitor.enabled = true;
                }
            }
        }

        Trace.info("RtcEngineImpl", "enable video : " + this.videoEnabled);
        // Returns 0 once video is enabled, including when it was enabled already.
        return this.videoEnabled ? 0 : -2;
    }

    @Override
    public final synchronized int disableVideo() {
        Trace.info("RtcEngineImpl", "disable video");
        if (this.videoEnabled) {
            this.videoEnabled = false;
            if (engineState.get() == 3) {
                Trace.info("RtcEngineImpl", "switchToAudioMode");
                // Proximity goes back to the stored audioCallProximity setting, and then all video
                // send, preview and receive is stopped.
                audioDevice.setProximityEnabled(audioCallProximity);
                stopVideoSend();
                stopVideoPreview();
                stopVideoReceive2(-1);
                // videoEnabled is already false here, so the network mode becomes 1.
                netEngine.setMode(videoEnabled ? 2 : 1);
                syncState(AudioSession.SyncType.SYNC_MODE, -1L);
                trackVideoModeSwitch();
            }
        } else {
            Trace.info("RtcEngineImpl", "video is already disabled");
        }

        if (!this.videoEnabled) {
            networkMonitor.disable();
        }

        // Returns 0 whenever video ends up disabled, including when it was disabled already.
        return !this.videoEnabled ? 0 : -1;
    }

    private void trackVideoModeSwitch() {
        // The switch is recorded only when audioEnabled is false.
        if (!audioEnabled) {
            FeaturesTracker.track(FeaturesTracker.FEATURE_SWITCH_P2P_TYPE);
        }
    }

    @Override
    public final synchronized int muteLocalVideoStream(boolean mute) {
        Trace.info("RtcEngineImpl", "muteLocalVideoStream: " + mute);
        // Returns -1 without storing anything when isMultiModeHost reports true.
        if (isMultiModeHost()) {
            Trace.info("RtcEngineImpl", "audience, unsupported muteLocalVideoStream");
            return -1;
        }
        // Stored even when not running, so startVideoSend applies it later.
        this.videoMuteLocalStream = mute;
        if (running.get()) {
            if (mute) {
                videoEngine.stopSending();
            } else {
                videoEngine.startSending();
            }
            // Peers learn the new camera state only when the engine is running.
            syncState(AudioSession.SyncType.SYNC_VIDEO_CAMERA, -1L);
        }
        return 0;
    }

    @Override
    public final synchronized int muteRemoteVideoStream(long uid, boolean mute) {
        Trace.info("RtcEngineImpl", "muteRemoteVideoStream: " + uid + "#" + mute);
        if (mute) {
            // The receive call is made only when the state would change, so repeated mute or
            // unmute calls are no-ops. Unmuting goes through startVideoReceive, which adds the
            // channel and starts rendering again.
            if (!remoteVideoStreamMuted(uid)) {
                stopVideoReceive2(uid);
            }
        } else {
            if (remoteVideoStreamMuted(uid)) {
                startVideoReceive(uid);
            }
        }
        return 0;
    }

    @Override
    public final synchronized boolean localVideoStreamMuted() {
        return this.videoMuteLocalStream;
    }

    @Override
    public final boolean remoteVideoStreamMuted(long uid) {
        boolean ok;
        synchronized (this) {
            Trace.info("VideoEngine", "receiving: " + uid + "?");
            // Muted means not receiving, so an uninitialized video engine reports every remote
            // stream as muted.
            boolean receiving = videoEngine.isEngineInitialized() && videoEngine.receiverManager.isReceiving(uid);
            ok = !receiving;
        }
        return ok;
    }

    @Override
    public final void setAsMainArea(long uid, IRtcRoomServerHandler
            callback) {
        // Failures are reported through the callback, which may be null: 300 without bypass RTMP
        // support, 301 without an anchor token, 400 when building the request throws.
        if (!bypassRtmpSupported) {
            if (callback != null) {
                callback.onResult(300, "not in live mode");
            }
            Trace.error("RtcEngineImpl", "setAsMainArea not live mode ");
        } else {
            if (TextUtils.isEmpty(anchorToken)) {
                if (callback != null) {
                    callback.onResult(301, "not anchor");
                }
                Trace.error("RtcEngineImpl", "setAsMainArea not anchor");
            } else {
                try {
                    RoomCommandRequest bypassRtmpRequest = new RoomCommandRequest();
                    long channel = config.channel;
                    String roomServerToken = config.roomServerToken;
                    long userId = config.userId;
                    // The request path is the room command base with the channel id appended as
                    // the last segment.
                    String url = String.format(Locale.getDefault(), "%s/%d",
                            "https://roomserver.example/v1/sdk/command/rooms", Long.valueOf(channel));
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Token", roomServerToken);
                    JSONObject body = new JSONObject();
                    // The body carries the caller's uid as suid, the channel as cid, the target
                    // uid and command 10001; the room server token goes in the Token header.
                    body.put("suid", userId);
                    body.put("cid", channel);
                    body.put("uid", uid);
                    body.put("cmd", 10001);
                    HttpRequest request = new HttpRequest(url, body.toString(),
                            new RoomCommandRequest.ResultCallback(bypassRtmpRequest, callback));
                    request.headers = headers;
                    // The timeout is 3000 ms. The request runs on a new thread, so the caller is
                    // not blocked, and the outcome arrives through ResultCallback.
                    request.timeout = 3000;
                    new Thread(new HttpRequest.RequestTask(request)).start();
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(400, e.getMessage());
                    }
                    Trace.error("RtcEngineImpl", e.getMessage());
                }
            }
        }
    }

    private void syncState(final AudioSession.SyncType type, long uid) {
        // A no-op when no audio session exists or the engine is not running.
        if (audioSession != null && running.get()) {
            // The state sent to peers holds the local audio mute, the video send mute, and mode 2
            // for video or 1 for audio.
            final AudioSession.SyncState state = new AudioSession.SyncState(localAudioStreamMuted(),
                    !videoEngine.isSending(), videoEnabled ? 2 : 1);

            List<Long> list;
            // A positive uid targets one user. Callers pass -1, which broadcasts to every remote
            // user in remoteUsers with the local uid removed.
            if (uid > 0) {
                list = new ArrayList<>();
                list.add(uid);
            } else {
                list = new ArrayList<Long>(remoteUsers.keySet());
                list.remove(config.userId);
            }
            audioSession.sendSync(type, state, list);
        }
    }

    /**
     * 开始录制
     */
    @Override
    public final synchronized int startAVRecording(long uid) {
        FeaturesTracker.track(FeaturesTracker.FEATURE_RECORD);
        // The local uid is mapped to 0, the recorder's key for the local user.
        if (uid == config.userId) {
            uid = 0L;
        }
        // Checked in order: a recorder must exist, startLocalRecord must succeed, and only then
        // does the recorder start.
        boolean ok = recorder != null && startLocalRecord() && recorder.startRecord(uid);
        if (ok) {
            // onRecordStarted is called here only for remote uids.
            if (uid != 0) {
                onRecordStarted(uid);
            }
            return 0;
        } else
            return -1;
    }

    /**
     * A remote user's recording starts on a key frame, so one is requested from that user.
     */
    private void onRecordStarted(long uid) {
        syncState(AudioSession.SyncType.REQ_VIDEO_KEY_FRAME, uid);
    }

    /**
     * 停止录制
     */
    @Override
    public final synchronized int stopAVRecording(long uid) {
        // Uses the same mapping of the local uid to 0 as startAVRecording.
        boolean ok = recorder != null && recorder.stopRecord(uid == config.userId ? 0L : uid);
        if (ok) {
            return 0;
        } else
            return -1;
    }

    @Override
    public final synchronized int startAudioRecording() {
        FeaturesTracker.track(FeaturesTracker.FEATURE_AUDIO_RECORD);
        // Like AV recording, this requires startLocalRecord to succeed before the audio recorder
        // starts.
        boolean ok = recorder != null && startLocalRecord() && recorder.startAudioRecord();
        if (ok) {
            return 0;
        } else
            return -1;
    }

    @Override
    public final synchronized int stopAudioRecording() {
        // Returns -1 when no recorder exists or stopping fails.
        boolean ok = recorder != null && recorder.stopAudioRecord();
        if (ok) {
            return 0;
        } else
            return -1;
    }

    /*
     * Acts as the engine facade: app calls go to the native voice engine, the video engine, the
     * network engine and the recorder, and their callbacks come back as events for the app's
     * IRtcEventHandler. Each event is wrapped in an EventTask and posted on the shared handler, so the
     * app is notified there rather than on the reporting thread. Every native voice call is bracketed
     * by acquire(false) and release() on the wrapper's native engine. onConnectedServer reads and
     * clears the joinPending and disconnectNotified flags to tell a first join from a relogin. It also
     * uses activeCount to allow one repeated relogin before reporting a disconnect.
     */

	@Override
	public final void onLowStorageSpaceWarning(final long availableSize) {
		Trace.error(TAG, "onLowStorageSpaceWarning ->" + availableSize);
		postTask(handler, new EventTask(eventHandler) {
			@Override
			void dispatch(IRtcEventHandler eventHandler) {
				eventHandler.onLowStorageSpaceWarning(availableSize);
			}
		});
		// 10 * 1024 * 1024 = 10,485,760 bytes; the warning is always posted, but recording only
		// stops below this amount.
		if (availableSize < 1024 * 1024 * 10) {
			recorder.stopRecording();
		}
	}

	@Override
	public final void onAVRecordingCompletion(final long uid, final String recordFileName) {
		// A uid of 0 is reported to the app as config.userId, the local user.
		final long userId = uid == 0 ? config.userId : uid;
		Trace.info(TAG, "onAVRecordingCompletion ->" + uid);
		postTask(handler, new EventTask(eventHandler) {
			@Override
			void dispatch(IRtcEventHandler eventHandler) {
				eventHandler.onAVRecordingCompletion(userId, recordFileName);
			}
		});
	}

	@Override
	public final void onAudioRecordingCompletion(final String filePath) {
		Trace.info(TAG, "onAudioRecordingCompletion");
		postTask(handler, new EventTask(eventHandler) {
			@Override
			void dispatch(IRtcEventHandler eventHandler) {
				eventHandler.onAudioRecordingCompletion(filePath);
			}
		});
	}

	@Override
	public final boolean registerAVRecording(long uid, long recordInstance) {
		// Audio is registered first; if it fails, the video side is never touched.
		if (!voiceEngine.registerAVRecording(uid, recordInstance)) {
			return false;
		}
		// Only audioMode 5 pairs a video registration with the audio one.
		if (audioMode == 5) {
			VideoEngine videoEngine = this.videoEngine;
			Trace.info("VideoEngine", "register av recording:" + uid);
			boolean failed;
			if (!videoEngine.isEngineInitialized()) {
				failed = true;
			} else if (uid == 0) {
				failed = !videoEngine.sender.registerRecording(recordInstance);
			} else {
				failed = !videoEngine.receiverManager.registerUserRecording(uid, recordInstance);
			}
			if (failed) {
				// roll back the audio side registration
				voiceEngine.registerAVRecording(uid, 0L);
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean registerAudioRecording(long instance) {
		VoiceEngineWrapper voe = this.voiceEngine;
		boolean registered = false;
		// True only when audio is enabled and multiModeUserRole is 1; the flag is passed to the
		// native call.
		boolean anchorAudio = audioEnabled && multiModeUserRole == 1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			registered = nativeEngine.registerAudioRecording(nativeEngine.nativeHandle, instance, anchorAudio);
		}
		// release() runs whether or not acquire succeeded, as in every other native call in this
		// class.
		voe.nativeEngine.release();
		return registered;
	}

	/**
	 * Does nothing unless bypass RTMP is enabled. With two or more remote users, a requested 24
	 * fps drops to 15, while 15 or less is left alone. With zero or one remote user, the
	 * configured videoFrameRate is restored at the requested size.
	 */
	private void limitVideoFrameRate() {
		if (!isBypassRtmpEnabled()) {
			return;
		}
		VideoCapability requestedParams = videoEngine.getRequestedCapability();
		if (remoteUsers.size() - (remoteUsers.containsKey(config.userId) ? 1 : 0) > 1) {
			if (requestedParams.frameRate > 15) {
				videoEngine.setVideoProfile(requestedParams.width, requestedParams.height, 15);
			}
		} else {
			videoEngine.setVideoProfile(requestedParams.width, requestedParams.height, videoFrameRate);
		}
	}

	@Override
	public final synchronized int startPlayCapturedAudio() {
		Trace.info(TAG, "start play capture audio");
		if (voiceEngine == null) {
			Trace.error(TAG, "start play capture audio error, voe is null!");
			// -501 means no voice engine; result stays -1 if the native engine cannot be acquired.
			return -501;
		}

		// every native call is wrapped in acquire/release of the native engine
		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.startPlayCapturedAudio(nativeEngine.nativeHandle);
			// notifyStarted is only sent when the native start returned 0.
			if (result == 0) {
				voe.nativeEngine.notifyStarted(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int stopPlayCapturedAudio() {
		Trace.info(TAG, "stop play capture audio");
		if (voiceEngine == null) {
			Trace.error(TAG, "stop play capture audio error, voe is null!");
			return -501;
		}

		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.stopPlayCapturedAudio(nativeEngine.nativeHandle);
			if (result == 0) {
				voe.nativeEngine.notifyStopped(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int setPlayCapturedAudioVolume(float playGain) {
		Trace.info(TAG, "set play capture audio volume:" + playGain);
		if (voiceEngine == null) {
			Trace.error(TAG, "set play capture audio volume error, voe is null!");
			return -501;
		}

		// Clamps the gain into [0, 1]; for example, 1.5 becomes 1 and -0.2 becomes 0.
		if (playGain > 1f) {
			playGain = 1f;
		} else if (playGain < 0f) {
			playGain = 0f;
		}
		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.setPlayCapturedAudioVolume(nativeEngine.nativeHandle, playGain);
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int startAudioMixing(String filename, boolean loop, boolean mixAllPeerMix, int loopCount, float playGain) {
		FeaturesTracker.track(FeaturesTracker.FEATURE_AUDIO_MIX);
		// Refused with -700 before any voice engine or file check is made.
		if (isMultiModeHost()) {
			Trace.info(TAG, "audience unsupported startAudioMixing");
			return -700;
		}

		if (voiceEngine == null) {
			Trace.error(TAG, "start audio mixing error, voe is null!");
			return -501;
		}

		// An empty path returns -400. A path that is missing or is a directory returns -701.
		if (StringUtils.isEmpty(filename)) {
			Trace.error(TAG, "start audio mixing error, file path is empty!");
			return -400;
		}

		File file = new File(filename);

		if (!file.exists() || !file.isFile()) {
			Trace.error(TAG, "start audio mixing error, file illegality!");
			return -701;
		}

		if (playGain < 0) {
			playGain = 0;
		}
		// Clamps to at most 1 and rounds to one decimal. For example, 0.47 gives 4.7, rounds to 5
		// and becomes 0.5; 1.3 becomes 1.0. The rounded value is also kept in
		// audioMixingStreamVolume.
		audioMixingStreamVolume = Math.round((playGain > 1.0f ? 1.0f : playGain) * 10f) / 10f;
		Trace.info(TAG, "start audio mixing (file:" + file.getName() + ",loop:" + loop + ",replace:"
				+ mixAllPeerMix + ",cycle:"
				+ loopCount + ",volume:" + audioMixingStreamVolume + ")");
		VoiceEngineWrapper voe = voiceEngine;
		float volume = audioMixingStreamVolume;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.startAudioMixing(nativeEngine.nativeHandle, filename, loop, mixAllPeerMix, loopCount, volume);
			if (result == 0) {
				voe.nativeEngine.notifyStarted(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int stopAudioMixing() {
		if (isMultiModeHost()) {
			Trace.info(TAG, "audience unsupported stopAudioMixing");
			return -700;
		}

		if (voiceEngine == null) {
			Trace.error(TAG, "stop audio mixing error, voe is null!");
			return -501;
		}

		Trace.info(TAG, "stop audio mixing");
		VoiceEngineWrapper voe = voiceEngine;
		int result = -1;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			result = nativeEngine.stopAudioMixing(nativeEngine.nativeHandle);
			if (result == 0) {
				voe.nativeEngine.notifyStopped(0L);
			}
		}
		voe.nativeEngine.release();
		return result;
	}

	@Override
	public final synchronized int resumeAudioMixing() {
		if (voiceEngine == null) {
			Trace.error(TAG, "resume audio mixing error, voe is null!");
			return -501;
		}

		// Returns 0 whenever a voice engine exists, whatever the native call or acquire did.
		Trace.info(TAG, "resume audio mixing");
		VoiceEngineWrapper voe = voiceEngine;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			nativeEngine.resumeAudioMixing(nativeEngine.nativeHandle);
		}
		voe.nativeEngine.release();
		return 0;
	}

	@Override
	public final synchronized int pauseAudioMixing() {
		if (voiceEngine == null) {
			Trace.error(TAG, "pause audio mixing error, voe is null!");
			// Unlike the other audio methods here, a missing voice engine gives -1 rather than
			// -501.
			return -1;
		}

		Trace.info(TAG, "pause audio mixing");
		VoiceEngineWrapper voe = voiceEngine;
		if (voe.nativeEngine.acquire(false)) {
			VoiceEngineNative nativeEngine = voe.nativeEngine;
			nativeEngine.pauseAudioMixing(nativeEngine.nativeHandle);
		}
		voe.nativeEngine.release();
		return 0;
	}

	@Override
	public final int updateSharedEGLContext(javax.microedition.khronos.egl.EGLContext sharedContext) {
		if (videoEngine == null) {
			Trace.error(TAG, "updateSharedEGL10Context error, vie is null");
			return -1;
		}

		Trace.info(TAG, "updateSharedEGL10Context:" + sharedContext);
		VideoEngine engine = videoEngine;
		Trace.info("VideoEngine", "update shared egl context");
		// -1 means no video engine and -2 means it is not ready; 0 only after both local and
		// remote video received the context.
		if (!engine.isEngineInitialized()) {
			return -2;
		}
		EglBase.Context eglContext = null;
		// A null context is passed on as null to both local and remote video.
		if (sharedContext != null) {
			eglContext = EglBase.wrapEgl10Context(sharedContext);
		}
		engine.sender.setSharedEglContext(eglContext);
		engine.receiverManager.updateSharedContext(eglContext);
		return 0;
	}

	@Override
	public final int updateSharedEGLContext(android.opengl.EGLContext sharedContext) {
		if (videoEngine == null) {
			Trace.error(TAG, "updateSharedEGL14Context error, vie is null");
			return -1;
		}

		Trace.info(TAG, "updateSharedEGL14Context:" + sharedContext);
		VideoEngine engine = videoEngine;
		Trace.info("VideoEngine", "update shared egl context");
		if (!engine.isEngineInitialized()) {
			return -2;
		}
		EglBase.Context eglContext = null;
		if (sharedContext != null) {
			eglContext = EglBase.wrapEgl14Context(sharedContext);
		}
		engine.sender.setSharedEglContext(eglContext);
		engine.receiverManager.updateSharedContext(eglContext);
		return 0;
	}

	@Override
	public final void onConnectedServer(final auth_result result) {

		// Each compareAndSet both reads and clears its flag, so later callbacks see false until
		// the flag is set again.
		boolean joinPending = this.joinPending.compareAndSet(true, false);
		boolean disconnectNotified = this.disconnectNotified.compareAndSet(true, false);
		// Stored before the switch because the relogin and call-setup branches below read the
		// field rather than result.
		authCode = result.code;
		switch (result.code) {
			case 200: {
				// Code 200 stamps the connect time and marks the timing as connected, whatever the
				// flags say.
				ConnectTiming timing = statsMonitor.connectTiming;
				timing.connectedTime = SystemClock.elapsedRealtime();
				timing.connected = true;
				Trace.info(TAG, "onConnectedServer, signalElapsed->" + statsMonitor.connectTiming.getSignalElapsed()
						+ ", connectElapsed->" + statsMonitor.connectTiming.getConnectElapsed());
				break;
			}
			case 101: {
				StatisticsMonitor monitor = statsMonitor;
				// Code 101 posts a StatisticsMonitor$2 task on the monitor's own stats handler.
				HandlerUtils.HandlerUtil.post(monitor.monitorHandler, new StatisticsMonitor$2(monitor));
				break;
			}
		}

		// both the first login and a relogin are handled here
		if (joinPending || disconnectNotified) {
			Trace.info(TAG, "onConnectedServer->" + result.toString());

			// Both flags have already been cleared at this point, so an early return here drops
			// this callback's join or relogin report.
			if (engineState.get() != 3) {
				Trace.info(TAG, "status not running");
				return;
			}

			boolean isAudioHighQuality = false;
			// High quality survives only if it was requested, the server marked it legal, and the
			// device supports it. Otherwise the field is overwritten with false for later calls
			// too.
			if (audioHighQuality && result.audioQualityLegal) {
				VoiceEngineWrapper voe = voiceEngine;
				boolean supported = false;
				if (voe.nativeEngine.acquire(false)) {
					VoiceEngineNative nativeEngine = voe.nativeEngine;
					supported = nativeEngine.isDeviceHighQualityAudioSupported(nativeEngine.nativeHandle);
				}
				voe.nativeEngine.release();
				isAudioHighQuality = supported;
			}
			this.audioHighQuality = isAudioHighQuality;

			if (joinPending) {
				postTaskNow(handler, new EventTask(eventHandler) {
					@Override
					void dispatch(IRtcEventHandler eventHandler) {
						eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName,
								statsMonitor.connectTiming.getAudioMediaTime());
					}
				});
			} else {
				// Relogin outcomes. With 200, the counter resets. With 101 and count 1, the count
				// becomes 2, relogin() runs and the method returns before call setup. Any other
				// non-200 with a nonzero count reports onDisconnectServer(1). With count 0, the
				// failure code goes to the app through onJoinedChannel.
				if (authCode == 200) {
					activeCount.set(0);
				} else {
					int count = activeCount.get();
					if (authCode == 101 && count == 1) {
						Trace.info(TAG, "relogin timeout, try again!");
						activeCount.incrementAndGet();
						updateMediaReady();
						return;
					} else if (count != 0) {
						postTask(handler, new EventTask(eventHandler) {
							@Override
							void dispatch(IRtcEventHandler eventHandler) {
								eventHandler.onDisconnectServer(1);
							}
						});
					} else {
						postTaskNow(handler, new EventTask(eventHandler) {
							@Override
							void dispatch(IRtcEventHandler eventHandler) {
								eventHandler.onJoinedChannel(result.code, result.audioFileName, result.videoFileName,
										statsMonitor.connectTiming.getAudioMediaTime());
							}
						});
					}
				}
			}
			// Call setup runs only for a 200 result with audio enabled; both sides' protocol
			// versions are taken from Netlib.version().
			if (authCode == 200 && audioEnabled) {
				rtc_parameter rtcPara = new rtc_parameter();
				rtcPara.audio_parameter = CodecUtil.getCodecType(audioEnabled);
				rtcPara.video_parameter = 5;
				rtcPara.video_resolution = CodecSelector.getLevelForCpu(audioEnabled);
				rtcPara.my_protocal_version = Netlib.version();
				rtcPara.other_protocal_version = Netlib.version();
				rtcPara.other_screen_resolution = 0;
				rtcPara.other_net_type = toNetworkType(10);
				onCallEstablished(rtcPara);
			}
		}
	}

	/**
	 * Converts bps to kbps with integer division, so 800000 becomes 800 and 1500 becomes 1. Zero
	 * or a negative value is sent as -1.
	 */
	private void applyVideoMaxBitrate() {
		int kbpsMax = videoMaxBitrate > 0
				? videoMaxBitrate / 1000 : -1;
		netEngine.setMaxVideoBitrate(kbpsMax);
	}

	/**
	 * Returns true at once after a successful init. Otherwise it needs storage permission and an
	 * external "record" directory, then initializes the recorder in a new timestamped subfolder.
	 */
	private boolean startLocalRecord() {
		if (joined) {
			return true;
		}
		if (!PermissionUtil.hasStoragePermission(EngineConstants.context)) {
			Trace.error(TAG, "init local record error: no permission!");
			return false;
		}
		if (EngineConstants.context.getExternalFilesDir("record") == null) {
			Trace.error(TAG, "init local record error: can not find dir!");
			return false;
		}
		File fileDir = EngineConstants.context.getExternalFilesDir("record");
		String filePath = fileDir == null ? null : fileDir.getAbsolutePath();
		if (StringUtils.isEmpty(filePath)) {
			return false;
		}
		// The folder name is a fourteen-digit local timestamp at one-second resolution, so two
		// calls in the same second choose the same path.
		String file = filePath + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		File path = new File(file);
		if (path.exists()) {
			path.delete();
		}
		// If mkdirs fails, joined is unchanged and false is returned.
		if (path.mkdirs()) {
			joined = recorder.init(this, this, path.getAbsolutePath());
		}
		return joined;
	}

    /*
     * Receives call and network callbacks and drives the voice engine, video engine, audio devices and
     * statistics from them. Application events go to the IRtcEventHandler as EventTask runnables
     * posted on the engine handler. Most callbacks do nothing unless engineState is 3. The first
     * onCallEstablished flips running to true and runs the one-time setup. Users reported before that
     * are held in userInfos and replayed once setup ends. Join, leave and establishment are
     * synchronized on the instance because they share remoteUsers and the per-user media channels.
     */

    @Override
    public final synchronized void onCallEstablished(rtc_parameter info) {
        Trace.info("RtcEngineImpl", "onCallEstablished");
        Trace.info("RtcEngineImpl", info.toString());
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        // Only the call that wins this compareAndSet does the setup. Any later call only logs a
        // reconnect, so nothing is started twice.
        if (running.compareAndSet(false, true)) {
            // Example: local 26 and remote 23 give 23. That is below 24, so high-quality audio is
            // turned off further down.
            protocolVersion = Math.min(info.my_protocal_version, info.other_protocal_version);
            Trace.info("RtcEngineImpl", "my protocol version -> " + info.my_protocal_version);
            Trace.info("RtcEngineImpl", "remote protocol version -> " + info.other_protocal_version);
            // create host
            RemoteUserInfo host = new RemoteUserInfo();
            host.uid = config.userId;
            host.protocolVersion = protocolVersion;
            remoteUsers.put(config.userId, host);

            StatisticsMonitor statistics = statsMonitor;
            long userId = config.userId;
            // Local stats are written under the monitor's lock because other code using
            // statsMonitor takes the same lock.
            synchronized (statistics.lock) {
                statistics.txStats.uid = userId;
                statistics.txStats.joinedTimestamp = SystemClock.elapsedRealtime();
            }

            //  set codec params
            audioCodecIndex = info.audio_parameter;
            Trace.info("RtcEngineImpl", "audio codec index -> " + audioCodecIndex);
            // The value comes from info.video_parameter and is logged as the video codec index.
            audioMode = info.video_parameter;

            Trace.info("RtcEngineImpl", "video codec index -> " + audioMode);
            Trace.info("RtcEngineImpl", "video other decode resolution index -> " + info.video_resolution);
            maxVideoLayer = info.video_resolution;

            // Example: pendingCount 3 with a peer resolution index of 2 gives 2. A lower
            // pendingCount stays as it is.
            pendingCount = Math.min(pendingCount, maxVideoLayer);
            Trace.info("RtcEngineImpl", "video encode resolution index -> " + pendingCount);
            jitterSize = netEngine.getJitterSize();
            Trace.info("RtcEngineImpl", "jitter size -> " + jitterSize);
            // disable voice high quality mode
            if (protocolVersion < 24) {
                Trace.info("RtcEngineImpl", "disable audio high quality");
                audioHighQuality = false;
            }
            // Tells the application the call is up before the audio devices are started below.
            postTaskNow(handler, new EventTask(this.eventHandler) {
                @Override
                final void dispatch(IRtcEventHandler handler) {
                    handler.onCallEstablished();
                }
            });
            // start audio manager
            AudioDeviceManager manager = this.audioDevice;
            int defaultDevice;
            // Video calls default to device 0 and audio-only calls to 2. The value is applied only
            // when the manager has no default yet (defaultAudioDevice is -1).
            if (videoEnabled) {
                defaultDevice = 0;
            } else {
                defaultDevice = 2;
            }
            isMusicMode();
            Checks.checkNotNull(Integer.valueOf(defaultDevice),
                    "RtcAudioDeviceManager start error, default audio device is null");
            Checks.checkNotNull(this, "RtcAudioDeviceManager start error, event callback is null");
            Trace.info("RtcAudioDeviceManager", "start");
            HandlerUtil.checkThread();
            // If the manager is already RUNNING, only an error is logged and the whole startup
            // block is skipped. setCallMode below still runs.
            if (manager.state == AudioDeviceManager.State.RUNNING) {
                Trace.error("RtcAudioDeviceManager", "AudioManager is already active");
            } else {
                Trace.debug("RtcAudioDeviceManager", "AudioManager starts...");
                manager.listener = this;
                manager.state = AudioDeviceManager.State.RUNNING;
                // save the system audio state
                manager.savedAudioMode = manager.audioManager.getMode();
                manager.savedIsSpeakerPhoneOn = manager.audioManager.isSpeakerphoneOn();
                manager.savedIsMicrophoneMute = manager.audioManager.isMicrophoneMute();
                Trace.info("RtcAudioDeviceManager",
                        "save system audio state[audio mode:" + AudioDeviceManager.audioModeToString(manager.savedAudioMode)
                        + ", microphone mute:" + manager.savedIsMicrophoneMute + ", speakerphone on:" + manager.savedIsSpeakerPhoneOn + "]");
                manager.hasWiredHeadset = manager.audioManager.isWiredHeadsetOn();
                manager.audioFocusChangeListener = AudioDeviceManager::onAudioFocusChange;
                int streamType = AudioParams.getStreamType();
                int audioSource = AudioParams.getAudioSource();
                // Duration hint 2 is Android's AUDIOFOCUS_GAIN_TRANSIENT, and a return of 1 means
                // the request was granted. A denied request is only logged, and startup continues.
                if (manager.audioManager.requestAudioFocus(manager.audioFocusChangeListener, streamType, 2) == 1) {
                    Trace.info("RtcAudioDeviceManager",
                            "Audio focus request granted for " + AudioDeviceManager.streamTypeToString(streamType));
                } else {
                    Trace.error("RtcAudioDeviceManager", "Audio focus request failed");
                }
                int mode;
                // Channel profile 1 uses audio mode 0 (MODE_NORMAL). Any other profile uses 3
                // (MODE_IN_COMMUNICATION). A device compat entry overrides either choice.
                if (EngineConstants.channelProfile == 1) {
                    mode = 0;
                } else {
                    mode = 3;
                }
                if (DeviceCompat.has(CompatKeys.AUDIO_MODE)) {
                    mode = DeviceCompat.getInt(CompatKeys.AUDIO_MODE, mode);
                    Trace.info("AudioDeviceCompat", "audio mode compat: " + mode);
                }
                Trace.info("RtcAudioDeviceManager", "set audio mode: " + AudioDeviceManager.audioModeToString(mode));
                manager.audioManager.setMode(mode);
                // log the stream volumes periodically
                AudioDeviceManager.VolumeLogger volumeLogger = manager.volumeLogger;
                // Logs stream volumes every 5 s after a 5 s delay, using the maximum volumes of
                // streams 2, 0 and 3 (ring, voice call, music).
                volumeLogger.timer = new Timer("VolumeLogger");
                volumeLogger.timer.schedule(volumeLogger.new LogVolumeTask(volumeLogger.audioManager.getStreamMaxVolume(2),
                        volumeLogger.audioManager.getStreamMaxVolume(0),
                        volumeLogger.audioManager.getStreamMaxVolume(3)), 5000L, 5000L);
                // Unmutes the microphone, clears both device selections to -1 and empties the
                // device list before updateAudioDeviceState runs.
                manager.setMicrophoneMute(false);
                manager.selectedAudioDevice = -1;
                manager.userSelectedAudioDevice = -1;
                if (manager.defaultAudioDevice == -1) {
                    manager.defaultAudioDevice = defaultDevice;
                }
                manager.audioDevices.clear();
                // start bluetooth
                BluetoothManager bluetoothManager = manager.bluetoothManager;
                HandlerUtil.checkThread();
                Trace.debug("BluetoothManager", "start");
                // Bluetooth startup stops at the first failed check (permission, SCO off-call
                // support, state not UNINITIALIZED, no adapter, proxy failure). Each failure is
                // only logged, and audio startup goes on without Bluetooth.
                if (!PermissionUtil.hasBluetoothPermission(bluetoothManager.context)) {
                    Trace.error("BluetoothManager", "Missing permission android.permission.BLUETOOTH");
                } else if (!bluetoothManager.audioManager.isBluetoothScoAvailableOffCall()) {
                    Trace.error("BluetoothManager", "Bluetooth is not available off call");
                } else if (bluetoothManager.bluetoothState != BluetoothManager.State.UNINITIALIZED) {
                    Trace.error("BluetoothManager", "Invalid BT state");
                } else {
                    bluetoothManager.bluetoothHeadset = null;
                    bluetoothManager.bluetoothDevice = null;
                    bluetoothManager.scoConnectionAttempts = 0;
                    bluetoothManager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothManager.bluetoothAdapter == null) {
                        Trace.error("BluetoothManager", "Bluetooth is not supported  on this hardware platform");
                    } else {
                        BluetoothManager.logBluetoothAdapterInfo(bluetoothManager.bluetoothAdapter);
                        // Profile 1 is the HEADSET profile. Connection events arrive through
                        // serviceListener.
                        if (!bluetoothManager.bluetoothAdapter.getProfileProxy(bluetoothManager.context,
                                bluetoothManager.serviceListener, 1)) {
                            Trace.error("BluetoothManager", "BluetoothAdapter.getProfileProxy(HEADSET) failed");
                        } else {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                            filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
                            filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
                            ReceiverUtils.register(bluetoothManager.context, bluetoothManager.receiver, filter);
                            Trace.debug("BluetoothManager",
                                    "HEADSET profile state: "
                                    + BluetoothManager.stateToString(bluetoothManager.bluetoothAdapter.getProfileConnectionState(1)));
                            Trace.debug("BluetoothManager", "Bluetooth proxy for headset profile has started");
                            // The state leaves UNINITIALIZED only on this path, so a second start
                            // fails the "Invalid BT state" check.
                            bluetoothManager.bluetoothState = BluetoothManager.State.HEADSET_UNAVAILABLE;
                            Trace.debug("BluetoothManager", "start done: BT state=" + bluetoothManager.bluetoothState);
                        }
                    }
                }
                manager.updateAudioDeviceState();
                // Wired headset plug events are watched from here on. hasWiredHeadset above gives
                // the state at start.
                ReceiverUtils.register(manager.context, manager.wiredHeadsetReceiver,
                        new IntentFilter("android.intent.action.HEADSET_PLUG"));
                // start proximity tracking
                CallProximityManager proximityManager = manager.proximityManager;
                Trace.info("CallProximityManager", "start tracking");
                // sensorRegistered keeps the sensor from being registered twice. Delay 3 is
                // SENSOR_DELAY_NORMAL. If there is no proximity sensor, only screen control and
                // the display observer are set up.
                if (proximityManager.proximitySensor != null && !proximityManager.sensorRegistered) {
                    proximityManager.tracking = true;
                    Log.d("CallProximityManager", "Register sensor");
                    proximityManager.sensorManager.registerListener(proximityManager, proximityManager.proximitySensor, 3);
                    proximityManager.sensorRegistered = true;
                }
                if (!proximityManager.screenControlEnabled) {
                    proximityManager.screenController.setEnabled(true);
                    proximityManager.screenControlEnabled = true;
                }
                if (proximityManager.displayObserver != null) {
                    CallProximityManager.DisplayObserver displayObserver = proximityManager.displayObserver;
                    displayObserver.displayManager.registerDisplayListener(displayObserver, null);
                }
                Trace.info("RtcAudioDeviceManager",
                        "audio profile is: " + RtcChannelProfile.toString(EngineConstants.channelProfile));
                Trace.info("RtcAudioDeviceManager", "audio mode is: " + AudioDeviceManager.audioModeToString(mode));
                Trace.info("RtcAudioDeviceManager", "stream type is: " + AudioDeviceManager.streamTypeToString(streamType));
                Trace.info("RtcAudioDeviceManager", "audio source is: " + AudioDeviceManager.audioSourceToString(audioSource));
                Trace.debug("RtcAudioDeviceManager", "AudioManager started");
            }
            // Call mode is used only for audio-only calls with audioCallProximity set.
            audioDevice.setCallMode(!videoEnabled && audioCallProximity);
            NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
            int netType = 0;
            // The peer's network type is mapped to a monitor value only when audioEnabled is
            // false; otherwise 0 is sent. Example: other_net_type 2 maps to 20, and an unlisted
            // type such as 5 maps to 0.
            if (!audioEnabled) {
                switch (info.other_net_type) {
                    case 1:
                        netType = 40;
                        break;
                    case 2:
                        netType = 20;
                        break;
                    case 11:
                        netType = 50;
                        break;
                    case 12:
                        netType = 30;
                        break;
                }
            }
            monitor.setPeerNetType(netType);
            // start voice & video
            if (isMultiModeHost()) {
                Trace.info("RtcEngineImpl", "role is audience");
            } else {
                // start voice send
                if (!startVoiceSend()) {
                    postTask(handler, new EventTask(this.eventHandler) {
                        @Override
                        final void dispatch(IRtcEventHandler handler) {
                            handler.onDeviceEvent(3002, "start voice send error");
                        }
                    });
                }
                // start video send
                startVideoSend();
            }
            // process pending users
            for (int i = 0, size = userInfos.size(); i < size; i++) {
                long uid = userInfos.keyAt(i);
                onUserJoin(uid, userInfos.get(uid));
            }
            userInfos.clear();
        } else {
            Trace.info("RtcEngineImpl", "reConnecting");
        }

    }

    /**
     * P2P通话状态变更
     */
    @Override
    public final void onP2PState(int state) {
        Trace.info("RtcEngineImpl", "onP2PState->" + state);
        // hasVideo is true only for state 4 and false for every other state.
        hasVideo = state == 4;
    }

    @Override
    public final synchronized void onUserJoin(final long uid, user_info info) {
        Trace.info("RtcEngineImpl", "onUserJoin->" + uid + ", " + info.toString());
        // pending user
        if (!running.get()) {
            userInfos.put(uid, info);
            Trace.info("RtcEngineImpl", "pending user");
            return;
        }
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        // On a repeated join, the old video and voice channels for the uid are torn down before
        // being recreated below. The existing RemoteUserInfo is kept and not refreshed from info.
        if (remoteUsers.containsKey(uid)) {
            // stop video
            videoEngine.stopRendering(uid);
            videoEngine.stopReceiving(uid);
            videoEngine.destroyChannel(uid);
            // stop audio
            voiceEngine.stopReceiving(uid);
            voiceEngine.stopPlayout(uid);
            voiceEngine.deleteChannel(uid);
            if (audioSession != null) {
                audioSession.updateUser(uid);
            }
        } else {
            RemoteUserInfo remote = new RemoteUserInfo();
            remote.uid = uid;
            remote.protocolVersion = info.net_version;
            remote.joinType = info.join_type;
            remoteUsers.put(uid, remote);

        }
        // start monitor statistics
        StatisticsMonitor statistics = statsMonitor;
        // closeSession ends any previous stats session for the uid. New receive stats are created
        // only when none exist, and both get the same join timestamp.
        synchronized (statistics.lock) {
            statistics.closeSession(uid);
            long now = SystemClock.elapsedRealtime();
            if (statistics.voiceStats.get(uid) == null) {
                VoiceRxStatistics voiceStats = new VoiceRxStatistics();
                voiceStats.uid = uid;
                voiceStats.joinedTimestamp = now;
                statistics.voiceStats.put(uid, voiceStats);
            }
            if (statistics.videoStats.get(uid) == null) {
                VideoRxStatistics videoStats = new VideoRxStatistics();
                videoStats.uid = uid;
                videoStats.joinedTimestamp = now;
                statistics.videoStats.put(uid, videoStats);
            }
        }
        startVoicePlayout(uid);
        startVideoReceive(uid);
        // Called after the receive channel exists, so the frame-rate limit accounts for the new
        // user.
        limitVideoFrameRate();
        //发送多人事件
        postTask(handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler handler) {
                handler.onUserJoined(uid);
            }
        });
        // Sent after the join event is queued, so the new user gets the complete current status.
        syncState(AudioSession.SyncType.SYNC_ALL_STATUS, uid);

    }

    @Override
    public final synchronized void onUserLeave(final long uid, final int reason) {
        Trace.info("RtcEngineImpl", "onUserLeave->" + uid + " #" + reason);
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        stopVoicePlayout(uid);
        stopVoiceReceiving(uid);
        deleteVoiceChannel(uid);
        stopVideoRendering(uid);
        stopVideoReceive2(uid);
        deleteVideoChannel(uid);
        remoteUsers.remove(uid);
        audioSession.updateUser(uid);
        limitVideoFrameRate();
        Trace.info("RtcEngineImpl", "user remained->" + remoteUsers.size());

        //end monitor statistics
        final RtcStats stats = statsMonitor.closeSession(uid);

        postTask(handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler handler) {
                handler.onUserLeave(uid, stats, reason);
            }
        });
    }

    /**
     * 收到远程视频包
     *
     * @param accountId
     * @param length
     */
    @Override
    public final void receiveVideoFrame(byte[] data, long accountId, int channelType, int length) {
        if (!running.get()) {
            return;
        }
        VideoEngine videoEngine = this.videoEngine;
        if (videoEngine.isEngineInitialized()) {
            ReceiverManager receiverManager = videoEngine.receiverManager;
            try {
                receiverManager.lock.readLock().lock();
                BaseVideoReceiver receiver = receiverManager.receivers.get(accountId);
                if (receiver != null) {
                    receiver.onFrameReceived(channelType, data, length);
                }
            } finally {
                receiverManager.lock.readLock().unlock();
            }
        }
        // Adds the bytes to the total video counter and to a per-user counter, which is created on
        // the first packet from that user.
        SessionStatistic traffic = statsMonitor.sessionCollector;
        long bytes = length;
        traffic.thirdTracker.add(bytes);
        PacketCounter counter = traffic.videoRxStats.get(accountId);
        if (counter == null) {
            counter = new PacketCounter();
            traffic.videoRxStats.put(accountId, counter);
        }
        counter.addBytes(bytes);
    }

    @Override
    public final void stopRemoteVideo(final long accountId) {
        if (!running.get()) {
            return;
        }
        VideoEngine videoEngine = this.videoEngine;
        if (videoEngine.isEngineInitialized()) {
            ReceiverManager receiverManager = videoEngine.receiverManager;
            try {
                receiverManager.lock.readLock().lock();
                BaseVideoReceiver receiver = receiverManager.receivers.get(accountId);
                if (receiver != null) {
                    receiver.pauseFrameBuffer();
                }
            } finally {
                receiverManager.lock.readLock().unlock();
            }
        }
    }

    /**
     * 视频flush接口
     */
    @Override
    public final void flushVideo() {
        if (!running.get()) {
            return;
        }
        // Asks the local video sender for a key frame.
        videoEngine.forceKeyFrame();
    }

    /**
     * 收到远程音频包
     *
     * @param accountId
     * @param length
     */
    @Override
    public final void receiveVoicePacket(byte[] data, long accountId, int timestamp, int length) {
        if (!running.get()) {
            return;
        }
        VoiceEngineWrapper voiceEngine = this.voiceEngine;
        long packetTimestamp = timestamp;
        // The packet reaches the native engine only when acquire(false) succeeds. Otherwise it is
        // skipped, but still counted in the traffic stats below.
        if (voiceEngine.nativeEngine.acquire(false)) {
            VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
            nativeEngine.receivePacket(nativeEngine.nativeHandle, accountId, data, 0, length, packetTimestamp);
        }
        voiceEngine.nativeEngine.release();
        SessionStatistic traffic = statsMonitor.sessionCollector;
        long bytes = length;
        traffic.fourthTracker.add(bytes);
        PacketCounter counter = traffic.audioRxStats.get(accountId);
        if (counter == null) {
            counter = new PacketCounter();
            traffic.audioRxStats.put(accountId, counter);
        }
        counter.addBytes(bytes);
        // Under channel profile 2, every voice packet refreshes lastActiveTime, which
        // heartbeatTask compares against.
        if (channelProfile == 2) {
            lastActiveTime = SystemClock.elapsedRealtime();
            // The first packet seen while audioMode2 is 2 posts HeartbeatStarter and restarts
            // heartbeatTask with a 5 s delay. Setting released afterwards makes later packets
            // return early at the check above.
            if (audioMode2.get() == 2) {
                synchronized (lock) {
                    if (released) {
                        return;
                    }
                }
                HandlerUtil.post(handler, new HeartbeatStarter(this));
                HandlerUtil.removeCallbacks(handler, heartbeatTask);
                HandlerUtil.postDelayed(handler, heartbeatTask, 5000L);
                synchronized (lock) {
                    released = true;
                }
            }
        }
    }

    @Override
    public final void onDisconnectServer(final int reason) {
        Trace.info("RtcEngineImpl", "onDisconnectServer:" + reason);
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        if (audioEnabled && reason == 1 && isJoinPending()) {
            if (activeCount.getAndIncrement() < 2) {
                Trace.info("RtcEngineImpl", "disconnect server, login again!");
                updateMediaReady();
            }
        }
        if (!disconnectNotified.get()) {
            postTask(handler, new EventTask(this.eventHandler) {
                @Override
                final void dispatch(IRtcEventHandler handler) {
                    handler.onDisconnectServer(reason);
                }

            });
        }
    }

    @Override
    public final void onSelfLeave() {
        Trace.info("RtcEngineImpl", "onSelfLeave");
        StatisticsMonitor statistics = statsMonitor;
        // Sends the accumulated call stats to the reporter, passing true.
        statistics.host.reportStats(statistics.sessionStats, true);
    }

    @Override
    public final void onPeerDisconnected() {
        Trace.info("RtcEngineImpl", "onPeerDisconnected");

    }

    @Override
    public final void onNetQualityChange(final long uid, final int quality, final NetStatInfo info) {
        Trace.info("RtcEngineImpl", "onNetQualityChange->" + quality);
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        final NetStats netStat = new NetStats();
        if (info != null) {
            if (uid == config.userId) {
                VoiceEngineWrapper voiceEngine = this.voiceEngine;
                // The rate arrives as a percentage. Example: audioLostRate 15 becomes 0.15.
                float lossRate = info.audioLostRate / 100.0F;
                if (voiceEngine.nativeEngine.acquire(false)) {
                    VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
                    nativeEngine.setPacketLossRate(nativeEngine.nativeHandle, lossRate);
                }
                voiceEngine.nativeEngine.release();
            }
            netStat.rtt = info.rtt;
            netStat.audioLostRate = info.audioLostRate;
            netStat.videoLostRate = info.videoLostRate;
        }
        postTask(handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler handler) {
                handler.onNetworkQuality(uid, quality, netStat);
            }
        });
    }

    @Override
    public final void onRequestChangeVoiceBitrate(int bitrateInKbps) {

        Trace.info("RtcEngineImpl", "onRequestChangeVoiceBitrate->" + bitrateInKbps + " kbps");
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        VoiceEngineWrapper voiceEngine = this.voiceEngine;
        if (voiceEngine != null) {
            // Converts kbps to bps, so 32 becomes 32000. The multiply is done in int before
            // widening to long.
            long rate = bitrateInKbps * 1000;
            if (voiceEngine.nativeEngine.acquire(false)) {
                VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
                nativeEngine.setSendCodecRate(nativeEngine.nativeHandle, rate);
            }
            voiceEngine.nativeEngine.release();
        }
    }

    @Override
    public final void onPeerNetTypeChange(int peerNetType) {
        Trace.info("RtcEngineImpl", "onPeerNetTypeChange->" + peerNetType);
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }

        NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        // Here the raw peer type is passed through, whereas onCallEstablished maps it to 20–50, or
        // 0.
        monitor.setPeerNetType(peerNetType);
    }

    @Override
    public final void onProtocolIncompatible(final int code) {
        Trace.info("RtcEngineImpl", "onProtocolIncompatible->" + code);
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        postTask(handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler handler) {
                handler.onProtocolIncompatible(code);
            }
        });
    }

    @Override
    public final void onRequestChangeSendFrequency(int fps) {
        // Only logs. The send frame rate is not changed.
        Trace.info("RtcEngineImpl", "onRequestChangeSendFrequency->" + fps);
    }

    @Override
    public final void onVideoResolutionChange(int width, int height) {
        // check status
        if (engineState.get() != 3) {
            Trace.info("RtcEngineImpl", "status not running");
            return;
        }
        // The new resolution is applied only while video is being sent and the engine is
        // initialized. Otherwise the change is ignored.
        if (videoEngine.isSending() && videoEngine.isEngineInitialized()) {
            videoEngine.sender.setResolution(width, height);
        }
    }

    /*
     * Bridges the engine's internal components to the application and the network. Encoded audio and
     * video from the voice and video engines are sent through Netlib only while the net engine reports
     * a login, and their byte counts go to the statistics monitor either way. Events from the video
     * engine, voice engine, audio device manager, network monitor and quality monitor are turned into
     * IRtcEventHandler calls by posting EventTask objects to the handler. Many paths act only while
     * running is set and engineState reads 3, and key-frame traffic is throttled by elapsedRealtime
     * timestamps kept in fields.
     */
    /**
     * Static and volatile, so one value is seen by every instance and thread; onSendVideo and
     * onKeyFrameRequested switch to slower key-frame handling when it is below 34 and audioEnabled
     * is false.
     */
    private static volatile int peerProtocol;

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
                videoEngine2.sender.updateEncoderProfile(bps, fps, scale);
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
            this.statsMonitor.sessionCollector.secondaryTracker.addBytes(length);
        }
    }

    @Override
    public final void sendVideoPacket(byte[] data, int length, int flag) {
        NetEngine netEngine2 = this.netEngine;
        if (netEngine2 != null) {
            if (netEngine2.loggedIn.get()) {
                Netlib netlib = netEngine2.netlib;
                netlib.sendVideo(netlib.handle, data, length, flag);
            }
            this.statsMonitor.sessionCollector.primaryTracker.addBytes(length);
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
        FeaturesTracker.track(FeaturesTracker.FEATURE_SELF_MUTE);
        this.voiceEngine.setLocalMute(mute);
        this.audioMuteLocalStream = mute;
        // The mute state is applied locally in every case, but peers are told through a sync
        // notification, addressed to uid -1, only while the engine is running.
        if (this.running.get()) {
            syncState(AudioSession.SyncType.SYNC_AUDIO_MUTE, -1L);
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
            muted = nativeEngine.isMute(nativeEngine.nativeHandle);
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
            playing = nativeEngine.playing(nativeEngine.nativeHandle, uid);
        } else {
            playing = false;
        }
        voiceEngineWrapper.nativeEngine.release();
        return !playing;
    }

    @Override
    public final synchronized boolean isSpeakerphoneOn() {
        AudioDeviceManager audioDeviceManager = this.audioDevice;
        HandlerUtils.HandlerUtil.checkThread();
        // Device 0 is the one setSpeakerphoneOn selects for true, so only that device counts as
        // speakerphone on.
        return audioDeviceManager.selectedAudioDevice == 0;
    }

    @Override
    public final synchronized int setSpeakerphoneOn(boolean on) {
        AudioDeviceManager audioDeviceManager = this.audioDevice;
        // True selects device 0 and false selects device 2, which isSpeakerphoneOn reads back as
        // false.
        audioDeviceManager.setAudioDevice(on ? 0 : 2);
        FeaturesTracker.track(FeaturesTracker.FEATURE_SET_SPEAKER);
        return 0;
    }

    @Override
    public final synchronized int setMicrophoneMute(boolean mute) {
        FeaturesTracker.track(FeaturesTracker.FEATURE_SELF_MIC_MUTE);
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
        FeaturesTracker.track(FeaturesTracker.FEATURE_CUSTOM_AUDIO);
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
    public final void onFirstFrameAvailable(final long uid) {
        Trace.info("RtcEngineImpl", "onFirstVideoFrameAvailable->" + uid);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onFirstVideoFrameAvailable(uid);
            }
        });
    }

    @Override
    public final void onCameraEvent(long uid, final int event, final String deviceId) {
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
                    RtcEngineImpl.this.syncState(AudioSession.SyncType.REQ_VIDEO_KEY_FRAME, uid);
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
    public final void onVideoSizeChanged(final long uid, final int width, final int height, final int rotation) {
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
    public final void onCaptureStarted(final boolean front) {
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onVideoCapturerStarted(front);
            }
        });
    }

    @Override
    public final void onCaptureStopped() {
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                rtcEventHandler.onVideoCapturerStopped();
            }
        });
    }

    @Override
    public final void onCodecRegistered(int codec) {
        Trace.info("RtcEngineImpl", "onVideoSenderCodecChanged->" + codec);
        // The codec change is handed to SenderCodecChangeTask through HandlerUtil.execute instead
        // of being posted as an EventTask.
        HandlerUtils.HandlerUtil.execute(new SenderCodecChangeTask(this, codec));
    }

    @Override
    public final boolean onVideoFrameFilter(VideoFrame videoFrame, boolean mirror) {
        FeaturesTracker.track(FeaturesTracker.FEATURE_WATER_MARK);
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
            BitrateConfig bitrate = NetworkQualityMonitor.getInstance().getAudioBitrate();
            // The monitor's max and min bitrates are divided by 1000 before going to the net
            // engine, together with the profile and scene from the monitor's audio config.
            this.netEngine.setAudioBitrate(bitrate.maxBitrate / 1000, bitrate.minBitrate / 1000, NetworkQualityMonitor.getInstance().audioConfig.profile, NetworkQualityMonitor.getInstance().audioConfig.scene);
            Trace.info("RtcEngineImpl", "onChange : audio bitrate -> " + bitrate.toString());
        }
        if (videoParamsChanged) {
            Resolution resolution = NetworkQualityMonitor.getInstance().videoConfig.getResolution();
            int videoFps = NetworkQualityMonitor.getInstance().videoConfig.fps;
            int networkType = toNetworkType(NetworkUtils.getConnectionType(EngineConstants.context));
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
        FeaturesTracker.track(FeaturesTracker.FEATURE_AUDIO_SAMPLES);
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
        final long[] reportUids = Arrays.copyOf(this.channelUids, count);
        final int[] reportVolumes = Arrays.copyOf(this.protocolVersions, count);
        postTask(this.handler, new EventTask(this.eventHandler) {
            @Override
            final void dispatch(IRtcEventHandler rtcEventHandler) {
                // The task delivers copies taken when it was posted, not the shared arrays.
                rtcEventHandler.onReportSpeaker(count, reportUids, reportVolumes, totalVolume);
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
        int newRotation = (degrees + DisplayUtils.rotationToDegrees(engine.deviceRotationFixedOffset)) % 360;
        // The video engine is updated only on a change; the initial -1 makes the first call always
        // apply.
        if (newRotation != engine.displayRotation) {
            engine.displayRotation = newRotation;
            Trace.info("RtcEngineImpl", "orientationChanged -> " + engine.displayRotation);
            VideoEngine videoEngine2 = engine.videoEngine;
            if (videoEngine2 != null) {
                videoEngine2.setDeviceOrientation(engine.displayRotation);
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
                nativeEngine.notifyAudioRouter(nativeEngine.nativeHandle, selectedDevice);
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
