// Stand-in for NetEase NRTC's com.netease.nrtc.compat.ConfigKeys (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.compat;

public class ConfigKeys {
    public static final String AUDIO_CODEC = "audio_codec";
    public static final String VIDEO_CODEC = "video_codec";
    public static final String HW_ENCODER = "hw_encoder";
    public static final String VIDEO_DECODER_EGL = "video_decoder_egl";
    public static final String VIDEO_DECODER_CODEC = "video_decoder_codec";
    public static final String VIDEO_DECODER_HW = "video_decoder_hw";

    public static Object verify(String a0, Object a1) {
        return null;
    }

    public static class CompatEntry {
        public String key;

    }

    public static class HwAecCompat {
        public static String key;

    }

    public static class HwNsCompat {
        public static String key;

    }

    public static class ForceFlagCompat {
        public static String key;

    }

    public static class ZeroCountCompat {
        public static String key;

    }

    public static class ModelRuleCompat {
        public static String key;

    }

    public static class HtcRuleCompat {
        public static String key;

    }

    public static class ConfigFlagCompat {
        public static String key;

    }

    public static class AudioCodecBlacklist {
        public static String key;

    }

    public static class ChannelCompat {
        public static String key;

    }
}
