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
package com.netease.nrtc.engine.impl;

import android.os.Handler;
import android.text.TextUtils;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.http.HttpRequest;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.IRtcRoomServerHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.Netlib;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.stats.FeaturesTracker;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.utility.NetworkMonitor;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.utility.quality.BitrateConfig;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoCaptureFactory;
import com.netease.nrtc.video.engine.VideoCaptureFormat;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.codec.CodecUtil;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import com.netease.nrtc.voice.param.AudioCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Implements the callback interfaces of the audio session, network engine, recorder, quality
 * monitor, device manager and receivers, so each of those components reports back into this one
 * object.
 */
public final class RtcEngineImpl extends IRtcEngine implements
        AudioSession.Callback,
        EngineCallback,
        NetEngine.NetEventListener,
        RecordEngine.Listener,
        RecordEngine.Callback,
        NetworkQualityMonitor.Listener,
        NetworkChangeListener,
        ReceiverObserver,
        VoiceCallback,
        AudioDeviceManager.Listener {
    private static volatile int instanceCount = 0;
    private NetworkMonitor networkMonitor;
    private AudioSession audioSession = null;

    private VoiceEngineWrapper voiceEngine;
    private VideoEngine videoEngine;
    private RecordEngine recorder;
    /**
     * Starts at 1. enableVideo and disableVideo push a mode switch into the engines only when this
     * holds 3; in any other state they only flip videoEnabled.
     */
    AtomicInteger engineState = new AtomicInteger(1);
    /**
     * Gates role changes, local video mute pushes and syncState; while false those calls only
     * record the new value.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private final StatisticsMonitor statisticsMonitor;
    private boolean videoEnabled = false;
    /**
     * Read by isMusicMode, where only the values 1 and 2 can turn music mode on.
     */
    volatile int channelProfile = 0;
    private AudioDeviceManager audioDevice;
    /**
     * Holds -1 until startVoiceSend stores 2 for music mode or 1 otherwise, and that value is
     * passed to voiceEngine.startSend.
     */
    private AtomicInteger audioMode2 = new AtomicInteger(-1);

    private String channelName;
    private int multiModeUserRole;
    private boolean bypassRtmpSupported;
    private String anchorToken;
    /**
     * Keyed by uid and may hold the local user as well, which is why the helpers and syncState
     * filter out config.userId; startVideoSend reads the local entry's protocolVersion.
     */
    private Map<Long, RemoteUserInfo> remoteUsers;

    private long[] channelUids;
    private int[] protocolVersions;

    private RtcConfig config;
    NetEngine netEngine;
    private boolean joined;

    private boolean audioMuteLocalStream;
    private boolean audioCallProximity;
    private boolean audioDtxEnable;
    boolean audioHighQuality;
    private int audioCodecIndex;
    private boolean audioEnabled;

    private boolean videoMuteLocalStream;

    private int videoQuality;
    private int videoFrameRate;
    private int videoFixedCropRatio;

    private int audioMode;
    /**
     * Applied to each remote voice channel just before it starts receiving.
     */
    private int jitterSize = 1;

    private Handler handler;
    private IRtcEventHandler eventHandler;
    private final String appKey;

    /**
     * Index handed to VideoCaptureFactory.formatFor; startVideoSend can only lower it, never raise
     * it.
     */
    private int pendingCount;

    final Object lock = new Object();

    /**
     * Captures the handler at creation time, so a task posted while a handler was set still
     * dispatches to that same handler when it runs later.
     */
    abstract static class EventTask implements Runnable {
        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // A null handler makes the task a no-op instead of a crash on the posting thread.
            if (handler != null) {
                dispatch(handler);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }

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
                    nativeEngine.startPlayout(nativeEngine.handle);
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
                            statisticsMonitor.collectVoiceStats(l);
                            voiceEngine.deleteChannel(l.longValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                statisticsMonitor.collectVoiceStats(uid);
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
                    nativeEngine.stopPlayout(nativeEngine.handle);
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
                this.audioHighQuality, isMusicMode(), audioDtxEnable);
        if (voiceEngine.nativeEngine.acquire(false)) {
            VoiceEngineNative nativeEngine = voiceEngine.nativeEngine;
            nativeEngine.setSendCodec(nativeEngine.handle, codec.payloadType, codec.sampleRate,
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
            videoEngine.setChannelMode(config.userId, audioMode);

            Trace.info("VideoEngine", "set codec frame skip: false");
            // localVideo is touched only once the engine is initialized.
            if (videoEngine.isInitialized()) {
                videoEngine.localVideo.disableCodecFrameSkip();
            }
            // Takes the smaller of the current index and the selector's answer. For example, a
            // pendingCount of 3 with a selector result of 2 gives 2, and the capture format is
            // looked up for index 2.
            pendingCount = Math.min(pendingCount,
                    CodecSelector.select(videoQuality, pendingCount));
            VideoCaptureFormat format = VideoCaptureFactory.formatFor(pendingCount);
            videoEngine.setCaptureFormat(format.width, format.height, videoFrameRate);
            // The capture format is set either way, and the stored mute flag decides whether
            // frames are actually sent.
            if (this.videoMuteLocalStream) {
                videoEngine.stopSend();
            } else {
                videoEngine.startSend();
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
        videoEngine.stopSend();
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
            boolean ok = videoEngine.isInitialized() && videoEngine.localVideo.setupRenderer(render, mirror, x);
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
            ok = videoEngine.isInitialized() && videoEngine.remoteVideo.setupRenderer(uid, render, mirror, x) && ok;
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
                    videoEngine.addChannel(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.setChannelMode(user.uid, audioMode);
                    videoEngine.setProtocolVersion(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.startRendering(user.uid);
                    videoEngine.startReceiving(user.uid);
                }
            } else {
                RemoteUserInfo user = remoteUsers.get(uid);
                // An unknown uid is skipped silently, and the method still returns true.
                if (user != null) {
                    videoEngine.addChannel(user.uid,
                            toQualityLevel(Math.min(Netlib.version(), user.protocolVersion)));
                    videoEngine.setChannelMode(user.uid, audioMode);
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
                videoEngine.deleteChannel(user.uid);
            }
        } else {
            videoEngine.deleteChannel(uid);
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
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_SNAP_SHOT);
        Trace.info("RtcEngineImpl", "takeSnapshot: " + uid);
        Trace.info("VideoEngine", "take snapshot:" + uid);
        boolean ok = true;
        // Picks the local or the remote snapshot path by comparing uid with videoEngine.localUid;
        // an uninitialized engine yields -1.
        ok = (videoEngine.isInitialized()
                && (uid == videoEngine.localUid
                        ? videoEngine.localVideo.takeSnapshot()
                        : videoEngine.remoteVideo.takeSnapshot(uid))) && ok;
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

                // The local video send is skipped when isMultiModeHost reports true.
                if (!isMultiModeHost()) {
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
            FeaturesTracker.markFeature(FeaturesTracker.FEATURE_SWITCH_P2P_TYPE);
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
                videoEngine.stopSend();
            } else {
                videoEngine.startSend();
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
            boolean receiving = videoEngine.isInitialized() && videoEngine.remoteVideo.isReceiving(uid);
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
                    videoEngine.isSendMuted(), videoEnabled ? 2 : 1);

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
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_RECORD);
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
        FeaturesTracker.markFeature(FeaturesTracker.FEATURE_AUDIO_RECORD);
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

}
