/*
 * Picks video quality levels and an encoder type from pixel count, CPU level, network type and
 * stored configuration. Raw tiers become returned levels through one table (1→2, 2→4, 3→5, 4→6,
 * 5→10, 6→8), which getDefaultLevel and mapLevel both apply. The two public atomic flags are
 * shared by all callers. When forceSoftwareEncoder is set, getLevelForDevice and selectCodec call
 * HwEncoderSupport.enableSoftware before asking whether hardware encoding is available.
 */
package com.netease.nrtc.video.engine;

import android.content.Context;

import com.netease.nrtc.base.Checks;
import com.netease.nrtc.compat.ConfigKeys;
import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.utility.CpuUtil;
import com.netease.nrtc.utility.network.NetworkUtil;
import com.netease.nrtc.video.codec.CodecUtil;
import com.netease.nrtc.video.codec.HwCodecSupport;
import com.netease.nrtc.video.codec.HwEncoderSupport;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CodecSelector {
    /**
     * Pixel-count thresholds; getLevelForResolution tests them in the order QCIF, SIF, CIF, VGA,
     * 720P, which is also ascending numeric order.
     */
    private static final int FRAME_SIZE_QCIF = 38400;
    private static final int FRAME_SIZE_CIF = 153600;
    private static final int FRAME_SIZE_SIF = 101376;
    private static final int FRAME_SIZE_VGA = 307200;
    private static final int FRAME_SIZE_720P = 518400;

    /**
     * These are static and mutable, so a value set by one caller changes every later level and
     * codec choice; setSoftwareEncoder does not touch them.
     */
    public static AtomicBoolean forceSoftwareEncoder = new AtomicBoolean(false);
    public static AtomicBoolean forceSoftwareDecoder = new AtomicBoolean(false);

    public static int getLevelForResolution(int width, int height) {
        // Requires a positive pixel count.
        Checks.checkState(width * height > 0);

        int level;

        long frameSize = width * height;
        // Tiers grow with size except the top one: above 720P gives 5, which is below the 720P
        // tier's 6. 640x480 is 307200, exactly the VGA limit, so it gives 4.
        if (frameSize <= FRAME_SIZE_QCIF) {
            level = 1;
        } else if (frameSize <= FRAME_SIZE_SIF) {
            level = 2;
        } else if (frameSize <= FRAME_SIZE_CIF) {
            level = 3;
        } else if (frameSize <= FRAME_SIZE_VGA) {
            level = 4;
        } else if (frameSize <= FRAME_SIZE_720P) {
            level = 6;
        } else {
            level = 5;
        }

        return level;
    }

    public static int getLevelForCpu(boolean isLarge) {
        int level = 4;

        // A large request returns 11 directly, outside the mapping table. Otherwise CPU level 1
        // gives 2, levels 2–3 give 4, levels 4–5 give 5 and anything else gives 6, so the initial
        // 4 is always replaced.
        if (isLarge) {
            level = 11;
        } else {
            switch (CpuUtil.getCpuLevel()) {
                case 1:
                    level = getDefaultLevel(1);
                    break;
                case 2:
                case 3:
                    level = getDefaultLevel(2);
                    break;
                case 4:
                case 5:
                    level = getDefaultLevel(3);
                    break;
                default:
                    level = getDefaultLevel(4);
                    break;
            }
        }

        return level;
    }

    public static int getLevelForDevice(Context context, boolean allowNoLowResolution) {
        int level;

        Context appContext = context.getApplicationContext();

        switch (CpuUtil.getCpuLevel()) {
            case 1:
                level = getDefaultLevel(1);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                level = getDefaultLevel(2);
                break;
            case 6:
            case 7:
                level = getDefaultLevel(4);
                break;
            case 8:
            case 9:
            case 10:
                // Top CPU levels reach level 10 only when hardware encoding is available and
                // either the software flag is set or the network type is 20 or 10; otherwise they
                // get 6.
                boolean enableHardware = false;

                if (forceSoftwareEncoder.get()) {
                    HwEncoderSupport.enableSoftware();
                    enableHardware = HwEncoderSupport.isHardwareAvailable();
                } else {
                    int networkType = NetworkUtil.getNetworkType(appContext);
                    if ((networkType == 20) || (networkType == 10)) {
                        enableHardware = HwEncoderSupport.isHardwareAvailable();
                    }
                }

                if (enableHardware)
                    level = getDefaultLevel(5);
                else {
                    level = getDefaultLevel(4);
                }
                break;
            default:
                level = getDefaultLevel(4);
        }

        // Levels above 6 (here 8 or 10) are kept only on network type 10 or 20; on other networks
        // they drop to 5 with allowNoLowResolution and to 6 without it. CPU level 9 with hardware
        // available on network 10 keeps 10.
        int networkType = NetworkUtil.getNetworkType(appContext);
        if (level > getDefaultLevel(4)) {
            if ((networkType != 10) && (networkType != 20)) {
                if (allowNoLowResolution)
                    level = getDefaultLevel(3);
                else {
                    level = getDefaultLevel(4);
                }
            }
        }

        if (level > getDefaultLevel(5)) {
            if (allowNoLowResolution) {
                level = getDefaultLevel(4);
            } else {
                level = getDefaultLevel(5);
            }
        }
        return level;
    }

    public static boolean isHardwareCodec(int codecLevel) {
        // Level 4 is the value selectCodec returns when it picks the hardware encoder.
        return codecLevel == 4;
    }

    private static int getDefaultLevel(int level) {
        // The switch repeats mapLevel's table, so the result equals mapLevel(level, 6): known
        // tiers map as in mapLevel and any other input gives 6.
        int defaultLevel = 6;

        switch (level) {
            case 1:
                defaultLevel = 2;
                break;
            case 2:
                defaultLevel = 4;
                break;
            case 3:
                defaultLevel = 5;
                break;
            case 4:
                defaultLevel = 6;
                break;
            case 6:
                defaultLevel = 8;
                break;
            case 5:
                defaultLevel = 10;
        }

        return mapLevel(level, defaultLevel);
    }

    public static int mapLevel(int level, int defaultLevel) {
        // Tiers 1 to 6 have fixed results, and tier 6 maps below tier 5 (8 against 10); any other
        // value returns defaultLevel unchanged.
        switch (level) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 10;
            case 6:
                return 8;
            default:
                return defaultLevel;
        }
    }

    /**
     * The level of a requested quality, mapped as mapLevel does, and never above the device's
     * maximum level; an unknown quality gives the maximum.
     */
    public static int resolveQuality(int quality, int maxLevel) {
        // Quality 5 with a maximum of 6 maps to 10 and is clamped to 6; quality 9 is unknown and
        // returns the maximum.
        return Math.min(mapLevel(quality, maxLevel), maxLevel);
    }

    public static void setSoftwareEncoder(boolean enable) {
        // Switches HwEncoderSupport's software mode directly and leaves forceSoftwareEncoder as it
        // is.
        if (enable)
            HwEncoderSupport.enableSoftware();
        else
            HwEncoderSupport.disableSoftware();
    }

    public static void setSoftwareDecoder(boolean enable)
    {
        if (enable)
            HwCodecSupport.enableSoftware();
        else
            HwCodecSupport.disableSoftware();
    }

    public static int selectCodec(Context context, int width, int height, boolean customLevel) {
        // A configured codec name overrides everything, and the hardware-encoder key selects 4
        // when hardware is available, both before any size or CPU check.
        if (ConfigStore.contains(ConfigKeys.VIDEO_CODEC)) {
            return CodecUtil.getCodecType((String)ConfigStore.get(ConfigKeys.VIDEO_CODEC));
        }

        if ((HwEncoderSupport.isHardwareAvailable()) && (ConfigStore.contains(ConfigKeys.HW_ENCODER))) {
            return 4;
        }

        boolean useHardware = false;

        // With the flag set, software mode is enabled first, and the result still depends on
        // whether hardware is reported available.
        if (forceSoftwareEncoder.get()) {
            HwEncoderSupport.enableSoftware();
            useHardware = HwEncoderSupport.isHardwareAvailable();
        } else if (width * height > FRAME_SIZE_CIF) {
            // Inside this branch the pixel count already exceeds CIF, so hardware is consulted
            // when the frame is at least VGA, the CPU level is below 7, or the network type is 10.
            // 1280x720 qualifies by size alone, while 480x360 (172800) needs one of the other two.
            if ((width * height <= FRAME_SIZE_CIF) || (width * height >= FRAME_SIZE_VGA) || (CpuUtil.getCpuLevel() < 7)
                    || (NetworkUtil.getNetworkType(context.getApplicationContext()) == 10)) {
                useHardware = HwEncoderSupport.isHardwareAvailable();
            }

        }

        // Hardware gives 4; otherwise customLevel gives 5, and the fallback is 1.
        if (useHardware) {
            return 4;
        }
        if (customLevel) {
            return 5;
        }

        return 1;
    }
}
