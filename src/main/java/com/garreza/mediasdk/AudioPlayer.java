/*
 * Plays 16-bit PCM through an AudioTrack on the voice-call stream. startPlayer builds and starts
 * the track, inputAudioData writes raw frames into it, and stopPlayer stops and releases it. A
 * non-null audioTrack is the only started state, so each call checks it. Failures come back as
 * numeric return codes, because each method catches its exceptions.
 */
package com.garreza.mediasdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;

public final class AudioPlayer {
    AudioTrack audioTrack = null;
    int playSampleRate = 16000;
    int playBitsPerSample = 16;
    /**
     * Logs the first written frame once per open; stopPlayer resets it.
     */
    private boolean firstFrame = true;
    private Logger logger = Logger.getInstance();
    int bufferSize = 0;
    int channelMode = 1;
    /**
     * stopPlayer skips teardown while this list, checked under its own lock, holds any entry.
     */
    LinkedList<String> pendingFrames = new LinkedList<String>();

    /**
     * Writes datalen bytes from the start of audioData; returns 125 before startPlayer has
     * succeeded and 109 if the write throws.
     */
    public final int inputAudioData(byte[] audioData, int datalen) {
        int ret = 0;
        if (null == audioTrack) {
            com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "InputAudioData: audio player is not opened. ret:125");
            return 125;
        }

        try {
            audioTrack.write(audioData, 0, datalen);
            if (firstFrame) {
                com.garreza.mediasdk.Logger.info("VComAudioPlayerHelper", "AudioTrack play first audio frame.");
                firstFrame = false;
            }
        }catch (Exception e) {
            ret = 109;
            com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "InputAudioData: AudioTrack write audio frame fail. ret:" + ret + ", errorInfo:" + e.getMessage());
        }
        return ret;
    }

    public final boolean isStarted() {
        return null != audioTrack;
    }

    /**
     * Returns 0 when already started or on success. It returns 105 for a bit depth other than 16
     * or a failed buffer-size query, 106 when construction or play throws, and 110 when the track
     * does not initialize. Every failure leaves audioTrack null, so a later call retries from
     * scratch.
     */
    public final int startPlayer() {
        int ret = 0;
        if (null == audioTrack) {
            if (16 != this.playBitsPerSample) {
                com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "StartAudioPlayer: PlayBitsPerSampleint is invalid. PlayBitsPerSampleint:" + this.playBitsPerSample);
                ret = 105;
            } else {
                try {
                    int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    // channelMode 2 plays stereo; any other value plays mono.
                    if (2 == channelMode) {
                        channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                    }
                    bufferSize = AudioTrack.getMinBufferSize(this.playSampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
                    // getMinBufferSize reports unsupported parameters or a failed query with a
                    // negative value.
                    if (bufferSize < 0) {
                        com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "StartAudioPlayer: Get mini buffer size fail. ret:" + bufferSize);
                        ret =  105;
                    } else {
                        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, this.playSampleRate, channel, 2, bufferSize, 1);
                        if (null == audioTrack){
                            com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "StartAudioPlayer: Create audiotrack fail. ret:106");
                            ret = 106;
                        }
                        else {
                            // A track that fails to initialize is released here so that isStarted
                            // stays false.
                            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                                com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "StartAudioPlayer: Audiotrack is not initialized.");
                                audioTrack.release();
                                audioTrack = null;
                                ret = 110;
                            } else {
                                audioTrack.play();
                            }
                        }
                    }
                } catch (Exception e) {
                    if (null != audioTrack) {
                        audioTrack.release();
                        audioTrack = null;
                    }

                    ret = 106;
                    com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "StartAudioPlayer: Audiotrack play fail. ret:" + ret + ", errorInfo:" + e.getMessage());
                }
            }
        } else {
            com.garreza.mediasdk.Logger.info("VComAudioPlayerHelper", "StartAudioPlayer: audio player had been started.");
        }

        com.garreza.mediasdk.Logger.info("VComAudioPlayerHelper", "StartAudioPlayer: ret:" + ret);
        return ret;
    }

    public final int stopPlayer() {
        int ret = 0;
        try {
            boolean hasPending;
            // Only the size read takes the list's lock; the track itself is handled without it.
            synchronized (pendingFrames) {
                hasPending = 0 != pendingFrames.size();
            }

            // With frames pending or no track, nothing is released and 0 is still returned.
            if (!hasPending && null != audioTrack) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
                firstFrame = true;
                bufferSize = 0;
            }
        } catch (Exception e) {
            ret = 106;
            com.garreza.mediasdk.Logger.error("VComAudioPlayerHelper", "StopAudioPlayer: Audiotrack stop fail. errorInfo:" + e.getMessage());
        }

        com.garreza.mediasdk.Logger.info("VComAudioPlayerHelper", "StopAudioPlayer: ret:" + ret);
        return ret;
    }
}
