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

    /** The value when the key and value are acceptable, null when rejected; this stand-in accepts every entry. */
    public static Object verify(String key, Object value) {
        return value;
    }

    public static class CompatEntry {
        public String key;
    }

    public static class HwAecCompat {
        public static final String key = "hw_aec_compat";
    }

    public static class HwNsCompat {
        public static final String key = "hw_ns_compat";
    }

    public static class ForceFlagCompat {
        public static final String key = "force_flag_compat";
    }

    public static class ZeroCountCompat {
        public static final String key = "zero_count_compat";
    }

    public static class ModelRuleCompat {
        public static final String key = "model_rule_compat";
    }

    public static class HtcRuleCompat {
        public static final String key = "htc_rule_compat";
    }

    public static class ConfigFlagCompat {
        public static final String key = "config_flag_compat";
    }

    public static class AudioCodecBlacklist {
        public static final String key = "audio_codec_blacklist";
    }

    public static class ChannelCompat {
        public static final String key = "channel_compat";
    }
    public static final String TURN_OVERRIDE = "turn_override";
}
