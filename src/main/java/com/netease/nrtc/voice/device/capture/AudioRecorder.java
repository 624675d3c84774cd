/*
 * Captures 16-bit PCM from the platform recorder in 10 ms blocks and hands each full block to a
 * data callback on a dedicated high-priority thread. startRecording builds the recorder through
 * initRecording2, which also attaches routing logging and the platform echo, noise and gain
 * effects, and then starts it, spawns CaptureThread and arms a watchdog on the shared handler. The
 * capture thread counts delivered blocks in frameCounter, which the watchdog reads and resets
 * every two seconds to detect a stalled recorder. stopRecording undoes this in reverse: it cancels
 * the watchdog, joins the thread (which stops the recorder itself), releases effects and then
 * releases the recorder.
 */
package com.netease.nrtc.voice.device.capture;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.BuildVersion;
import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.voice.device.AudioCapturer;
import com.netease.nrtc.voice.device.AudioDeviceConfig;

import java.nio.ByteBuffer;

/**
 * AudioRecorder for android. it captures audio frames by AudioRecord and sends
 * to a callback.
 */
public final class AudioRecorder extends AudioCapturer {
    private static final String TAG = "NeAudioRecorder";
    private static final String EFFECTS_TAG = "AudioEffectsHardware";

    /**
     * Period of the freeze check in milliseconds; also the delay before the first check after a
     * successful start.
     */
    private final static int WATCHDOG_INTERVAL = 2000;
    /**
     * A freeze is reported once consecutive empty checks add up to more than this many
     * milliseconds.
     */
    private final static int WATCHDOG_MAX_INTERVAL = 3 * WATCHDOG_INTERVAL;

    /**
     * Written by the capture thread and read and reset by the watchdog, so it holds the blocks
     * delivered since the last check.
     */
    private static final class FrameCounter {
        private int frameCount = 0;
    }

    private Context context;
    private AudioDataCallback callback;
    private final AudioDataCallback initialCallback;
    private AudioRecorderCallback stateCallback;

    private AudioRecord audioRecord;
    private CaptureThread captureThread;
    /**
     * Holds exactly one 10 ms block and is reused for every read, so a callback sees its contents
     * overwritten by the next block.
     */
    private byte[] captureBuffer;
    /**
     * Only its capacity is used here, to size readBuffer.
     */
    private ByteBuffer byteBuffer;
    private byte[] readBuffer;
    private FrameCounter frameCounter = new FrameCounter();
    private AudioRouting.OnRoutingChangedListener routingListener;
    /**
     * Stays null below API 16, which skips all effect setup and release.
     */
    private AudioEffects effects;
    /**
     * With a 2000 ms interval and a 6000 ms limit, empty checks raise freezeCount to 1, 2 and 3
     * (6000, not over the limit) and then 4 (8000), so about eight seconds without a block reports
     * the freeze. After that it returns without reposting, so checking stops until the next start.
     */
    private final Runnable freezeWatchdog = new Runnable() {
        private int freezeCount;
        @Override
        public final void run() {
            final int count = frameCounter.frameCount;
            frameCounter.frameCount = 0;
            if (count == 0) {
                if (++freezeCount * WATCHDOG_INTERVAL > WATCHDOG_MAX_INTERVAL) {
                    Trace.error(TAG, "Recorder freezed.");
                    freezeCount = 0;
                    if (stateCallback != null) {
                        stateCallback.onFreeze("Recorder freezed.");
                    }
                    return;
                }
            } else {
                // Any delivered block clears the run of empty checks.
                freezeCount = 0;
            }
            HandlerUtil.postDelayed(this, WATCHDOG_INTERVAL);
        }
    };

    public AudioRecorder(Context context, AudioDataCallback callback,
                         AudioRecorderCallback stateCallback) {
        this.context = context;
        this.callback = callback;
        this.initialCallback = callback;
        this.stateCallback = stateCallback;
        if (!BuildVersion.isAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            Trace.error(EFFECTS_TAG, "API level 16 or higher is required!");
            effects = null;
        } else {
            effects = new AudioEffects();
        }
    }

