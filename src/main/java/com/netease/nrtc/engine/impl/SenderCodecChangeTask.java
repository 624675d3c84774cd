/*
 * Run on the worker thread by RtcEngineImpl.onCodecRegistered when the video sender registers a
 * codec: the codec the sender now encodes with is handed to the net engine, while the engine is
 * running.
 */
package com.netease.nrtc.engine.impl;

import com.netease.nrtc.base.Trace;

final class SenderCodecChangeTask implements Runnable {
    private final RtcEngineImpl engine;
    private final int codec;

    SenderCodecChangeTask(RtcEngineImpl engine, int codec) {
        this.engine = engine;
        this.codec = codec;
    }

    @Override
    public final void run() {
        if (engine.engineState.get() != 3 || engine.netEngine == null) {
            return;
        }
        Trace.info("RtcEngineImpl", "sender codec -> " + codec);
        engine.netEngine.setVideoCodec(codec);
    }
}
