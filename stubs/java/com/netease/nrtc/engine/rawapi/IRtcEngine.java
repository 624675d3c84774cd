// Stand-in for NetEase NRTC's com.netease.nrtc.engine.rawapi.IRtcEngine (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.common.IVideoCapturer;
import com.netease.nrtc.video.render.IVideoRender;

/**
 * In this stub, versionName and versionCode return 0 and the six build-info methods (buildRevision
 * through buildType) return empty strings, whatever engine build is loaded; the abstract members
 * declare signatures only, so any behavior comes from a subclass.
 */
public abstract class IRtcEngine {
    public static long versionName() {
        return 0L;
    }
    public static int versionCode() {
        return 0;
    }
    public abstract RtcParameters getParameters(RtcParameters params);
    public abstract void setParameters(RtcParameters params);
    public abstract int dispose();
    public abstract int setChannelProfile(int profile);
    public abstract int setVideoQualityStrategy(int strategy);
    public abstract int startVideoPreview();
    public abstract int setupVideoCapturer(IVideoCapturer capturer);
    public abstract int stopVideoPreview();
    public abstract int joinChannel(RtcConfig config, long opaque);
    public abstract int leaveChannel();
    public abstract int setupLocalVideoRenderer(IVideoRender render, int x, boolean mirror);
    public abstract int setupRemoteVideoRenderer(IVideoRender render, long uid, int x, boolean mirror);
    public abstract int takeSnapshot(long uid);
    public abstract int setRole(int role);
    public abstract int getRole();
    public abstract int enableVideo();
    public abstract int disableVideo();
    public abstract int muteLocalVideoStream(boolean mute);
    public abstract int muteRemoteVideoStream(long uid, boolean mute);
    public abstract boolean localVideoStreamMuted();
    public abstract boolean remoteVideoStreamMuted(long uid);
    public abstract void setAsMainArea(long uid, IRtcRoomServerHandler callback);
    public abstract int startAVRecording(long uid);
    public abstract int stopAVRecording(long uid);
    public abstract int startAudioRecording();
    public abstract int stopAudioRecording();
    public abstract int startPlayCapturedAudio();
    public abstract int stopPlayCapturedAudio();
    public abstract int setPlayCapturedAudioVolume(float playGain);
    public abstract int startAudioMixing(String filename, boolean loop, boolean mixAllPeerMix, int loopCount, float playGain);
    public abstract int stopAudioMixing();
    public abstract int resumeAudioMixing();
    public abstract int pauseAudioMixing();
    public abstract int updateSharedEGLContext(javax.microedition.khronos.egl.EGLContext sharedContext);
    public abstract int updateSharedEGLContext(android.opengl.EGLContext sharedContext);
    public abstract int muteRemoteAudioStream(long uid, boolean mute);
    public abstract int muteLocalAudioStream(boolean mute);
    public abstract boolean localAudioStreamMuted();
    public abstract boolean remoteAudioStreamMuted(long uid);
    public abstract boolean isSpeakerphoneOn();
    public abstract int setSpeakerphoneOn(boolean on);
    public abstract int setMicrophoneMute(boolean mute);
    public abstract boolean isMicrophoneMute();
    public abstract int pushExternalAudioData(byte[] data, int samples, int sampleRate, int channels, int bytesPerSample, boolean replace);
    public abstract void sendCommand(String command, long uid);
    public static String buildRevision() {
        return "";
    }
    public static String buildBranch() {
        return "";
    }
    public static String buildDate() {
        return "";
    }
    public static String serverEnv() {
        return "";
    }
    public static String buildHost() {
        return "";
    }
    public static String buildType() {
        return "";
    }
}
