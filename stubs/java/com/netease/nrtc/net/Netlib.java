// Stand-in for NetEase NRTC's com.netease.nrtc.net.Netlib (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.net;

public class Netlib {
    public long handle;

    public static int version() {
        return 0;
    }
    public int sendAudio(long handle, byte[] data, int length, int flag) {
        return 0;
    }
    public int sendVideo(long handle, byte[] data, int length, int flag) {
        return 0;
    }
    public int sendNotify(long handle, byte[] data, int length, long uid) {
        return 0;
    }
}
