// Stand-in for NetEase NRTC's com.netease.nrtc.sdk.common.AudioFrame (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.sdk.common;

public class AudioFrame {
}
