// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.IRtcEventHandler (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;
import java.util.Set;

/**
 * Callback interface only: nothing in this stub calls these methods, so an implementation receives
 * no channel, user, media or device events unless other code invokes them.
 */
public interface IRtcEventHandler {
    void onJoinedChannel(int code, String audioFile, String videoFile, long elapsed);
    void onLeaveChannel(SessionStats stats);
    void onSessionStats(SessionStats stats);
    void onUserJoined(long uid);
    void onUserLeave(long uid, RtcStats stats, int reason);
    void onCallEstablished();
    void onDisconnectServer(int reason);
    void onProtocolIncompatible(int code);
    void onNetworkQuality(long uid, int quality, NetStats stats);
    void onConnectionTypeChanged(int type);
    void onLiveEvent(int event);
    void onDeviceEvent(int event, String deviceId);
    void onLowStorageSpaceWarning(long availableSize);
    void onAVRecordingCompletion(long uid, String file);
    void onAudioRecordingCompletion(String file);
    void onUserMuteAudio(long uid, boolean muted);
    void onUserMuteVideo(long uid, boolean muted);
    void onUserEnableVideo(long uid, boolean enabled);
    void onFirstVideoFrameAvailable(long uid);
    void onFirstVideoFrameRendered(long uid);
    void onVideoFrameResolutionChanged(long uid, int width, int height, int rotation);
    void onVideoFpsReported(long uid, int fps);
    void onTakeSnapshotResult(long uid, boolean success, String file);
    void onVideoCapturerStarted(boolean front);
    void onVideoCapturerStopped();
    boolean onVideoFrameFilter(VideoFrame frame, boolean mirror);
    boolean onAudioFrameFilter(AudioFrame frame);
    void onReportSpeaker(int count, long[] uids, int[] volumes, int totalVolume);
    void onAudioMixingEvent(int event);
    void onAudioDeviceChanged(int selected, Set<Integer> devices);
}
