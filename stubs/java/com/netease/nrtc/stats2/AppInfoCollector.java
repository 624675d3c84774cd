// Stand-in for NetEase NRTC's com.netease.nrtc.stats2.AppInfoCollector (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.stats2;

public class AppInfoCollector implements AudioTxCollector {
    public AppInfoCollector(String a0) {
    }
}
