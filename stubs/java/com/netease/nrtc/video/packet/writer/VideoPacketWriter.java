// Stand-in for NetEase NRTC's com.netease.nrtc.video.packet.writer.VideoPacketWriter (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.packet.writer;

public class VideoPacketWriter {
    public byte[] buffer;
    public VideoPacketWriter.Stream stream;

    public static class Stream {
        public void wrap(byte[] a0) {
        }
        public VideoPacketWriter.Stream putInt(int a0) {
            return this;
        }
        public void putBytes(byte[] a0, int a1) {
        }
        public int copyTo(byte[] a0) {
            return 0;
        }
        public VideoPacketWriter.Stream putShort(short a0) {
            return this;
        }
        public VideoPacketWriter.Stream putByte(byte a0) {
            return this;
        }
        public void putLong(long a0) {
        }
    }
}
