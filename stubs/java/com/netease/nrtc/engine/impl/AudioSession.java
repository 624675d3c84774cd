// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.AudioSession (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

import java.util.List;

/**
 * In this stub the constructor ignores its listener and start, stop, release, updateUser, sendSync
 * and receiveNotify do nothing, so no SessionListener callback is ever made.
 */
public class AudioSession {
    public interface SessionListener {
        void onMuteStatusChange(long uid, boolean muted);
        void onCameraStatusChange(long uid, boolean enabled);
        void onRtcModeChange(long uid, int mode);
    }

    public enum SyncType {
        SYNC_MODE, SYNC_VIDEO_CAMERA, SYNC_AUDIO_MUTE, SYNC_ALL_STATUS, REQ_VIDEO_KEY_FRAME
    }

    public static class SyncState {
        public final boolean audioMuted;
        public final boolean videoMuted;
        public final int mode;

        public SyncState(boolean audioMuted, boolean videoMuted, int mode) {
            this.audioMuted = audioMuted;
            this.videoMuted = videoMuted;
            this.mode = mode;
        }
    }
    public AudioSession(SessionListener listener) {
    }
    public void start() {
    }
    public void stop() {
    }
    public void release() {
    }
    public void updateUser(long uid) {
    }
    public void sendSync(SyncType type, SyncState state, List<Long> uids) {
    }
    public void receiveNotify(String data, long uid) {
    }
}
