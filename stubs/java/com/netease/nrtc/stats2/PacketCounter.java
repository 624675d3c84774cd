// Stand-in for NetEase NRTC's com.netease.nrtc.stats2.PacketCounter (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats2;

public class PacketCounter {
    public void add(long a0) {
    }
    public long average() {
        return 0L;
    }
    public void reset() {
    }
    public void update() {
    }
    public int getPacketsPerSecond() {
        return 0;
    }
    public long getBytes() {
        return 0L;
    }
    public int getBitrate() {
        return 0;
    }
    public void addBytes(long bytes) {
    }
}
