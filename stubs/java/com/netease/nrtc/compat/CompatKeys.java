// Stand-in for NetEase NRTC's com.netease.nrtc.compat.CompatKeys (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat;

public class CompatKeys {
    public static final String AUDIO_MODE = "audio_mode";
}
