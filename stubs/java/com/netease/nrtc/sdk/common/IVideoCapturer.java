// Stand-in for NetEase NRTC's com.netease.nrtc.sdk.common.IVideoCapturer (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.sdk.common;

import com.netease.nrtc.video.capture.CapturerObserver;

public interface IVideoCapturer {
    void registerObserver(CapturerObserver a0);
    void onStart();
    void onStop();
}
