/*
 * Posted by RtcEngineImpl.receiveVoicePacket when the first voice packet arrives in music mode: a
 * packet means the call is active again, so the engine goes back to the voip mode that the
 * heartbeat left when it switched to music mode.
 */
package com.netease.nrtc.engine.impl;

final class HeartbeatStarter implements Runnable {
    private final RtcEngineImpl engine;

    HeartbeatStarter(RtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        engine.switchToVoipMode();
    }
}
