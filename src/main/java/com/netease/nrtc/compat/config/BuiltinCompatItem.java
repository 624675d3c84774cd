/*
 * Builds a compat item whose defaults are written into the code and chosen from the running
 * device's Build fields, with no file or network involved. The constructor fills a map keyed by
 * ConfigKeys. Most keys get a general value first, which is then replaced for listed models.
 * Entries that ConfigKeys.verify rejects are dropped, and the rest are stored as defaults, not
 * overrides. Later put calls replace earlier ones, so the order of the blocks decides the result
 * when several match the same device.
 */
package com.netease.nrtc.compat.config;

import android.os.Build;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.compat.ConfigKeys;
import com.netease.nrtc.compat.CompatFilterArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基于已有机型代码实现的兼容列表.
 */
public final class BuiltinCompatItem extends CompatItem {

    /**
     * Joins three Build fields so that one switch can match an exact device variant; it is
     * computed once when the class loads.
     */
    private static final String deviceFingerprint =
          Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;

    public BuiltinCompatItem(final CompatInfo info) {
        super(info);

        // This map is local, and its contents are merged as defaults, not into the inherited
        // overrides map.
        Map<String, Object> overrides = new HashMap<>(16);

        // A switch on a String is case-sensitive, unlike the equalsIgnoreCase checks further down.
        // One manufacturer value turns this flag off, and every other device starts with it on.
        switch (Build.MANUFACTURER) {
            case "samsung":
                overrides.put(ConfigKeys.HwAecCompat.key, false);
                break;
            default:
                overrides.put(ConfigKeys.HwAecCompat.key, true);
                break;
        }

        // This runs after the manufacturer switch, so these models end up true whatever their
        // manufacturer is.
        switch (Build.MODEL) {
            case "Lenovo S860e":
            case "ONE A2005":
            case "MotoG3":
            case "D6503":
                overrides.put(ConfigKeys.HwAecCompat.key, true);
                break;
        }

        switch (Build.MANUFACTURER) {
            case "samsung":
                overrides.put(ConfigKeys.HwNsCompat.key, false);
                break;
            default:
                overrides.put(ConfigKeys.HwNsCompat.key, true);
        }

        // Same two-step pattern as above: the manufacturer sets the general value, and then these
        // models force it to true.
        switch (Build.MODEL) {
            case "Lenovo S860e":
            case "ONE A2005":
            case "Nexus 10":
            case "Nexus 9":
                overrides.put(ConfigKeys.HwNsCompat.key, true);
                break;
        }

        // Always false here, because no device case changes it later.
        overrides.put(ConfigKeys.ForceFlagCompat.key, false);

        // ZeroCountCompat is set only for the matched devices. Other devices leave it absent from
        // this item, so a lookup moves on to other items.
        if (Build.MODEL.equals("ROB6_QW")) {
            overrides.put(ConfigKeys.ZeroCountCompat.key, 0);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HTC")
            && Build.MODEL.equalsIgnoreCase("HTC_D820u")) {
            overrides.put(ConfigKeys.ZeroCountCompat.key, 0);
        }

        // Starts false, and only the models listed below turn it to true.
        overrides.put(ConfigKeys.ModelRuleCompat.key, false);

        switch (Build.MODEL) {
            case "SAMSUNG-SGH-I337":
            case "Nexus 7":
            case "Nexus 4":
            case "MI 2S":
                overrides.put(ConfigKeys.ModelRuleCompat.key, true);
                break;
        }

        overrides.put(ConfigKeys.HtcRuleCompat.key, false);

        switch (Build.MODEL) {
            case "HTC 802t":
                overrides.put(ConfigKeys.HtcRuleCompat.key, true);
                break;
        }

        // Always false, because nothing below changes it.
        overrides.put(ConfigKeys.ConfigFlagCompat.key, false);

        switch (Build.MODEL) {
            case "vivo X5V":
                // Builds a filter array with a single include and an empty exclude; create fills
                // the null side with an empty String[].
                CompatFilterArray array = CompatFilterArray.create(new String[] {"audio/x-ms-wma"}, null, String.class);
                overrides.put(ConfigKeys.AudioCodecBlacklist.key, array);
                break;
        }

        // Matched against the combined fingerprint. A device that also matched the model switch
        // above would have that array replaced by this later put.
        switch (deviceFingerprint) {
            case "HUAWEI#EVA-AL00#EVA-AL00":
                CompatFilterArray array = CompatFilterArray.create(new String[] {"audio/flac"}, null, String.class);
                overrides.put(ConfigKeys.AudioCodecBlacklist.key, array);
                break;
        }

        // Every branch sets the same value and differs only in which manufacturer and model pairs
        // qualify. A device that matches none leaves the key absent.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
            && (Build.MODEL.equalsIgnoreCase("MI 3C") ||
                Build.MODEL.equalsIgnoreCase("MI 5"))) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")
            && (Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010") ||
                Build.MODEL.equalsIgnoreCase("HUAWEI A199"))) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("LENOVO")
            && (Build.MODEL.equalsIgnoreCase("Lenovo K910e") ||
                Build.MODEL.equalsIgnoreCase("Lenovo S860e") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A750e"))) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("YuLong") &&
            Build.MODEL.equals("9070")) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MODEL.equals("SM701")
            || Build.MODEL.equalsIgnoreCase("A0001")) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MODEL.equalsIgnoreCase("XT1058")
            || Build.MODEL.equalsIgnoreCase("XT1053")
            || Build.MODEL.equalsIgnoreCase("XT1060")) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Sony")
            && Build.MODEL.equalsIgnoreCase("L39h")) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")
            && Build.MODEL.equalsIgnoreCase("MX4 Pro")) {
            overrides.put(ConfigKeys.ChannelCompat.key, 2);
        }

        // 校验，此处应该都通过
        Iterator<Map.Entry<String, Object>> iterator = overrides.entrySet().iterator();
        // Iterator.remove lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // A null return from ConfigKeys.verify marks the entry as rejected.
            if (ConfigKeys.verify(entry.getKey(), entry.getValue()) == null) {
                Trace.warn("BuiltinCompatItem", "verify fails, discard by key -> " + entry.getKey());
                iterator.remove();
            }
        }

        // 加入
        mergeValues(overrides, false);
    }

}
