/*
 * Captures microphone PCM with an AudioRecord on a dedicated thread and pushes each 10 ms block
 * into VComMediaProxy as external audio for the channel given by setChannel. It also switches
 * between loudspeaker and earpiece routing as wired or Bluetooth headsets come and go.
 * startRecording creates the recorder and thread. The thread starts recording and reads frames
 * until stopRequested is set, and stopRecording then stops, joins and releases in that order.
 * Headset and foreground events arrive from BroadcastHelper once register has been called, and
 * each one reapplies the routing through applyAudioMode.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class AudioHelper implements StateListener {
    /**
     * Value 1 selects MediaRecorder.AudioSource.MIC in startRecording; any other value, including
     * this default, selects VOICE_COMMUNICATION.
     */
    int audioSource = 2;
    boolean bluetoothConnected = false;
    Context context = null;
    /**
     * 2 records stereo and any other value records mono; it also scales the read buffer and is
     * reported to the proxy with every frame.
     */
    int channelCount = 1;
    int channelIndex = -1;
    /**
     * Lets the recording loop log only the first InputExternalAudioData failure per session;
     * stopRecording sets it back to true.
     */
    boolean canReportError = true;
    int bitsPerSample = 16;
    /**
     * Read by BroadcastHelper as the info it passes when it reopens a local stream after the app
     * returns to the foreground.
     */
    String lastInfo = "";
    /**
     * Volatile because stopRecording sets it on the caller's thread while RecordThread polls it
     * between reads.
     */
    volatile boolean stopRequested = false;
    boolean firstFrame = true;
    boolean earphonePlugged = false;
    private Logger logger = Logger.getInstance();
    AudioRecord recorder = null;
    /**
     * -1 picks the routing from the headset state, 0 forces loudspeaker and any other value forces
     * earpiece; stopRecording resets it to -1.
     */
    int playMode = -1;
    int sampleRate = 16000;
    private boolean stopped = false;
    private int minBufferSize = 0;
    String userCode = "";
    private int speakerMode = 0;
    private RecordThread recordThread = null;

    /**
     * BroadcastHelper.addListener ignores an instance that is already registered, so repeated
     * calls register it only once.
     */
    public final int register() {
        BroadcastHelper.getInstance().addListener(this);
        return 0;
    }

    @Override
    public final void onBroadcastReceive(Context context, Intent intent) {
        String info = "";
        String newPlugInfo = "earphone state: plugged";
        String newplugInfo = "earphone state: unplugged";
        String newbluetoothinfo = "Bluetooth earphone state: connected";
        String newBluetoothInfo = "Bluetooth earphone state: disconnected";
        if (intent.getAction().equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            // With no Bluetooth adapter, the event changes no flag and only reapplies the current
            // routing.
            if (null != adapter && android.os.Build.VERSION.SDK_INT >= 14) {
                // A missing EXTRA_STATE reads as 0, the disconnected value; intermediate states
                // such as connecting leave the flag and info unchanged, yet routing is still
                // reapplied below.
                int state = intent.getIntExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, 0);
                if (android.bluetooth.BluetoothProfile.STATE_CONNECTED == state) {
                    this.bluetoothConnected = true;
                    info = newbluetoothinfo;
                }
                if (0 == state) {
                    this.bluetoothConnected = false;
                    info = newBluetoothInfo;
                }
            }
            applyAudioMode();
        } else if (intent.getAction().equals(android.content.Intent.ACTION_HEADSET_PLUG)) {
            // A state of 0, or a missing extra, counts as unplugged; any other value counts as
            // plugged.
            int infostateint = intent.getIntExtra("state", 0);
            if (0 == infostateint) {
                this.earphonePlugged = false;
                info = newplugInfo;
            } else {
                this.earphonePlugged = true;
                info = newPlugInfo;
            }
            applyAudioMode();
        }
        // info stays empty for other actions and for Bluetooth states that are neither connected
        // nor disconnected, so only a recognized change is logged.
        if (!info.isEmpty()) {
            // When the microphone and name extras are absent, as they can be for a Bluetooth
            // intent, this logs "no mic" and name=null.
            int mic = intent.getIntExtra("microphone", 0);
            String microphone;
            if (1 == mic) {
                microphone = "mic";
            } else {
                microphone = "no mic";
            }
            String name = intent.getStringExtra("name");
            com.garreza.mediasdk.Logger.info("VComAudioHelper", "OnBroadcastReceive: action=" + intent.getAction() + ", state=" + info + ", microphone=" + microphone + ", name=" + name);
        }
    }

    /**
     * These values label the logs and identify the stream in every VComMediaProxy call;
     * stopRecording clears them to "" and -1, so set them again before the next startRecording.
     */
    public final void setChannel(String code, int index) {
        this.userCode = code;
        this.channelIndex = index;
    }

    @Override
    public final void onForegroundChanged(boolean inForeground) {
        if (inForeground) {
            applyAudioMode();
        }
    }

    /**
     * Decides the route and applies it through AudioManager, returning 0 on every path. Example:
     * with playMode -1 and a wired earphone plugged, isloudspeaker is false, so the result is
     * MODE_IN_CALL with speakerphone off and speakerMode 1; with no headset of either kind it
     * gives speakerphone on, MODE_NORMAL and speakerMode 0.
     */
    public final int applyAudioMode() {
        // Routing is left untouched for any deviceType other than 1.
        if (MediaConfig.deviceType != 1) {
            return 0;
        }
        boolean isloudspeaker;
        if (-1 == this.playMode) {
            isloudspeaker = !this.bluetoothConnected && !this.earphonePlugged;
        } else {
            isloudspeaker = 0 == this.playMode;
        }
        // 0: loudspeaker, 1: earpiece
        int mode = isloudspeaker ? 0 : 1;
        String logInfo = "";
        // If the context field is unset, nothing is changed and only the missing context is
        // logged.
        Context tmpContext = this.context;
        if (null != tmpContext) {
            AudioManager am = (AudioManager)tmpContext.getSystemService(Context.AUDIO_SERVICE);
            if (null == am) {
                com.garreza.mediasdk.Logger.error("VComAudioHelper", "SetAudioPlayMode: AudioManager is null! mode:" + mode + ", usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", deviceType:" + MediaConfig.deviceType);
                return 0;
            }
            if (isloudspeaker) {
                am.setSpeakerphoneOn(true);
                am.setMode(AudioManager.MODE_NORMAL);
                this.speakerMode = 0;
            } else {
                am.setMode(AudioManager.MODE_IN_CALL);
                am.setSpeakerphoneOn(false);
                this.speakerMode = 1;
            }
            logInfo = "SetAudioPlayMode: mode:" + mode + ", usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", bluetoothearphone:" + this.bluetoothConnected + ", earphone:" + this.earphonePlugged + ", deviceType:" + MediaConfig.deviceType;
        } else {
            logInfo = "SetAudioPlayMode: Context is null";
        }
        com.garreza.mediasdk.Logger.info("VComAudioHelper", logInfo);
        return 0;
    }

    /**
     * Synchronized with stopRecording so a start and a stop cannot interleave. A non-null recorder
     * counts as already started, so a second call returns 0 without touching it; failures return
     * 102 or 106.
     */
    public final synchronized int startRecording() {
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audiosource;
        if (null != this.recorder) {
            com.garreza.mediasdk.Logger.info("VComAudioHelper", "StartAudioRecorder: audio capture had been started, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
            return 0;
        }
        int frequency = this.sampleRate;
        if (2 == this.channelCount) {
            channelConfiguration = AudioFormat.CHANNEL_IN_STEREO;
        }
        try {
            // Cleared here so that the next stopRecording is not skipped by its early return.
            this.stopped = false;
            this.minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
            if (1 == this.audioSource) {
                audiosource = MediaRecorder.AudioSource.MIC;
            } else {
                audiosource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }
            this.recorder = new AudioRecord(audiosource, frequency, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT, this.minBufferSize);
            if (null == this.recorder) {
                com.garreza.mediasdk.Logger.error("VComAudioHelper", "StartAudioRecorder: Create audio record object fail. ret:102");
                return 102;
            }
            // Announces the channel count, rate and bit depth to the proxy before the thread
            // pushes any frame.
            VComMediaProxy.getInstance().setExternalAudioFormat(this.userCode, this.channelIndex, 0, this.channelCount, this.sampleRate, this.bitsPerSample, "");
            // A new thread is created and started only when no reference is held; stopRecording
            // clears that reference.
            if (null == this.recordThread) {
                this.stopRequested = false;
                this.recordThread = new RecordThread();
                if (null == this.recordThread) {
                    com.garreza.mediasdk.Logger.error("VComAudioHelper", "StartAudioRecorder: Create thread fail. ret:102");
                    return 102;
                }
                // The recorder's own startRecording call runs on the new thread, not here.
                this.recordThread.start();
            }
        } catch (Exception e) {
            // Any exception, such as an IllegalArgumentException from the AudioRecord constructor,
            // maps to return code 106.
            com.garreza.mediasdk.Logger.error("VComAudioHelper", "StartAudioRecorder: Start audio recorder error, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", audiosource:" + this.audioSource + ", ret:106, errorInfo:" + e.getMessage());
            return 106;
        }
        com.garreza.mediasdk.Logger.info("VComAudioHelper", "StartAudioRecorder: start audio record, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", audiosource:" + this.audioSource);
        return 0;
    }

    public final synchronized void stopRecording() {
        // A repeated stop returns at once; startRecording clears stopped again.
        if (this.stopped) {
            return;
        }
        this.canReportError = true;
        this.stopped = true;
        RecordThread thread = this.recordThread;
        if (null != this.recordThread) {
            // Tells the loop to exit after its current read, and drops the reference now so a
            // later start creates a fresh thread.
            this.stopRequested = true;
            this.recordThread = null;
        }
        if (null != this.recorder) {
            try {
                try {
                    // An IllegalStateException here is only logged, so the join and release below
                    // still run.
                    this.recorder.stop();
                } catch (IllegalStateException e) {
                    com.garreza.mediasdk.Logger.error("VComAudioHelper", "StopAudioRecorder: Stop Record error. errorInfo:" + e.getMessage());
                }
                if (null != thread) {
                    try {
                        // Waiting for the thread before release means its last read never touches
                        // a released recorder; an interrupt is re-flagged on the calling thread.
                        thread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                this.recorder.release();
                this.recorder = null;
                this.firstFrame = true;
                com.garreza.mediasdk.Logger.info("VComAudioHelper", "StopAudioRecorder: stop audio record, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
                // Channel identity and play mode are reset only when a recorder existed, so
                // setChannel and any mode override must be given again for the next session.
                this.userCode = "";
                this.channelIndex = -1;
                this.playMode = -1;
            } catch (Exception e) {
                com.garreza.mediasdk.Logger.error("VComAudioHelper", "StopAudioRecorder: Stop Record error. errorInfo:" + e.getMessage());
            }
        }
    }

    /**
     * Runs one recording session against the outer recorder, reading fixed-size frames until
     * stopRequested is set or a read fails.
     */
    final class RecordThread extends  Thread {
        @Override
        public final void run() {
            if (null == AudioHelper.this.recorder) {
                com.garreza.mediasdk.Logger.error("VComAudioHelper", "RecordAudioThread: AudioRecord object is invalid, run thread fail.");
                return;
            }
            try {
                // -19 is the value of Process.THREAD_PRIORITY_URGENT_AUDIO; if the priority cannot
                // be set, the thread ends without recording.
                android.os.Process.setThreadPriority(-19);
            } catch (Exception e) {
                com.garreza.mediasdk.Logger.error("VComAudioHelper", "RecordAudioThread: Set record thread priority fail., usercode:" + AudioHelper.this.userCode + ", channelIndex:" + AudioHelper.this.channelIndex + ", errorInfo: " + e.getMessage());
                return;
            }
            try {
                AudioHelper.this.recorder.startRecording();
            } catch (Exception e) {
                com.garreza.mediasdk.Logger.error("VComAudioHelper", "RecordAudioThread: AudioRecord object is invalid, run thread error. errorInfo:" + e.getMessage());
                return;
            }
            com.garreza.mediasdk.Logger.info("VComAudioHelper", "RecordAudioThread: now audio start recording, usercode:" + AudioHelper.this.userCode + ", channelIndex:" + AudioHelper.this.channelIndex);
            // bytes of one 10 ms PCM frame
            int buflen = AudioHelper.this.channelCount * AudioHelper.this.bitsPerSample * AudioHelper.this.sampleRate / 800;
            // Example: 1 channel × 16 bits × 16000 Hz / 800 = 320 bytes, which is 160 samples;
            // stereo at the same rate gives 640 bytes.
            byte[] buffer = new byte[buflen];
            while (!AudioHelper.this.stopRequested) {
                try {
                    int bufferReadResult = AudioHelper.this.recorder.read(buffer, 0, buflen);
                    // Any of these three error codes ends the loop and the thread, and the
                    // recorder is left for stopRecording to release.
                    if (bufferReadResult == AudioRecord.ERROR || bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION || bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
                        com.garreza.mediasdk.Logger.error("VComAudioHelper", "RecordAudioThread: Read audio data fail. ret:" + bufferReadResult);
                        break;
                    }
                    if (AudioHelper.this.firstFrame) {
                        com.garreza.mediasdk.Logger.info("VComAudioHelper", "Input external first audio frame.");
                        AudioHelper.this.firstFrame = false;
                    }

                    // The cast keeps only the low 32 bits of the millisecond clock, so the
                    // timestamp wraps and can be negative.
                    int ts = (int)System.currentTimeMillis();
                    String code = AudioHelper.this.userCode;
                    // setChannel can store null, and the proxy is given an empty code in that
                    // case.
                    if (null == code) {
                        code = "";
                    }
                    int retSize = VComMediaProxy.getInstance().InputExternalAudioData(code, AudioHelper.this.channelIndex, buffer, buflen, ts, AudioHelper.this.channelCount, AudioHelper.this.sampleRate, AudioHelper.this.bitsPerSample, "");
                    // A nonzero result means the proxy rejected the frame; the loop keeps going
                    // and logs only the first such failure until canReportError is reset.
                    if (0 != retSize && AudioHelper.this.canReportError) {
                        AudioHelper.this.canReportError = false;
                        com.garreza.mediasdk.Logger.error("VComAudioHelper", "StartAudioRecorder: InputExternalAudioData fail. ret:" + retSize);
                    }
                } catch (Exception e) {
                    com.garreza.mediasdk.Logger.error("VComAudioHelper", "StartAudioRecorder: Read audio data error. errorInfo:" + e.getMessage());
                    break;
                }
            }
            com.garreza.mediasdk.Logger.info("VComAudioHelper", "RecordAudioThread: Now audio stop recording, usercode:" + AudioHelper.this.userCode + ", channelIndex:" + AudioHelper.this.channelIndex);
        }
    }
}
