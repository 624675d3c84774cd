/*
 * Receives call and network callbacks and drives the voice engine, video engine, audio devices and
 * statistics from them. Application events go to the IRtcEventHandler as EventTask runnables
 * posted on the engine handler. Most callbacks do nothing unless engineState is 3. The first
 * onCallEstablished flips running to true and runs the one-time setup. Users reported before that
 * are held in userInfos and replayed once setup ends. Join, leave and establishment are
 * synchronized on the instance because they share remoteUsers and the per-user media channels.
 */
package com.netease.nrtc.engine.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.LongSparseArray;
import com.netease.nrtc.base.Checks;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.compat.CompatKeys;
import com.netease.nrtc.compat.DeviceCompat;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcChannelProfile;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.VideoRxStatistics;
import com.netease.nrtc.engine.rawapi.VoiceRxStatistics;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.NetStatInfo;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.stats.StatisticsMonitor;
import com.netease.nrtc.stats.traffic.ByteCounter;
import com.netease.nrtc.stats.traffic.TrafficStatistics;
import com.netease.nrtc.utility.ReceiverUtils;
import com.netease.nrtc.utility.connectivity.NetworkChangeListener;
import com.netease.nrtc.utility.network.NetworkQualityMonitor;
import com.netease.nrtc.video.VideoReceiverManager;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoEngine;
import com.netease.nrtc.video.receive.VideoReceiver;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.VoiceEngineNative;
import com.netease.nrtc.voice.VoiceEngineWrapper;
import com.netease.nrtc.voice.device.manager.AudioDeviceManager;
import com.netease.nrtc.voice.device.manager.AudioParams;
import com.netease.nrtc.voice.device.manager.BluetoothManager;
import com.netease.nrtc.voice.device.manager.CallProximityManager;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the listener for the network, recording, voice, audio-device, connectivity and quality
 * components, so all their callbacks land on this one object and share its state.
 */
