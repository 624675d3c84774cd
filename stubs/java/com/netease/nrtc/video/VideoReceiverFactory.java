// Stand-in for NetEase NRTC's com.netease.nrtc.video.VideoReceiverFactory (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video;

import android.content.Context;
import com.netease.nrtc.video.receiver.VideoSender;

public class VideoReceiverFactory {
    public VideoReceiverFactory(Context a0, long a1, VideoSender a2) {
    }

    public interface ReceiverCallbacks {
    }
}
