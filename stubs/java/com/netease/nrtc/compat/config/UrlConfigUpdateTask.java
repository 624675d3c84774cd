// Stand-in for NetEase NRTC's com.netease.nrtc.compat.config.UrlConfigUpdateTask (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat.config;

import java.io.File;

public class UrlConfigUpdateTask implements Runnable {
    public UrlConfigUpdateTask(UrlCompatItem a0, String a1, File a2) {
    }

    @Override public void run() { }
}
