/*
 * Base class for a source of compat values. Each item holds three concurrent maps: defaults and
 * overrides, which subclasses fill through mergeValues, and values, the live map that lookups read
 * and that CompatManager.resetItems rebuilds. Equality and ordering go through CompatInfo, which
 * CompatManager uses to replace and order items.
 */
package com.netease.nrtc.compat.config;

import com.netease.nrtc.base.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基础配置项.
 */
public abstract class CompatItem implements Comparable {

    /**
     * 实际值合集.
     */
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap does not accept null keys or values, so merging a map that contains nulls
     * throws.
     */
    public final Map<String, Object> defaults = new ConcurrentHashMap<>();
    public final Map<String, Object> overrides = new ConcurrentHashMap<>();

    /**
     * 配置信息.
     */
    final public CompatInfo info;

    CompatItem(final CompatInfo compat) {
        info = compat;
        if (compat == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }
    }

    /**
     * 根据key，从配置项中获取值.
     *
     * @param key key
     * @return 值
     */
    public final Object getValue(final String key) {
        // A null or empty key returns null without touching the map.
        return StringUtils.isNotEmpty(key) ? values.get(key) : null;
    }

    /**
     * 合并配置值.
     *
     * @param values   值
     * @param override 是否覆盖值
     */
    final void mergeValues(final Map<String, Object> values, final boolean override) {
        // Null or empty input does nothing. Merging never removes keys, and for equal keys the
        // later merge wins.
        if (values == null || values.isEmpty()) {
            return;
        }
        if (override) {
            this.overrides.putAll(values);
        } else {
            this.defaults.putAll(values);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        return (o instanceof CompatItem) && (info.equals(((CompatItem) o).info));
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a CompatItem causes a ClassCastException.
        return info.compareTo(((CompatItem) o).info);
    }

}
