// Stand-in for NetEase NRTC's com.netease.nrtc.base.io.BitReader (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.io;

public class BitReader {
    public int position;

    public void wrap(byte[] a0) {
    }
    public byte readInt() {
        return 0;
    }
    public long readLong() {
        return 0L;
    }
    public int readShort() {
        return 0;
    }
    public byte readByte() {
        return 0;
    }
    public void readBytes(byte[] a0, int a1) {
    }
}
