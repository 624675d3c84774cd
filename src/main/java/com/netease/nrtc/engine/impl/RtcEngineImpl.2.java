/*
 * Acts as the engine core: it holds the network, video, voice and recording engines together with
 * the session flags, and exposes them to a statistics monitor through the statsHost object. The
 * host reports readiness from the running flag and posts session or leave statistics to the event
 * handler on the handler thread. It fills each statistics sample by pulling counters from
 * netEngine, audio stats from the native voice engine, and capture and receive data from the video
 * engine. The audio stat objects are reusable fields that are reset before each native read. Both
 * loops over remoteUsers always skip the local config.userId.
 */
package com.netease.nrtc.engine.impl;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.function.UidConsumer;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.NetRemoteStatInfo;
import com.netease.nrtc.net.NetSessionInfo;
import com.netease.nrtc.net.NetStatInfo;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.stats2.RtpCollector;
import com.netease.nrtc.stats2.SessionStatistic;
import com.netease.nrtc.utility.NetworkMonitor;
import com.netease.nrtc.utility.connectivity.NetworkChangeListener;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoCaptureFormat;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.voice.AudioConfigStats;
import com.netease.nrtc.voice.AudioHandlerStats;
import com.netease.nrtc.voice.AudioJitterStats;
import com.netease.nrtc.voice.AudioReceiverStats;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance is registered as the listener for audio session, network, recording, quality,
 * connectivity, video receive, voice and audio device events, so callbacks from every subsystem
 * reach the same state.
 */
