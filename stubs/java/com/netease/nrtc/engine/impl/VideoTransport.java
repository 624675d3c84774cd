// Stand-in for NetEase NRTC's com.netease.nrtc.engine.impl.VideoTransport (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.engine.impl;

public interface VideoTransport {
    default void sendVideoPacket(byte[] a0, int a1, int a2) {
    }
}
