// Stand-in for NetEase NRTC's com.netease.nrtc.stats2.RtpCollector (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats2;

public class RtpCollector implements AudioTxCollector {
    public int role;

    public static class Callback {
        public RtpCollector collector;
    }

    public class Sampler implements Runnable {
        @Override
        public void run() {
        }
    }
}
