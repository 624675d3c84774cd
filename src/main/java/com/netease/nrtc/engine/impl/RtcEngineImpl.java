/*
 * Declares the RTC engine object, which holds the connection, audio, video and timing state that
 * its many listener callbacks read and update. Queued event tasks deliver events to an event
 * handler only when one was given. A heartbeat runnable compares the current time with the last
 * activity time. It calls switchToMusicMode after more than five seconds without activity, and
 * otherwise posts itself again on the shared handler.
 */
package com.netease.nrtc.engine.impl;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.LongSparseArray;
import com.netease.nrtc.base.HandlerUtils;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.NetEngine;
import com.netease.nrtc.net.user_info;
import com.netease.nrtc.rec.RecordEngine;
import com.netease.nrtc.utility.quality.NetworkQualityMonitor;
import com.netease.nrtc.utility.network.NetworkChangeListener;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.voice.AudioConfigStats;
import com.netease.nrtc.voice.AudioHandlerStats;
import com.netease.nrtc.voice.AudioJitterStats;
import com.netease.nrtc.voice.AudioReceiverStats;
import com.netease.nrtc.voice.VoiceCallback;
import com.netease.nrtc.voice.device.audio.AudioDeviceManager;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance is the listener for audio session, network, recording, quality, network-change,
 * receiver, voice and audio-device events, through the interfaces it implements.
 */
public final class RtcEngineImpl extends IRtcEngine implements AudioSession.SessionListener, EngineCallback,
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
    private int audioCodecIndex;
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

}
