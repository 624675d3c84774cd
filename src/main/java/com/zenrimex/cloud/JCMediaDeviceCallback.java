package com.zenrimex.cloud;

/**
 * Callbacks of {@link JCMediaDevice}, on the main thread.
 */
public interface JCMediaDeviceCallback {

    /**
     * The camera was opened or closed.
     */
    void onCameraUpdate();

    /**
     * The audio output changed: receiver 0, speaker 1, wired headset 2, bluetooth 3.
     */
    void onAudioOutputTypeChange(int audioOutputType);
}
