// Stand-in for NetEase NRTC's com.netease.nrtc.base.callback.UidCallback (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.base.callback;

public interface UidCallback {
    void onUid(long a0);
}