public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener, EngineCallback, NetEngine.NetEventListener, RecordEngine.RecordEventListener, RecordEngine.RecordCallback, NetworkQualityMonitor.QualityListener, NetworkChangeListener, ReceiverObserver, VoiceCallback, AudioDeviceManager.AudioDeviceListener {
    /**
     * Static, so every instance shares it. It holds the lower of the local and remote protocol
     * versions from the last established call. A value below 24 turns off audioHighQuality.
     */
    private static volatile int protocolVersion = 0;
    private IRtcEventHandler eventHandler;
    private Handler handler;
    private final String appKey;
    private RtcConfig config;
    /**
     * Keyed by uid. onCallEstablished also stores the local user here under its own userId, so the
     * size logged on leave includes that entry.
     */
    private Map<Long, RemoteUserInfo> remoteUsers;
    /**
     * Buffers joins that arrive while running is still false. onCallEstablished replays them
     * through onUserJoin and then clears the buffer.
     */
    private LongSparseArray<user_info> userInfos = new LongSparseArray<>();
    private final StatisticsMonitor statisticsMonitor;
    private VideoEngine videoEngine;
    private RecordEngine recorder;
    /**
     * Clamped to maxVideoLayer when the call is established and logged as the video encode
     * resolution index, so it never exceeds the peer's decode index.
     */
    private int pendingCount;
    private AudioDeviceManager audioDevice;
    private int maxVideoLayer;
    boolean audioHighQuality;
    private String channelName;
    private int[] protocolVersions;
    private int audioCodecIndex;
    private boolean videoEnabled = false;
    private int audioMode;
    private boolean hasVideo = false;
    private boolean audioCallProximity;
    private boolean audioEnabled;
    private AudioSession audioSession = null;
    /**
     * Starts at 1. Every gated callback returns early unless the value is exactly 3.
     */
    AtomicInteger engineState = new AtomicInteger(1);
    /**
     * Changes from false to true only once, through compareAndSet in onCallEstablished. Until
     * then, incoming media packets and video calls are dropped, and later establish callbacks are
     * logged as reconnects.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * When true, onDisconnectServer skips posting the disconnect event to the application.
     */
    private AtomicBoolean disconnectNotified = new AtomicBoolean(false);
    /**
     * Counts re-login attempts after a server disconnect. getAndIncrement below 2 allows two
     * attempts, at counts 0 and 1.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Value 2 turns on voice-activity tracking in receiveVoicePacket, which updates lastActiveTime
     * and may start the heartbeat.
     */
    volatile int channelProfile = 0;
    /**
     * Starts at -1. When it reads 2, the first voice packet under channel profile 2 starts the
     * heartbeat.
     */
    private AtomicInteger audioMode2 = new AtomicInteger(-1);
    /**
     * Checks voice activity every 5 seconds. If no voice packet has updated lastActiveTime for
     * more than 5000 ms, it calls switchToMusicMode and stops rescheduling itself. Example:
     * lastActiveTime 10000 and elapsed 16000 gives 6000 > 5000, so it switches; elapsed 14000
     * gives 4000, so it reposts.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public final void run() {
            long elapsed = SystemClock.elapsedRealtime();
            if (elapsed - lastActiveTime > 5000L) {
                switchToMusicMode();
            } else {
                ThreadUtils.postDelayed(handler, this, 5000L);
            }
        }
    };
    /**
     * Updated from the packet thread and read on the handler thread, hence volatile.
     */
    private volatile long lastActiveTime = 0L;
    int clientRole = 2;
    int audioStrategy = 1;
    private int jitterSize = 1;
    /**
     * With lock, this makes the heartbeat start happen once. receiveVoicePacket returns early once
     * it is true.
     */
    boolean released = false;
    final Object lock = new Object();
    private VoiceEngineWrapper voiceEngine;
    NetEngine netEngine;
    /**
     * Captures the event handler when created, so a task dispatches to the handler that was
     * current at posting time. A null handler makes run a no-op.
     */
    abstract static class EventTask implements Runnable {
        private IRtcEventHandler handler;

        public EventTask(IRtcEventHandler eventHandler) {
            this.handler = eventHandler;
        }

        @Override
        public void run() {
            IRtcEventHandler handler = this.handler;
            if (handler != null) {
                dispatch(handler);
            }
        }

        abstract void dispatch(IRtcEventHandler handler);
    }

    @Override
    public final synchronized void onCallEstablished(rtc_parameter info) {
        Trace.i("RtcEngineImpl", "onCallEstablished");
        Trace.i("RtcEngineImpl", info.toString());
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
            return;
        }
        // Only the call that wins this compareAndSet does the setup. Any later call only logs a
        // reconnect, so nothing is started twice.
        if (running.compareAndSet(false, true)) {
            // Example: local 26 and remote 23 give 23. That is below 24, so high-quality audio is
            // turned off further down.
            protocolVersion = Math.min(info.my_protocal_version, info.other_protocal_version);
            Trace.i("RtcEngineImpl", "my protocol version -> " + info.my_protocal_version);
            Trace.i("RtcEngineImpl", "remote protocol version -> " + info.other_protocal_version);
            // create host
            RemoteUserInfo host = new RemoteUserInfo();
            host.uid = config.userId;
            host.protocolVersion = protocolVersion;
            remoteUsers.put(config.userId, host);

            StatisticsMonitor statistics = statisticsMonitor;
            long userId = config.userId;
            // Local stats are written under the monitor's lock because other code using
            // statisticsMonitor takes the same lock.
            synchronized (statistics.lock) {
                statistics.localStats.uid = userId;
                statistics.localStats.joinedTimestamp = SystemClock.elapsedRealtime();
            }

            //  set codec params
            audioCodecIndex = info.audio_parameter;
            Trace.i("RtcEngineImpl", "audio codec index -> " + audioCodecIndex);
            // The value comes from info.video_parameter and is logged as the video codec index.
            audioMode = info.video_parameter;

            Trace.i("RtcEngineImpl", "video codec index -> " + audioMode);
            Trace.i("RtcEngineImpl", "video other decode resolution index -> " + info.video_resolution);
            maxVideoLayer = info.video_resolution;

            // Example: pendingCount 3 with a peer resolution index of 2 gives 2. A lower
            // pendingCount stays as it is.
            pendingCount = Math.min(pendingCount, maxVideoLayer);
            Trace.i("RtcEngineImpl", "video encode resolution index -> " + pendingCount);
            jitterSize = netEngine.getJitterSize();
            Trace.i("RtcEngineImpl", "jitter size -> " + jitterSize);
            // disable voice high quality mode
            if (protocolVersion < 24) {
                Trace.i("RtcEngineImpl", "disable audio high quality");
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
            Trace.i("RtcAudioDeviceManager", "start");
            ThreadUtils.checkThread();
            // If the manager is already RUNNING, only an error is logged and the whole startup
            // block is skipped. setCallMode below still runs.
            if (manager.state == AudioDeviceManager.State.RUNNING) {
                Trace.e("RtcAudioDeviceManager", "AudioManager is already active");
            } else {
                Trace.d("RtcAudioDeviceManager", "AudioManager starts...");
                manager.listener = this;
                manager.state = AudioDeviceManager.State.RUNNING;
                // save the system audio state
                manager.savedAudioMode = manager.audioManager.getMode();
                manager.savedIsSpeakerPhoneOn = manager.audioManager.isSpeakerphoneOn();
                manager.savedIsMicrophoneMute = manager.audioManager.isMicrophoneMute();
                Trace.i("RtcAudioDeviceManager",
                        "save system audio state[audio mode:" + AudioDeviceManager.audioModeToString(manager.savedAudioMode)
                        + ", microphone mute:" + manager.savedIsMicrophoneMute + ", speakerphone on:" + manager.savedIsSpeakerPhoneOn + "]");
                manager.hasWiredHeadset = manager.audioManager.isWiredHeadsetOn();
                manager.audioFocusChangeListener = AudioDeviceManager::onAudioFocusChange;
                int streamType = AudioParams.getStreamType();
                int audioSource = AudioParams.getAudioSource();
                // Duration hint 2 is Android's AUDIOFOCUS_GAIN_TRANSIENT, and a return of 1 means
                // the request was granted. A denied request is only logged, and startup continues.
                if (manager.audioManager.requestAudioFocus(manager.audioFocusChangeListener, streamType, 2) == 1) {
                    Trace.i("RtcAudioDeviceManager",
                            "Audio focus request granted for " + AudioDeviceManager.streamTypeToString(streamType));
                } else {
                    Trace.e("RtcAudioDeviceManager", "Audio focus request failed");
                }
                int mode;
                // Channel profile 1 uses audio mode 0 (MODE_NORMAL). Any other profile uses 3
                // (MODE_IN_COMMUNICATION). A device compat entry overrides either choice.
                if (EngineConfig.channelProfile == 1) {
                    mode = 0;
                } else {
                    mode = 3;
                }
                if (DeviceCompat.has(CompatKeys.AUDIO_MODE)) {
                    mode = DeviceCompat.getInt(CompatKeys.AUDIO_MODE, mode);
                    Trace.i("AudioDeviceCompat", "audio mode compat: " + mode);
                }
                Trace.i("RtcAudioDeviceManager", "set audio mode: " + AudioDeviceManager.audioModeToString(mode));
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
                ThreadUtils.checkThread();
                Trace.d("BluetoothManager", "start");
                // Bluetooth startup stops at the first failed check (permission, SCO off-call
                // support, state not UNINITIALIZED, no adapter, proxy failure). Each failure is
                // only logged, and audio startup goes on without Bluetooth.
                if (!PermissionUtil.hasBluetoothPermission(bluetoothManager.context)) {
                    Trace.e("BluetoothManager", "Missing permission android.permission.BLUETOOTH");
                } else if (!bluetoothManager.audioManager.isBluetoothScoAvailableOffCall()) {
                    Trace.e("BluetoothManager", "Bluetooth is not available off call");
                } else if (bluetoothManager.bluetoothState != BluetoothManager.State.UNINITIALIZED) {
                    Trace.e("BluetoothManager", "Invalid BT state");
                } else {
                    bluetoothManager.bluetoothHeadset = null;
                    bluetoothManager.bluetoothDevice = null;
                    bluetoothManager.scoConnectionAttempts = 0;
                    bluetoothManager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothManager.bluetoothAdapter == null) {
                        Trace.e("BluetoothManager", "Bluetooth is not supported  on this hardware platform");
                    } else {
                        BluetoothManager.logBluetoothAdapterInfo(bluetoothManager.bluetoothAdapter);
                        // Profile 1 is the HEADSET profile. Connection events arrive through
                        // serviceListener.
                        if (!bluetoothManager.bluetoothAdapter.getProfileProxy(bluetoothManager.context,
                                bluetoothManager.serviceListener, 1)) {
                            Trace.e("BluetoothManager", "BluetoothAdapter.getProfileProxy(HEADSET) failed");
                        } else {
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                            filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
                            filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
                            ReceiverUtils.register(bluetoothManager.context, bluetoothManager.receiver, filter);
                            Trace.d("BluetoothManager",
                                    "HEADSET profile state: "
                                    + BluetoothManager.stateToString(bluetoothManager.bluetoothAdapter.getProfileConnectionState(1)));
                            Trace.d("BluetoothManager", "Bluetooth proxy for headset profile has started");
                            // The state leaves UNINITIALIZED only on this path, so a second start
                            // fails the "Invalid BT state" check.
                            bluetoothManager.bluetoothState = BluetoothManager.State.HEADSET_UNAVAILABLE;
                            Trace.d("BluetoothManager", "start done: BT state=" + bluetoothManager.bluetoothState);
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
                Trace.i("CallProximityManager", "start tracking");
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
                Trace.i("RtcAudioDeviceManager",
                        "audio profile is: " + RtcChannelProfile.toString(EngineConfig.channelProfile));
                Trace.i("RtcAudioDeviceManager", "audio mode is: " + AudioDeviceManager.audioModeToString(mode));
                Trace.i("RtcAudioDeviceManager", "stream type is: " + AudioDeviceManager.streamTypeToString(streamType));
                Trace.i("RtcAudioDeviceManager", "audio source is: " + AudioDeviceManager.audioSourceToString(audioSource));
                Trace.d("RtcAudioDeviceManager", "AudioManager started");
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
                Trace.i("RtcEngineImpl", "role is audience");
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
            Trace.i("RtcEngineImpl", "reConnecting");
        }

    }

    /**
     * P2P通话状态变更
     */
    @Override
    public final void onP2PState(int state) {
        Trace.i("RtcEngineImpl", "onP2PState->" + state);
        // hasVideo is true only for state 4 and false for every other state.
        hasVideo = state == 4;
    }

    @Override
    public final synchronized void onUserJoin(final long uid, user_info info) {
        Trace.i("RtcEngineImpl", "onUserJoin->" + uid + ", " + info.toString());
        // pending user
        if (!running.get()) {
            userInfos.put(uid, info);
            Trace.i("RtcEngineImpl", "pending user");
            return;
        }
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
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
            voiceEngine.stopReceive(uid);
            voiceEngine.stopPlayout(uid);
            voiceEngine.removeChannel(uid);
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
        StatisticsMonitor statistics = statisticsMonitor;
        // closeSession ends any previous stats session for the uid. New receive stats are created
        // only when none exist, and both get the same join timestamp.
        synchronized (statistics.lock) {
            statistics.closeSession(uid);
            long now = SystemClock.elapsedRealtime();
            if (statistics.voiceRxStats.get(uid) == null) {
                VoiceRxStatistics voiceStats = new VoiceRxStatistics();
                voiceStats.uid = uid;
                voiceStats.joinedTimestamp = now;
                statistics.voiceRxStats.put(uid, voiceStats);
            }
            if (statistics.videoRxStats.get(uid) == null) {
                VideoRxStatistics videoStats = new VideoRxStatistics();
                videoStats.uid = uid;
                videoStats.joinedTimestamp = now;
                statistics.videoRxStats.put(uid, videoStats);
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
        sendSyncNotification(AudioSession.SyncType.SYNC_ALL_STATUS, uid);

    }

    @Override
    public final synchronized void onUserLeave(final long uid, final int reason) {
        Trace.i("RtcEngineImpl", "onUserLeave->" + uid + " #" + reason);
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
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
        Trace.i("RtcEngineImpl", "user remained->" + remoteUsers.size());

        //end monitor statistics
        final RtcStats stats = statisticsMonitor.closeSession(uid);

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
            VideoReceiverManager receiverManager = videoEngine.receiverManager;
            try {
                receiverManager.lock.readLock().lock();
                VideoReceiver receiver = receiverManager.receiverMap.get(accountId);
                if (receiver != null) {
                    receiver.onPacket(channelType, data, length);
                }
            } finally {
                receiverManager.lock.readLock().unlock();
            }
        }
        // Adds the bytes to the total video counter and to a per-user counter, which is created on
        // the first packet from that user.
        TrafficStatistics traffic = statisticsMonitor.trafficStats;
        long bytes = length;
        traffic.videoRxTotal.add(bytes);
        ByteCounter counter = traffic.videoRxPerUser.get(accountId);
        if (counter == null) {
            counter = new ByteCounter();
            traffic.videoRxPerUser.put(accountId, counter);
        }
        counter.add(bytes);
    }

    @Override
    public final void stopRemoteVideo(final long accountId) {
        if (!running.get()) {
            return;
        }
        VideoEngine videoEngine = this.videoEngine;
        if (videoEngine.isEngineInitialized()) {
            VideoReceiverManager receiverManager = videoEngine.receiverManager;
            try {
                receiverManager.lock.readLock().lock();
                VideoReceiver receiver = receiverManager.receiverMap.get(accountId);
                if (receiver != null) {
                    receiver.flush();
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
        TrafficStatistics traffic = statisticsMonitor.trafficStats;
        long bytes = length;
        traffic.audioRxTotal.add(bytes);
        ByteCounter counter = traffic.audioRxPerUser.get(accountId);
        if (counter == null) {
            counter = new ByteCounter();
            traffic.audioRxPerUser.put(accountId, counter);
        }
        counter.add(bytes);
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
                ThreadUtils.post(handler, new HeartbeatStarter(this));
                ThreadUtils.removeCallbacks(handler, heartbeatTask);
                ThreadUtils.postDelayed(handler, heartbeatTask, 5000L);
                synchronized (lock) {
                    released = true;
                }
            }
        }
    }

    @Override
    public final void onDisconnectServer(final int reason) {
        Trace.i("RtcEngineImpl", "onDisconnectServer:" + reason);
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
            return;
        }
        if (audioEnabled && reason == 1 && isJoinPending()) {
            if (activeCount.getAndIncrement() < 2) {
                Trace.i("RtcEngineImpl", "disconnect server, login again!");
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
        Trace.i("RtcEngineImpl", "onSelfLeave");
        StatisticsMonitor statistics = statisticsMonitor;
        // Sends the accumulated call stats to the reporter, passing true.
        statistics.reporter.report(statistics.callStats, true);
    }

    @Override
    public final void onPeerDisconnected() {
        Trace.i("RtcEngineImpl", "onPeerDisconnected");

    }

    @Override
    public final void onNetQualityChange(final long uid, final int quality, final NetStatInfo info) {
        Trace.i("RtcEngineImpl", "onNetQualityChange->" + quality);
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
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

        Trace.i("RtcEngineImpl", "onRequestChangeVoiceBitrate->" + bitrateInKbps + " kbps");
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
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
        Trace.i("RtcEngineImpl", "onPeerNetTypeChange->" + peerNetType);
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
            return;
        }

        NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        // Here the raw peer type is passed through, whereas onCallEstablished maps it to 20–50, or
        // 0.
        monitor.setPeerNetType(peerNetType);
    }

    @Override
    public final void onProtocolIncompatible(final int code) {
        Trace.i("RtcEngineImpl", "onProtocolIncompatible->" + code);
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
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
        Trace.i("RtcEngineImpl", "onRequestChangeSendFrequency->" + fps);
    }

    @Override
    public final void onVideoResolutionChange(int width, int height) {
        // check status
        if (engineState.get() != 3) {
            Trace.i("RtcEngineImpl", "status not running");
            return;
        }
        // The new resolution is applied only while video is being sent and the engine is
        // initialized. Otherwise the change is ignored.
        if (videoEngine.isSending() && videoEngine.isEngineInitialized()) {
            videoEngine.sender.setResolution(width, height);
        }
    }

}
