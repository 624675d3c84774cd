package com.netease.nrtc.voice.device.capture;

import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.ArrayUtils;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.voice.codec.CodecUtil;
import com.netease.nrtc.voice.device.AudioCapturer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MockAudioRecorder extends AudioCapturer {
    private AudioCapturer.AudioDataCallback dataCallback;
    private final AudioCapturer.AudioDataCallback initialDataCallback;
    private AudioCapturer.AudioRecorderCallback eventCallback;
    private AudioRecordThread recordThread;
    /**
     * Set true once more than two writes and over 60 ms of audio have arrived; it stays true until
     * initRecording clears it, and the reader thread only polls until then.
     */
    private AtomicBoolean bufferReady = new AtomicBoolean(false);
    private long writeCount = 0L;
    private long waitCount = 0L;
    private long droppedCount = 0L;
    private long bufferedMs = 0L;
    private long readCount = 0L;
    private long emptyReadCount = 0;
    /**
     * Unread data is buffer[readOffset, readOffset + bufferedBytes); the write path keeps that
     * range inside the array.
     */
    private byte[] buffer = null;
    private int readOffset = 0;
    private int bufferedBytes = 0;
    /**
     * Format of the data now buffered; initRecording sets both to 0 so the first write always
     * adopts the writer's format.
     */
    private int sampleRate;
    private int channels;
    private final Object lock = new Object();
    /**
     * Reused for every 10 ms chunk and reallocated only when a larger chunk is needed.
     */
    private byte[] readBuffer = null;
    /**
     * Counts successful reads since the last freeze check; the reader thread increments it and the
     * checker reads it and resets it to 0.
     */
    private Counter counter = new Counter();

    /**
     * Runs on the handler every 2 s; a tick with no reads counts as idle, and any read resets the
     * idle count.
     */
    private final Runnable freezeChecker = new Runnable() {
        private int idleTicks;

        @Override
        public final void run() {
            int v;
            synchronized (lock) {
                v = counter.value;
                counter.value = 0;
            }
            if (v == 0) {
                this.idleTicks++;
                // The freeze fires on the fourth idle tick in a row, since 4 × 2000 = 8000 is the
                // first value over 6000.
                if (this.idleTicks * 2000 > 6000) {
                    Trace.error("MockAudioRecorder", "Recorder freezed.");
                    if (eventCallback != null) {
                        eventCallback.onError("Recorder freezed.");
                    }
                    this.idleTicks = 0;
                    // Returning without reposting ends the checks after a freeze has been
                    // reported.
                    return;
                }
            } else {
                this.idleTicks = 0;
            }
            HandlerUtil.postDelayed(this, 2000L);
        }
    };

    public MockAudioRecorder(AudioCapturer.AudioDataCallback dataCallback, AudioCapturer.AudioRecorderCallback eventCallback) {
        this.dataCallback = dataCallback;
        this.initialDataCallback = dataCallback;
        this.eventCallback = eventCallback;
    }

    @Override
    public final boolean startRecording(int sampleRate, int channels, int audioSource) {
        Trace.info("MockAudioRecorder", "startRecording");
        // A leftover thread is only signalled to stop here, not joined, before a new one is
        // created.
        if (recordThread != null) {
            recordThread.stopThread();
            Trace.error("MockAudioRecorder", "audio thread is already running");
        }
        if (eventCallback != null) {
            eventCallback.onStarting();
        }
        // The buffer must exist before the thread starts, since write drops everything while
        // buffer is null.
        initRecording();
        dataCallback = initialDataCallback;
        recordThread = new AudioRecordThread("nrtc_audio_input");
        recordThread.start();
        if (eventCallback != null) {
            eventCallback.onStarted();
        }
        // The first check comes 4 s after start, which gives the producer time to fill the buffer
        // before idle ticks count.
        HandlerUtil.postDelayed(freezeChecker, 4000L);
        return true;
    }

    @Override
    public final void stopRecording() {
        Trace.info("MockAudioRecorder", "stopRecording");
        // The checker is removed first so a stopped thread is not reported as a freeze.
        HandlerUtil.getHandler().removeCallbacks(freezeChecker);
        if (recordThread != null) {
            recordThread.stopThread();
            if (!HandlerUtil.join(recordThread)) {
                Trace.error("MockAudioRecorder", "Join of AudioRecordJavaThread timed out");
            }
            recordThread = null;
        }
        // Clearing the buffer under lock makes any write that follows return -100 at once.
        synchronized (lock) {
            buffer = null;
            readOffset = 0;
            bufferedBytes = 0;
        }
        Trace.info("MockAudioRecorder", "Write : " + writeCount + ", waited: " + waitCount + ", dropped: " + droppedCount + ",lengthMs:" + bufferedMs);
        Trace.info("MockAudioRecorder", "Read : " + readCount + ", empty: " + emptyReadCount);
        // The data callback is dropped here and startRecording sets it again.
        dataCallback = null;
        if (eventCallback != null) {
            eventCallback.onStopped();
        }
    }

    private int initRecording() {
        Trace.info("MockAudioRecorder", "initRecording");
        writeCount = 0L;
        droppedCount = 0L;
        bufferedMs = 0L;
        waitCount = 0L;
        emptyReadCount = 0L;
        readCount = 0L;
        bufferReady.set(false);
        synchronized (lock) {
            buffer = new byte[57600]; // 48kHz 2声道 16位 300ms缓存
            readOffset = 0;
            bufferedBytes = 0;
            channels = 0;
            sampleRate = 0;
            return 0;
        }
    }

    @Override
    public final int write(byte[] src, int samples, int sampleRate, int channels, int sampleSize, boolean blockable) {
        // Unsupported rates, channel counts or sample sizes are rejected by
        // Preconditions.checkArgument before anything is buffered.
        Preconditions.checkArgument(ArrayUtils.contains(CodecUtil.sampleRates, sampleRate), "audio sample rate illegality:" + sampleRate);
        Preconditions.checkArgument(ArrayUtils.contains(CodecUtil.channelCounts, channels), "audio channel illegality:" + channels);
        Preconditions.checkArgument(sampleSize == 2, "need pcm 16");

        while (samples > 0) {
            boolean hasBuffer = false;
            synchronized (lock) {
                if (buffer != null) {
                    hasBuffer = true;
                }
                if (!hasBuffer) {
                    break;
                }

                // A change of format discards all buffered audio, because bytes in the old format
                // cannot be mixed with the new.
                if (MockAudioRecorder.this.sampleRate != sampleRate || MockAudioRecorder.this.channels != channels) {
                    MockAudioRecorder.this.sampleRate = sampleRate;
                    MockAudioRecorder.this.channels = channels;
                    readOffset = 0;
                    bufferedBytes = 0;
                }

                int freeBytes = buffer.length - bufferedBytes - readOffset;
                // samples counts interleaved 16-bit values: 960 samples at 48000 Hz stereo is 1920
                // bytes and 960 × 1000 / 96000 = 10 ms.
                int bytes = samples << 1;
                int durationMs = samples * 1000 / (sampleRate * channels);
                // The tail is too short, so the unread bytes are moved to the start of the array
                // to join all free space at the end.
                if (freeBytes < bytes) { // 空间不足
                    System.arraycopy(buffer, readOffset, buffer, 0, bufferedBytes);
                    readOffset = 0;
                }

                freeBytes = buffer.length - bufferedBytes - readOffset;
                if (freeBytes >= bytes) {
                    System.arraycopy(src, 0, buffer, readOffset + bufferedBytes, bytes);
                    bufferedBytes += bytes;
                    ++writeCount;
                    bufferedMs += durationMs;
                    // compareAndSet with the ready condition as its new value only ever moves the
                    // flag from false to true.
                    bufferReady.compareAndSet(false, writeCount > 2L && bufferedMs > 60L);
                    samples = 0;
                } else {
                    // A non-blocking writer counts the chunk as dropped and leaves with samples
                    // still positive.
                    if (!blockable) {
                        ++droppedCount;
                        break;
                    }

                    // The wait is the time needed to drain the missing bytes plus 100 ms: 1920
                    // missing bytes at 48000 Hz stereo gives 1920 × 1000 / 192000 + 100 = 110 ms.
                    int waitMs = (bytes - freeBytes) * 1000 / (sampleRate * channels << 1) + 100;

                    try {
                        ++waitCount;
                        lock.wait(waitMs);
                        // After one wait the writer becomes non-blocking, so a second shortfall
                        // drops the chunk instead of waiting again.
                        blockable = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

        // -100 means the chunk was not stored, whether because it was dropped, no buffer existed,
        // or the wait was interrupted.
        if (samples > 0) {
            return -100;
        }
        return 0;
    }

    private static final class Counter {
        int value;

        private Counter() {
            value = 0;
        }
    }

    private final class AudioRecordThread extends Thread {
        private volatile boolean running = true;
        private volatile int pendingSleepMs = 0;
        private long lastReadTime = 0L;

        AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            // -19 is Android's urgent-audio thread priority.
            Process.setThreadPriority(-19);
            Trace.info("MockAudioRecorder", "AudioRecordThread" + HandlerUtil.getThreadInfo());

            while (running) {
                // Polls every 10 ms until enough audio is buffered for a steady read pace.
                if (!bufferReady.get()) {
                    try {
                        sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    int s10MsLen;
                    int rate;
                    int channelCount;
                    if (lastReadTime != 0L) {
                        int elapsedMs = (int) (SystemClock.elapsedRealtime() - lastReadTime);
                        // The sleep debt carries over between loops: a 12 ms gap leaves -2, so
                        // after a 7 ms gap next time the total is 1 and the thread sleeps 1 ms.
                        pendingSleepMs += 10 - elapsedMs;
                        if (pendingSleepMs > 0) { // 避免抖动
                            try {
                                sleep(pendingSleepMs);
                                pendingSleepMs = 0;
                            } catch (InterruptedException e) {
                                Trace.error("MockAudioRecorder", "interrupted audio record thread!");
                                break;
                            }
                        }
                    }

                    lastReadTime = SystemClock.elapsedRealtime();
                    synchronized (lock) {
                        // Bytes in 10 ms of 16-bit audio: 48000 Hz stereo gives 4 × 480 = 1920.
                        s10MsLen = (channels << 1) * (sampleRate / 100); // 10ms length
                        if (readBuffer == null || readBuffer.length < s10MsLen) {
                            readBuffer = new byte[s10MsLen];
                        }

                        // When less than one chunk is buffered, the whole read buffer is zeroed
                        // and delivered as silence, and the freeze counter is not increased.
                        if (buffer != null && bufferedBytes >= s10MsLen) {
                            System.arraycopy(buffer, readOffset, readBuffer, 0, s10MsLen);
                            readOffset += s10MsLen;
                            bufferedBytes -= s10MsLen;
                            ++counter.value;
                            ++readCount;
                        } else {
                            Arrays.fill(readBuffer, (byte) 0);
                            ++emptyReadCount;
                        }

                        rate = sampleRate;
                        channelCount = channels;
                    }

                    // The callback runs outside the lock on the shared read buffer, which is
                    // overwritten on the next 10 ms pass.
                    if (s10MsLen > 0 && dataCallback != null) {
                        dataCallback.onAudioData(readBuffer, s10MsLen, rate, channelCount);
                    }
                }
            }

            Trace.info("MockAudioRecorder", "audio thread stop");
        }

        final void stopThread() {
            Trace.info("MockAudioRecorder", "stopThread");
            running = false;
            // The interrupt wakes any sleep at once, and an interrupted sleep ends the loop.
            interrupt();
        }
    }
}
