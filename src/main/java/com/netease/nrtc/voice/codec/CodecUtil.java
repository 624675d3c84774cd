/*
 * Chooses and builds the voice codec and forwards audio-processing switches to AudioDeviceConfig.
 * getCodecType turns a configured codec name, or else the CPU level and a quality flag, into an
 * int codec type. createCodec maps that type to a codec object and sets its bitrate and FEC,
 * enables it, and sets a complexity that also depends on CPU level. The sample-rate and channel
 * tables are shared with capture code that checks incoming audio against them.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.compat.ConfigKeys;
import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.utility.CpuUtil;
import com.netease.nrtc.voice.audiocodec.AudioCodec;
import com.netease.nrtc.voice.audiocodec.G711Codec;
import com.netease.nrtc.voice.audiocodec.OpusCodec;
import com.netease.nrtc.voice.audiocodec.PcmCodec;
import com.netease.nrtc.voice.device.AudioDeviceConfig;

public final class CodecUtil {
    /**
     * Allowed channel counts and sample rates; createCodec picks Opus rates by index, where index
     * 4 is 48000 and index 1 is 16000.
     */
    public static final int[] channelCounts = {1, 2};
    public static final int[] sampleRates = {8000, 16000, 32000, 44100, 48000};

    /**
     * These accessors keep no state here: each one reads or writes the matching flag in
     * AudioDeviceConfig.
     */
    public static boolean isAecEnabled() {
        return AudioDeviceConfig.isAecEnabled();
    }

    public static void setAecEnabled(boolean enabled) {
        AudioDeviceConfig.setAecEnabled(enabled);
    }

    public static boolean isAgcEnabled() {
        return AudioDeviceConfig.isAgcEnabled();
    }

    public static void setAgcEnabled(boolean enabled) {
        AudioDeviceConfig.setAgcEnabled(enabled);
    }

    public static boolean isNsEnabled() {
        return AudioDeviceConfig.isNsEnabled();
    }

    public static void setNsEnabled(boolean enabled) {
        AudioDeviceConfig.setNsEnabled(enabled);
    }

    public static boolean isVadEnabled() {
        return AudioDeviceConfig.isVadEnabled();
    }

    public static boolean isHpfEnabled() {
        return AudioDeviceConfig.isHpfEnabled();
    }

    public static boolean isAnsEnabled() {
        return AudioDeviceConfig.isAnsEnabled();
    }

    public static boolean isMicAgcEnabled() {
        return AudioDeviceConfig.isMicAgcEnabled();
    }

    public static void setVadEnabled(boolean enabled) {
        AudioDeviceConfig.setVadEnabled(enabled);
    }

    public static void setHpfEnabled(boolean enabled) {
        AudioDeviceConfig.setHpfEnabled(enabled);
    }

    public static void setAnsEnabled(boolean enabled) {
        AudioDeviceConfig.setAnsEnabled(enabled);
    }

    public static void setMicAgcEnabled(boolean enabled) {
        AudioDeviceConfig.setMicAgcEnabled(enabled);
    }

    /**
     * A configured AUDIO_CODEC name takes priority over the CPU-based choice; highQuality is used
     * only when no name is configured.
     */
    public static int getCodecType(boolean highQuality) {
        char codecIndex;
        if (ConfigStore.contains(ConfigKeys.AUDIO_CODEC)) {
            String str = (String) ConfigStore.get(ConfigKeys.AUDIO_CODEC);
            switch (str.hashCode()) {
                case 3122896:
                    if (str.equals("g711")) {
                        codecIndex = 1;
                        break;
                    }
                    codecIndex = '\uffff';
                    break;
                case 3234980:
                    if (str.equals("ilbc")) {
                        codecIndex = 0;
                        break;
                    }
                    codecIndex = '\uffff';
                    break;
                case 3418175:
                    if (str.equals("opus")) {
                        codecIndex = 2;
                        break;
                    }
                    codecIndex = '\uffff';
                    break;
                default:
                    codecIndex = '\uffff';
                    break;
            }
            // The names map to types as g711 to 2, ilbc to 5 and opus to 4.
            if (codecIndex != 0) {
                if (codecIndex != 1) {
                    return codecIndex != 2 ? -1 : 4;
                }
                return 2;
            }
            return 5;
        } else if (highQuality) {
            int cpuLevel = CpuUtil.getLevel();
            if (cpuLevel != 1) {
                if (cpuLevel != 2 && cpuLevel != 3) {
                    return 4;
                }
                return 5;
            }
            return 2;
        } else {
            // Without high quality, the parsed values are 25 for CPU level 1, 52 for level 2 and
            // 452 for any other level.
            int cpuLevel = CpuUtil.getLevel();
            if (cpuLevel != 1) {
                if (cpuLevel != 2) {
                    return Integer.parseInt("452");
                }
                return Integer.parseInt("52");
            }
            return Integer.parseInt("25");
        }
    }

    /**
     * Type 2 builds G711 and type 4 builds Opus at 48000 Hz when fullBand is set or 16000 Hz
     * otherwise; type 5 and any unknown type build PCM.
     */
    public static AudioCodec createCodec(int codecType, int bitrate, boolean fullBand, boolean music, boolean fec) {
        AudioCodec codec;
        int complexity;
        if (codecType != 2) {
            if (codecType != 4) {
                codec = codecType != 5 ? null : PcmCodec.create();
            } else if (music) {
                Trace.info("CodecOpusInst", "create codec 20ms, music:true");
                codec = new OpusCodec(fullBand ? sampleRates[4] : sampleRates[1], 2, 20);
            } else {
                Trace.info("CodecOpusInst", "create codec 60ms, music:false");
                codec = new OpusCodec(fullBand ? sampleRates[4] : sampleRates[1], 1, 60);
            }
        } else {
            Trace.info("CodecG711Inst_J", "create codec 60ms");
            codec = new G711Codec();
        }
        // PcmCodec.create is tried again if the first choice left codec null, so unknown types
        // never reach the setters below with a null object.
        if (codec == null) {
            codec = PcmCodec.create();
        }
        codec.bitrate = bitrate;
        codec.fec = fec;
        codec.enabled = true;
        // Complexity comes from CPU level: level 1 gives 0, level 2 gives 1, levels 3 to 5 give 3,
        // and any other level gives 5.
        int cpuLevel = CpuUtil.getLevel();
        if (cpuLevel != 1) {
            if (cpuLevel != 2) {
                if (cpuLevel == 3 || cpuLevel == 4 || cpuLevel == 5) {
                    complexity = 3;
                    codec.complexity = complexity;
                    return codec;
                }
                codec.complexity = 5;
                return codec;
            }
            codec.complexity = 1;
            return codec;
        }
        complexity = 0;
        codec.complexity = complexity;
        return codec;
    }

    /**
     * Returns its argument unchanged.
     */
    public static int identity(int value) {
        return value;
    }
}
