// Stand-in for NetEase NRTC's com.netease.nrtc.net.NetEngine (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * In this stub the constructor drops its listener, so no NetEventListener callback ever fires;
 * init and connect return false, isConnected is false, loggedIn stays false, and netlib is left
 * null. The getters give zero or new empty info objects, and every setter, configure, reportStats
 * and dispose does nothing.
 */
public class NetEngine {
    public interface NetEventListener {
        void onConnectedServer(auth_result result);
        void onCallEstablished(rtc_parameter info);
        void onP2PState(int state);
        void onUserJoin(long uid, user_info info);
        void onUserLeave(long uid, int reason);
        void receiveVideoFrame(byte[] data, long accountId, int channelType, int length);
        void stopRemoteVideo(long accountId);
        void flushVideo();
        void receiveVoicePacket(byte[] data, long accountId, int timestamp, int length);
        void onDisconnectServer(int reason);
        void onSelfLeave();
        void onPeerDisconnected();
        void onNetQualityChange(long uid, int quality, NetStatInfo info);
        void onRequestChangeVoiceBitrate(int bitrateInKbps);
        void onPeerNetTypeChange(int peerNetType);
        void onProtocolIncompatible(int code);
        void onRequestChangeSendFrequency(int fps);
        void onVideoResolutionChange(int width, int height);
        void onRequestChangeVideoBitrate(int kbps, int fps, float scale);
        void onNotify(byte[] data, long uid);
        void onLiveEvent(int event);
        void onKeyFrameRequested(long uid);
    }
    public final AtomicBoolean loggedIn = new AtomicBoolean(false);
    public Netlib netlib;

    public NetEngine(NetEventListener listener) {
    }
    public boolean init() {
        return false;
    }
    public void dispose() {
    }
    public boolean connect(net_config config) {
        return false;
    }
    public boolean isConnected() {
        return false;
    }
    public void configure(int role, int audioStrategy, int netType, int channelProfile, boolean audioHighQuality, int mode, boolean debug) {
    }
    public NetSessionInfo getSessionInfo() {
        return new NetSessionInfo();
    }
    public NetStatInfo getStatInfo() {
        return new NetStatInfo();
    }
    public NetRemoteStatInfo getRemoteStat(long uid) {
        return new NetRemoteStatInfo();
    }
    public long getPeriodStart() {
        return 0L;
    }
    public long getPeriodEnd() {
        return 0L;
    }
    public int getJitterSize() {
        return 0;
    }
    public void reportStats(int freezeRate, int gapPackets, int outOfDatePackets) {
    }
    public void setVideoBitrate(int bitrate) {
    }
    public void setMaxVideoBitrate(int kbps) {
    }
    public int computeVideoBitrate(int width, int height, int fps, int networkType) {
        return 0;
    }
    public void setVideoLevel(int level) {
    }
    public void setAudioBitrate(int maxKbps, int minKbps, int profile, int scene) {
    }
    public void setNetworkType(int type) {
    }
    public void setMode(int mode) {
    }
    public void setAudience(boolean audience) {
    }
    public void setLiveUrl(String url) {
    }
    public void setVideoCodec(int codec) {
    }
}
