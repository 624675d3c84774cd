// Stand-in for NetEase NRTC's com.netease.nrtc.base.thread.ThreadGuard (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.thread;

public class ThreadGuard {
    public Thread thread;

    public void check() {
    }
    public void checkIsOnValidThread() {
    }
}