    /**
     * Returns the number of frames per 10 ms block, or -1 on any failure. A sample rate below 100
     * yields 0, which startRecording also treats as failure. A recorder left from an earlier call
     * is released first.
     */
    private int initRecording2(int audioSource, int sampleRate, int channels) {
        Trace.info(TAG, "initRecording(audioSource=" + audioSource + ", sampleRate=" + sampleRate
                + ", channels=" + channels + ")");
        final boolean audioPermission = PermissionUtil.hasRecordAudioPermission(context);
        if (!audioPermission) {
            Trace.error(TAG, "RECORD_AUDIO permission is missing");
            return -1;
        }

        if (audioRecord != null) {
            releaseRecorder();
            Trace.warn(TAG, "InitRecording() called twice without StopRecording()");
        }

        // Two bytes per sample for 16-bit PCM; for example 48000 Hz stereo gives 4 bytes per
        // frame, 480 frames per buffer and a 1920-byte block.
        final int bytesPerFrame = channels * (16 / 8);
        final int framesPerBuffer = sampleRate / 100;
        captureBuffer = new byte[bytesPerFrame * framesPerBuffer];
        byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);
        Trace.debug(TAG, "byteBuffer.capacity: " + byteBuffer.capacity());
        readBuffer = new byte[byteBuffer.capacity()];
        final int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO :
                AudioFormat.CHANNEL_IN_STEREO;
        final int minBufferSize = AudioRecord.getMinBufferSize(
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR ||
                minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Trace.error(TAG, "AudioRecord get mini buffer failed: " + minBufferSize);
            return -1;
        }
        Trace.debug(TAG, "AudioRecord default mini buffer: " + minBufferSize);
        // Twice the platform minimum gives the recorder room to hold data while the thread is
        // busy, but never less than one block.
        final int bufferSizeInBytes = Math.max(2 * minBufferSize,
                captureBuffer.length);
        Trace.debug(TAG, "bufferSizeInBytes: " + minBufferSize);
        try {
            if (BuildVersion.isAtLeast(Build.VERSION_CODES.M)) {
                audioRecord = new AudioRecord.Builder()
                        .setAudioSource(audioSource)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(sampleRate)
                                .setChannelMask(channelConfig)
                                .build())
                        .setBufferSizeInBytes(bufferSizeInBytes)
                        .build();
            } else {
                audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
            }
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            // Also detaches any routing listener and clears audioRecord, so a later call starts
            // from a clean state.
            releaseRecorder();
            Trace.error(TAG, e.getMessage());
            return -1;
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Trace.error(TAG, "Failed to create a new AudioRecord instance");
            releaseRecorder();
            return -1;
        }
        if (BuildVersion.isAtLeast(Build.VERSION_CODES.N)) {
            routingListener = new RoutingChangedListener(TAG);
            audioRecord.addOnRoutingChangedListener(
                    (AudioRouting.OnRoutingChangedListener)routingListener, null);
        }

        // First settles the wanted state of each effect, then creates the effects on this
        // recorder's session. A request that differs from the current flag is ignored while that
        // effect instance still exists.
        if (effects != null) {
            final boolean aec = AudioDeviceConfig.isAecEnabled();
            Trace.debug(EFFECTS_TAG, "setAEC(" + aec + ")");
            if (!AudioDeviceConfig.isAecSupported()) {
                Trace.error(EFFECTS_TAG, "Platform AEC is not supported");
                effects.shouldEnableAec = false;
            } else if (effects.aec != null && aec != effects.shouldEnableAec) {
                Trace.error(EFFECTS_TAG, "Platform AEC state can't be modified while recording");
            } else {
                effects.shouldEnableAec = aec;
            }

            final boolean ns = AudioDeviceConfig.isNsEnabled();
            Trace.debug(EFFECTS_TAG, "setNS(" + ns + ")");
            if (!AudioDeviceConfig.isNsSupported()) {
                Trace.error(EFFECTS_TAG, "Platform NS is not supported");
                effects.shouldEnableNs = false;
            } else if (effects.ns != null && ns != effects.shouldEnableNs) {
                Trace.error(EFFECTS_TAG, "Platform NS state can't be modified while recording");
            } else {
                effects.shouldEnableNs = ns;
            }

            // Gain control is always requested off.
            Trace.debug(EFFECTS_TAG, "setAGC(false)");
            if (!AudioDeviceConfig.isAgcSupported()) {
                Trace.error(EFFECTS_TAG, "Platform AGC is not supported");
                effects.shouldEnableAgc = false;
            } else if (effects.agc != null && effects.shouldEnableAgc) {
                Trace.error(EFFECTS_TAG, "Platform AGC state can't be modified while recording");
            } else {
                effects.shouldEnableAgc = false;
            }

            // Effects bind to the session ID, so they must be created after the recorder exists.
            final int audioSession = audioRecord.getAudioSessionId();
            Trace.debug(EFFECTS_TAG, "enable(audioSession=" + audioSession + ")");
            if (AudioDeviceConfig.isAcousticEchoCancelerAvailable()) {
                effects.aec = AcousticEchoCanceler.create(audioSession);
                if (effects.aec != null) {
                    final boolean enabled = effects.aec.getEnabled();
                    // The effect is enabled only if it was wanted and the platform still reports
                    // support; otherwise it is created and explicitly disabled.
                    final boolean enable = effects.shouldEnableAec && AudioDeviceConfig.isAecSupported();
                    if (effects.aec.setEnabled(enable) != AudioEffect.SUCCESS) {
                        Trace.error(EFFECTS_TAG, "Failed to set the AcousticEchoCanceler state");
                    }
                    Trace.info(EFFECTS_TAG, "AcousticEchoCanceler: was "
                            + (enabled ? "enabled" : "disabled") + ", enable: " + enable
                            + ", is now: " + (effects.aec.getEnabled() ? "enabled" : "disabled"));
                } else {
                    Trace.error(EFFECTS_TAG, "Failed to create the AcousticEchoCanceler instance");
                }
            }
            if (AudioDeviceConfig.isNoiseSuppressorAvailable()) {
                effects.ns = NoiseSuppressor.create(audioSession);
                if (effects.ns != null) {
                    final boolean enabled = effects.ns.getEnabled();
                    final boolean enable = effects.shouldEnableNs && AudioDeviceConfig.isNsSupported();
                    if (effects.ns.setEnabled(enable) != AudioEffect.SUCCESS) {
                        Trace.error(EFFECTS_TAG, "Failed to set the NoiseSuppressor state");
                    }
                    Trace.info(EFFECTS_TAG, "NoiseSuppressor: was "
                            + (enabled ? "enabled" : "disabled") + ", enable: " + enable
                            + ", is now: " + (effects.ns.getEnabled() ? "enabled" : "disabled"));
                } else {
                    Trace.error(EFFECTS_TAG, "Failed to create the NoiseSuppressor instance");
                }
            }
            if (AudioDeviceConfig.isAutomaticGainControlAvailable()) {
                effects.agc = AutomaticGainControl.create(audioSession);
                if (effects.agc != null) {
                    final boolean enabled = effects.agc.getEnabled();
                    final boolean enable = effects.shouldEnableAgc && AudioDeviceConfig.isAgcSupported();
                    if (effects.agc.setEnabled(enable) != AudioEffect.SUCCESS) {
                        Trace.error(EFFECTS_TAG, "Failed to set the AutomaticGainControl state");
                    }
                    Trace.info(EFFECTS_TAG, "AutomaticGainControl: was "
                            + (enabled ? "enabled" : "disabled") + ", enable: " + enable
                            + ", is now: " + (effects.agc.getEnabled() ? "enabled" : "disabled"));
                } else {
                    Trace.error(EFFECTS_TAG, "Failed to create the AutomaticGainControl instance");
                }
            }
        }
        Trace.info(TAG, "Session ID: " + audioRecord.getAudioSessionId() + ", channels: "
                + audioRecord.getChannelCount() + ", sample rate: " + audioRecord.getSampleRate());
        try {
            if (BuildVersion.isAtLeast(Build.VERSION_CODES.M)) {
                Trace.info(TAG, "Buffer size in frames: " + audioRecord.getBufferSizeInFrames());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return framesPerBuffer;
    }

    @Override
    public boolean startRecording(int audioSource, int sampleRate, int channels) {
        Trace.info(TAG, "startRecording");
        if (audioRecord != null) {
            Trace.error(TAG, "audio recorder is already running");
            return true;
        }
        if (captureThread != null) {
            // Only flags the old thread to leave its loop; it is not joined here.
            captureThread.requestStop();
            Trace.error(TAG, "audio thread is already running");
        }
        if (stateCallback != null) {
            stateCallback.onStart();
        }
        if (initRecording2(audioSource, sampleRate, channels) <= 0) {
            if (stateCallback != null) {
                stateCallback.onError("init audio recorder error");
            }
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Trace.error(TAG, "AudioRecord.startRecording failed: " + e.getMessage());
            releaseEffects();
            releaseRecorder();
            if (stateCallback != null) {
                stateCallback.onError("start audio recorder error");
            }
            return false;
        }
        // startRecording can return without throwing and still not be recording, so the state is
        // checked explicitly.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Trace.error(TAG, "system startRecording failed");
            releaseEffects();
            releaseRecorder();
            if (stateCallback != null) {
                stateCallback.onError("start audio recorder error");
            }
            return false;
        }
        callback = initialCallback;
        captureThread = new CaptureThread("nrtc_a_capturer");
        captureThread.start();
        if (stateCallback != null) {
            stateCallback.onStarted();
        }
        HandlerUtil.postDelayed(freezeWatchdog, WATCHDOG_INTERVAL);
        return true;
    }

    @Override
    public void stopRecording() {
        Trace.info(TAG, "stopRecording");
        // Cancelled first so a stop cannot be reported as a freeze.
        HandlerUtil.getHandler().removeCallbacks(freezeWatchdog);
        if (captureThread != null) {
            captureThread.requestStop();
            // The thread must have left its read loop before the recorder is released below; the
            // thread stops the recorder itself on exit.
            if (!HandlerUtil.join(captureThread)) {
                Trace.error(TAG, "Join of AudioRecordJavaThread timed out");
            }
            captureThread = null;
        }

        if (effects != null) {
            Trace.info(EFFECTS_TAG, "release");
        }
        releaseEffects();
        releaseRecorder();
        // Cleared so that no more frames reach the data callback after a stop.
        callback = null;
        if (stateCallback != null) {
            stateCallback.onStopped();
        }
    }

    /**
     * Detaches the routing listener before release and nulls the field, so repeated calls do
     * nothing.
     */
    private void releaseRecorder() {
        if (audioRecord != null) {
            if (BuildVersion.isAtLeast(Build.VERSION_CODES.M) && routingListener != null) {
                audioRecord.removeOnRoutingChangedListener(routingListener);
                routingListener = null;
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void releaseEffects() {
        if (effects != null) {
            if (effects.aec != null) {
                effects.aec.release();
                effects.aec = null;
            }
            if (effects.ns != null) {
                effects.ns.release();
                effects.ns = null;
            }
            if (effects.agc != null) {
                effects.agc.release();
                effects.agc = null;
            }
        }
    }

    @Override
    public int readAudio(byte[] auData, int nSize, int compressTime,
                         int nSampleRate, int nChannel, boolean mix) {
        return -700;
    }

    /**
     * Blocking reader loop; requestStop flips the volatile flag, which is seen at the next loop
     * check, so exit waits for the read in progress to return.
     */
    private final class CaptureThread extends Thread {
        private volatile boolean running = true;

        CaptureThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            // Urgent audio priority reduces scheduling delays that would leave the recorder buffer
            // full.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Trace.info(TAG, "run audio capture thread " + HandlerUtil.getThreadInfo());
            // Guards against a recorder stopped or failed between startRecording and this thread
            // starting.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Trace.error(TAG, " audio record thread exit, audio recording state error!");
                if (stateCallback != null) {
                    stateCallback.onError("audio record state error");
                }
                return;
            }
            while (running) {
                final int bytesRead = audioRecord.read(captureBuffer, 0, captureBuffer.length);
                // Only complete blocks are delivered and counted; short reads and other error
                // codes are skipped and the loop reads again.
                if (bytesRead == captureBuffer.length) {
                    final long captureTimeMs = SystemClock.elapsedRealtime();
                    // When muted, the captured data is replaced by the untouched (silent) buffer.
                    if (muted) {
                        System.arraycopy(readBuffer, 0, captureBuffer, 0, captureBuffer.length);
                    }
                    if (callback != null) {
                        callback.onAudioData(captureBuffer, bytesRead,
                                audioRecord.getSampleRate(), audioRecord.getChannelCount());
                    }
                    ++frameCounter.frameCount;
                } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    running = false;
                    if (stateCallback != null) {
                        stateCallback.onError("audio record read data error");
                    }
                }
            }

            try {
                if (audioRecord != null) {
                    // Stopping here, on the reading thread, keeps stop from running while a read
                    // is in progress.
                    audioRecord.stop();
                }
            } catch (IllegalStateException | NullPointerException e) {
                Trace.error(TAG, "AudioRecord.stop failed: " + e.getMessage());
            }
        }

        final void requestStop() {
            Trace.info(TAG, "stop audio capture thread!");
            running = false;
        }
    }
}