public final class RtcEngineImpl extends IRtcEngine
    implements AudioSession.SessionListener, EngineCallback, NetEngine.NetEventListener, RecordEngine.RecordEventListener,
    RecordEngine.RecordCallback, NetworkQualityMonitor.QualityListener, NetworkChangeListener,
    ReceiverObserver, VoiceCallback, AudioDeviceManager.AudioDeviceListener {

  /**
   * Copied into each session sample through setQosGrayscaleType; it starts at 1.
   */
  int mode = 1;

  private int maxVideoLayer;

  /**
   * Static, so it is shared by all instances; volatile makes a write from one thread visible to
   * reads on other threads.
   */
  private static volatile int instanceCounter = 0;

  private PowerManager.WakeLock wakeLock;
  private WifiManager.WifiLock wifiLock;

  /**
   * Package-private; fillSessionStats reads it for the session info, stat info, per-uid remote
   * stats and sample period bounds.
   */
  NetEngine netEngine;
  private VideoEngine videoEngine;
  private VoiceEngineWrapper voiceEngine;
  private RecordEngine recorder;
  private NetworkMonitor networkMonitor;

  private AudioSession audioSession = null;
  /**
   * Supplies the channel and userId written into every sample; userId is also the uid excluded
   * from the remote-user loops.
   */
  private RtcConfig config;

  /**
   * The thread target for postTask, so event handler callbacks from reportStats run on this
   * handler and not on the statistics caller's thread.
   */
  private Handler handler;
  private IRtcEventHandler eventHandler;

  /**
   * The value returned by statsHost.isReady, which tells the statistics monitor whether it may
   * sample.
   */
  private AtomicBoolean running = new AtomicBoolean(false);
  private AtomicBoolean joinPending = new AtomicBoolean(false);
  private AtomicBoolean disconnectNotified = new AtomicBoolean(false);
  private AtomicInteger activeCount = new AtomicInteger(0);

  private boolean joined;
  private boolean hasVideo = false;
  private int audioMode;
  private int audioSessionId;

  private String channelName;
  /**
   * Copied into the RTP collector role by fillRtpStats; it starts at 2.
   */
  int clientRole = 2;
  private boolean audioEnabled;
  /**
   * The live flag in a sample is true only when this and audioEnabled are both true.
   */
  private boolean bypassRtmpSupported = false;
  private final String appKey;
  /**
   * Written into each sample as the connect state.
   */
  private int authCode;
  private int pendingCount;
  /**
   * Written into each sample through setPushUrl.
   */
  private String anchorToken;

  private int videoQuality;
  /**
   * Volatile because it is read by the statistics callback; it ends up in the tx sample's
   * sampleFloat.
   */
  private volatile float frameRate;
  private int videoFrameRate;
  private int videoMaxBitrate;

  private int maxPort;
  private long[] channelUids;
  private int[] protocolVersions;

  /**
   * Volatile QoS frame rate and bitrate, which may be written on another thread. Each sample
   * records them next to the configured videoFrameRate and videoMaxBitrate so that target and
   * applied values can be compared.
   */
  private volatile int fps;
  private volatile long bitrateKbps;
  /**
   * The keys are the uids sampled per peer and passed to rate listeners; the entry for the local
   * userId is skipped.
   */
  private Map<Long, RemoteUserInfo> remoteUsers;
  /**
   * Overwritten with the latest network rtt each time a session sample is filled.
   */
  private int rtt = 0;
  private int audioCodecIndex;
  private int audioParameter;

  final Object lock = new Object();
  /**
   * Shared result objects reused on every query. getJitterStats and getReceiverStats return these
   * same instances, so a later call overwrites what an earlier caller received.
   */
  private AudioJitterStats jitterStats = new AudioJitterStats();
  private AudioReceiverStats receiverStats = new AudioReceiverStats();
  private AudioConfigStats configStats = new AudioConfigStats();
  private AudioHandlerStats handlerStats = new AudioHandlerStats();

  /**
   * Runs a callback on the event handler, if one is set.
   */
  abstract static class EventTask implements Runnable {
    /**
     * Captured when the task is created, so the task dispatches to the handler that was current at
     * posting time, even if the field changes before it runs.
     */
    private IRtcEventHandler handler;

    public EventTask(IRtcEventHandler handler) {
      this.handler = handler;
    }

    @Override
    public void run() {
      // With a null handler the task does nothing, so posting is always allowed even when no event
      // handler is set.
      IRtcEventHandler handler = this.handler;
      if (handler != null) {
        dispatch(handler);
      }
    }

    abstract void dispatch(IRtcEventHandler handler);
  }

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
    public final void fillRtpStats(RtpCollector.Builder builder) {
      int role = clientRole;
      builder.collector.role = role;
    }

    @Override
    public final void fillSessionStats(SessionStatistic.SampleBuilder builder) {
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
      VideoCaptureFormat capFormat = videoEngine.getRealCapability();

      VideoEngine cameraEngine = videoEngine;
      Trace.info("VideoEngine", "camera capability");
      // When the camera is unavailable, the preview format defaults to 352x288 at 15 fps, so the
      // preview fields are never left empty.
      VideoCaptureFormat videoPreviewFormat = !cameraEngine.isAvailable()
          ? new VideoCaptureFormat(352, 288, 15) : cameraEngine.capturer.getCameraCapability();

      String turnIp = sessionInfo.turnIp;
      // The turn IP is set only when it is non-empty, while the proxy IP is written even if it is
      // empty or null.
      if (StringUtils.isNotEmpty(turnIp)) {
        SessionStatistic.setTurnIp(builder.session, turnIp);
      }
      String proxyIp = sessionInfo.proxyIp;
      SessionStatistic.setProxyIp(builder.session, proxyIp);
      SessionStatistic.setLive(builder.session, bypassRtmpSupported && audioEnabled);
      SessionStatistic.setMeeting(builder.session, audioEnabled);
      SessionStatistic.setCid(builder.session, config.channel);
      SessionStatistic.setAudioJbStrategy(builder.session, configStats.jitterType);
      SessionStatistic.setQosGrayscaleType(builder.session, mode);
      SessionStatistic.setApmAecDelay(builder.session, configStats.apmAecDelay);
      SessionStatistic.setApmAecNonlinear(builder.session, configStats.apmAecNonlinear);
      SessionStatistic.setApmAecType(builder.session, configStats.apmAecType);
      SessionStatistic.setUid(builder.session, config.userId);
      SessionStatistic.setConnectState(builder.session, authCode);
      SessionStatistic.setPushUrl(builder.session, anchorToken);
      SessionStatistic.setP2p(builder.session, hasVideo);
      // The per-sample arrays are indexed by the session's current sample index, so these four
      // values land in the same time slot.
      SessionStatistic.getRttSamples(builder.session)[SessionStatistic.getSampleIndex(builder.session)] = netStatInfo.rtt;
      SessionStatistic.getRttMdevSamples(builder.session)[SessionStatistic.getSampleIndex(builder.session)] = netStatInfo.jitter;
      SessionStatistic.getAudioLostSamples(builder.session)[SessionStatistic.getSampleIndex(builder.session)] = netStatInfo.audioLostRate;
      SessionStatistic.getVideoLostSamples(builder.session)[SessionStatistic.getSampleIndex(builder.session)] = netStatInfo.videoLostRate;
      SessionStatistic.setBaseTime(builder.session, netStatInfo.audioSendBitrateKbps);
      SessionStatistic.setLastTime(builder.session, netStatInfo.videoSendBitrateKbps);
      // ensureTxStats is called before each group of tx writes, so that the tx array slot at the
      // current index exists before it is dereferenced.
      SessionStatistic.ensureTxStats(builder.session);
      int index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].realAudioKbpsN = netStatInfo.audioSendBitrateKbps;
      // The N fields take the raw bitrates from the network engine, while the un-suffixed fields
      // take the averages of the session's secondary (audio) and primary (video) trackers.
      SessionStatistic.getTxStats(builder.session)[index].realAudioKbps = SessionStatistic.getSecondaryTracker(builder.session).average();
      SessionStatistic.getTxStats(builder.session)[index].realVideoKbpsN = netStatInfo.videoSendBitrateKbps;
      SessionStatistic.getTxStats(builder.session)[index].realVideoKbps = SessionStatistic.getPrimaryTracker(builder.session).average();
      SessionStatistic.getTxStats(builder.session)[index].txBandwidthKbps = netStatInfo.uplinkBandwidthKbps;
      SessionStatistic.getTxStats(builder.session)[index].videoDecodeKbps = (int) netStatInfo.videoDelayNewBitrate;
      SessionStatistic.getTxStats(builder.session)[index].videoRlKbps = (int) netStatInfo.videoRttAndLostNewBitrate;
      SessionStatistic.getTxStats(builder.session)[index].padKbps = (int) netStatInfo.paddingSendBitrateKbps;
      SessionStatistic.getTxStats(builder.session)[index].videoRr = netStatInfo.videoRedundancyRate;
      SessionStatistic.getTxStats(builder.session)[index].videoFkm = netStatInfo.videoFrameKMin;
      SessionStatistic.getTxStats(builder.session)[index].videoDfn = netStatInfo.videoDropFrameNum;
      SessionStatistic.getTxStats(builder.session)[index].videoIn = netStatInfo.videoIFrameNum;

      // Configured values and QoS-applied values are stored side by side, for example setVideoFps
      // taken from videoFrameRate and qosVideoFps taken from fps.
      int actualFps = videoFrameRate;
      int qosVideoFps = fps;
      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].setVideoFps = actualFps;
      SessionStatistic.getTxStats(builder.session)[index].qosVideoFps = qosVideoFps;

      long actualBitrate = videoMaxBitrate;
      long qosBitrate = bitrateKbps;
      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].setVideoKbps = actualBitrate;
      SessionStatistic.getTxStats(builder.session)[index].qosVideoKbps = qosBitrate;

      int actualCodec = videoQuality;
      int realWidth = capFormat.width;
      int realHeight = capFormat.height;
      int realFps = capFormat.fps;
      float qosFrameRate = frameRate;
      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      // The configured video quality is passed through SessionStatistic.flipCodec before it is
      // stored.
      SessionStatistic.getTxStats(builder.session)[index].setVideoQuality = SessionStatistic.flipCodec(actualCodec);
      SessionStatistic.getTxStats(builder.session)[index].realVideoRes = realWidth + "x" + realHeight;
      SessionStatistic.getTxStats(builder.session)[index].overflowRate = realFps;
      SessionStatistic.getTxStats(builder.session)[index].sampleFloat = qosFrameRate;

      // These preview values come from the camera capability, or from the 352x288 at 15 fps
      // default chosen above.
      int previewWidth = videoPreviewFormat.width;
      int previewHeight = videoPreviewFormat.height;
      int previewFps = videoPreviewFormat.fps;
      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].unusedK = previewWidth;
      SessionStatistic.getTxStats(builder.session)[index].unusedL = previewHeight;
      SessionStatistic.getTxStats(builder.session)[index].videoCapFps = previewFps;

      // These energies are -1 whenever the native handler stats were not read in this call.
      int incomeAudioEnergy = handlerStats.maxSentEnergy;
      int aRedRate = netStatInfo.aRedRate;
      int outgoingAudioEnergy = handlerStats.maxCapturedEnergy;
      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].aVolume = incomeAudioEnergy;
      SessionStatistic.getTxStats(builder.session)[index].arrCount = aRedRate;
      SessionStatistic.getTxStats(builder.session)[index].aCapVolume = outgoingAudioEnergy;
      int playingAudioEnergy = handlerStats.maxPlayoutEnergy;
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getAudioVolumeSamples(builder.session)[index] = playingAudioEnergy;

      int videoLongJumpFlag = netStatInfo.videoLongJumpFlag;
      int otherVersion = netStatInfo.otherVersion;
      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].videoLjf = videoLongJumpFlag;
      SessionStatistic.getTxStats(builder.session)[index].overflowCount = otherVersion;

      int bweNetDelayMax = netStatInfo.bweNetDelayMax;
      int bweNetDelayMin = netStatInfo.bweNetDelayMin;
      int bweThresholdAdjustMax = netStatInfo.bweThresholdAdjustMax;
      int bweThresholdAdjustMin = netStatInfo.bweThresholdAdjustMin;
      SessionStatistic.ensureTxStats(builder.session);
      // Each statement recomputes the sample index; all four write into the same tx slot.
      SessionStatistic.getTxStats(builder.session)[SessionStatistic.getSampleIndex(builder.session)].bandwidthMax = bweNetDelayMax;
      SessionStatistic.getTxStats(builder.session)[SessionStatistic.getSampleIndex(builder.session)].bandwidthMin = bweNetDelayMin;
      SessionStatistic.getTxStats(builder.session)[SessionStatistic.getSampleIndex(builder.session)].bitrateAdaptMax = bweThresholdAdjustMax;
      SessionStatistic.getTxStats(builder.session)[SessionStatistic.getSampleIndex(builder.session)].bitrateAdaptMin = bweThresholdAdjustMin;


      long videoIFrameKbps = netStatInfo.videoIFrameK;
      long videoIFrameNumber = netStatInfo.videoIFrameN;
      long videoPFrameKbps = netStatInfo.videoPFrameK;
      long videoPFrameNumber = netStatInfo.videoPFrameN;

      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].videoIKbps = videoIFrameKbps;
      SessionStatistic.getTxStats(builder.session)[index].videoINum = videoIFrameNumber;
      SessionStatistic.getTxStats(builder.session)[index].videoPKbps = videoPFrameKbps;
      SessionStatistic.getTxStats(builder.session)[index].videoPNum = videoPFrameNumber;

      long audioK = netStatInfo.audioK;
      long audioN = netStatInfo.audioN;

      SessionStatistic.ensureTxStats(builder.session);
      index = SessionStatistic.getSampleIndex(builder.session);
      SessionStatistic.getTxStats(builder.session)[index].audioKbps = audioK;
      SessionStatistic.getTxStats(builder.session)[index].audioNum = audioN;


      int[] distribution = netStatInfo.lostDistribution;
      // putTxSample closes out the tx sample with the loss distribution. The builder it returns is
      // the one that receives the network engine's period start and end.
      SessionStatistic.SampleBuilder txBuilder = builder.putTxSample(distribution);
      SessionStatistic.setPeriodStart(txBuilder.session, netEngine.getPeriodStart());
      SessionStatistic.setPeriodEnd(txBuilder.session, netEngine.getPeriodEnd());
      // Each remote uid other than the local user gets a per-peer sample built from the network
      // engine's remote stats.
      for (long account : remoteUsers.keySet()) {
        if (account == config.userId) {
          continue;
        }
        NetRemoteStatInfo info = netEngine.getRemoteStat(account);
        long currentAudioBytes = info.audioRcvBytes;
        long currentVideoBytes = info.videoRcvBytes;
        SessionStatistic.PeerStatistic peerStatistic = SessionStatistic.getOrCreatePeerStats(builder.session, account);
        long currentTime = SystemClock.elapsedRealtime();
        // A totalTime of zero marks the first sample for this peer, so only the byte and time
        // baselines are stored. Later samples convert the byte delta to bits and divide by the
        // elapsed milliseconds, giving kbps; for example, 125000 new bytes over 1000 ms gives
        // (125000<<3)/1000 = 1000.
        if (peerStatistic.totalTime != 0) {
          long diff = currentTime - peerStatistic.totalTime;
          peerStatistic.audioBytes[SessionStatistic.getSampleIndex(builder.session)] = ((currentAudioBytes - peerStatistic.firstTime) << 3) / diff;
          peerStatistic.videoBytes[SessionStatistic.getSampleIndex(builder.session)] = ((currentVideoBytes - peerStatistic.lastTime) << 3) / diff;
        }
        // firstTime and lastTime hold the previous audio and video byte counters, and totalTime
        // holds the previous elapsedRealtime, which serve as the baseline for the next delta.
        peerStatistic.firstTime = currentAudioBytes;
        peerStatistic.lastTime = currentVideoBytes;
        peerStatistic.totalTime = currentTime;

        int videoInfoCode;
        // With no available video engine the info code is 0; otherwise the receiver supplies the
        // code for this uid.
        if (!videoEngine.isAvailable()) {
          videoInfoCode = 0;
        } else {
          videoInfoCode = videoEngine.receiver.getVideoInfoCode(account);
        }
        SessionStatistic.getOrCreatePeerStats(builder.session, account).videoInfoCode[SessionStatistic.getSampleIndex(builder.session)] = videoInfoCode;

        int audioSourcePktDecodeRate = info.audioSourcePktDecodeRate;
        int audioFecPktDecodeRate = info.audioFecPktDecodeRate;
        peerStatistic = SessionStatistic.getOrCreatePeerStats(builder.session, account);
        peerStatistic.audioSendCount[SessionStatistic.getSampleIndex(builder.session)] = audioSourcePktDecodeRate;
        peerStatistic.audioDropped[SessionStatistic.getSampleIndex(builder.session)] = audioFecPktDecodeRate;

        int videoISourcePktDecodeRate = info.videoISourcePktDecodeRate;
        int videoIFecPktDecodeRate = info.videoIFecPktDecodeRate;
        int videoPSourcePktDecodeRate = info.videoPSourcePktDecodeRate;
        int videoPFecPktDecodeRate = info.videoPFecPktDecodeRate;

        peerStatistic = SessionStatistic.getOrCreatePeerStats(builder.session, account);
        peerStatistic.audioIncomingSilence[SessionStatistic.getSampleIndex(builder.session)] = videoISourcePktDecodeRate;
        peerStatistic.audioIncomingLoss[SessionStatistic.getSampleIndex(builder.session)] = videoIFecPktDecodeRate;
        peerStatistic.audioPlayedSilence[SessionStatistic.getSampleIndex(builder.session)] = videoPSourcePktDecodeRate;
        peerStatistic.audioPlayedFrames[SessionStatistic.getSampleIndex(builder.session)] = videoPFecPktDecodeRate;

        int[] reorderDistribution = info.networkReorderDistribution;
        // From this point the peer fields are written through peerBuilder.session and its sample
        // index, not through the outer builder's.
        SessionStatistic.SampleBuilder peerBuilder = builder.putPeerSample(account, reorderDistribution);

        // The receiver's net stats array is read as width, height and fps at indexes 0, 1 and 2.
        // When video is unavailable or the array is null, the resolution is recorded as "0x0" with
        // 0 fps.
        int[] stat = videoEngine.isAvailable() ? videoEngine.receiver.getNetStats(account) : null;
        int width = 0, height = 0;
        int fps = 0;
        if (stat != null) {
          width = stat[0];
          height = stat[1];
          fps = stat[2];
        }
        index = SessionStatistic.getSampleIndex(peerBuilder.session);
        peerStatistic = SessionStatistic.getOrCreatePeerStats(peerBuilder.session, account);
        peerStatistic.videoResolution[index] = width + "x" + height;
        peerStatistic.videoFrames[index] = fps;

        int[] recoverStat = null;
        if (videoEngine.isAvailable()) {
          recoverStat = videoEngine.receiver.getRecoverStats(account);
        }
        peerStatistic = SessionStatistic.getOrCreatePeerStats(peerBuilder.session, account);
        index = SessionStatistic.getSampleIndex(peerBuilder.session);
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
        peerStatistic = SessionStatistic.getOrCreatePeerStats(peerBuilder.session, account);
        index = SessionStatistic.getSampleIndex(peerBuilder.session);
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
        peerStatistic = SessionStatistic.getOrCreatePeerStats(peerBuilder.session, account);
        index = SessionStatistic.getSampleIndex(peerBuilder.session);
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
        if (engine.isAvailable()) {
          return engine.receiver.getReceiverStats(uid);
        }
      }
      return null;
    }

    @Override
    public final void addRateListener(UidConsumer listener) {
      for (long account : remoteUsers.keySet()) {
        if (account == config.userId) {
          continue;
        }
        listener.accept(account);
      }
    }
  };
}
