/*
 * Declares positional-argument callbacks for raw audio and video buffers: local audio and video,
 * remote video and audio, and played audio.
 */
package com.garreza.mediasdk;

public interface VComSDKMediaEvent {


    // sdk数据回调接口
    void OnLocalAudioData(final String arg0, final int arg1, final int arg2, final byte[] arg3, final int arg4, final int arg5, final int arg6, final int arg7, final int arg8);

    /**
     * The local and remote video callbacks share one signature: a String, three ints, a byte array
     * and five ints.
     */
    void OnLocalVideoData(final String arg0, final int arg1, final int arg2, final int arg3, final byte[] arg4, final int arg5, final int arg6, final int arg7, final int arg8, final int arg9);

    void OnRemoteVideoData(final String arg0, final int arg1, final int arg2, final int arg3, final byte[] arg4, final int arg5, final int arg6, final int arg7, final int arg8, final int arg9);

    void OnRemoteAudioData(final String arg0, final int arg1, final int arg2, final byte[] arg3, final int arg4, final int arg5, final int arg6, final int arg7, final int arg8);

    /**
     * The played-audio callback alone carries no leading String.
     */
    void OnPlayAudioData(final int arg0, final int arg1, final byte[] arg2, final int arg3, final int arg4, final int arg5, final int arg6, final int arg7);



}
