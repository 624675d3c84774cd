/*
 * Keeps a priority-ordered list of compat items behind one lock and answers lookups across all of
 * them. addItem replaces any equal item and re-sorts, so list position follows
 * CompatItem.compareTo. findValue and hasKey walk from front to back and stop at the first item
 * that has the key, so earlier items win. findAll walks from back to front and joins array values,
 * and each filter array's excludes remove entries gathered so far. resetItems rebuilds every
 * item's live values from its defaults, optionally adding its overrides, while mergeOverrides
 * copies a filtered nested map into an item's values.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.compat.ConfigKeys;
import com.netease.nrtc.compat.config.CompatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 兼容配置管理器.
 */
public final class CompatManager {

    /**
     * Every method here synchronizes on this object for both the list and the per-item value
     * rebuilds, so code that touches items directly needs to hold it to see a consistent order.
     */
    public final Object lock = new Object();
    /**
     * The list is re-sorted by CompatItem.compareTo after each add, so an item's index is its
     * lookup priority.
     */
    public final List<CompatItem> items = new ArrayList<>(4);

    /**
     * 添加一个兼容配置项.
     *
     * @param item 配置项
     */
    public final void addItem(CompatItem item) {
        // A null item is ignored without any error.
        if (item == null) {
            return;
        }

        synchronized (lock) {
            // remove uses CompatItem.equals, which compares info, so adding an item with equal
            // info replaces the old one instead of adding a second copy.
            items.remove(item);
            items.add(item);
            // Sorting after every add keeps priority order no matter what order items are added
            // in.
            Collections.sort(items);
        }
    }

    /**
     * 合并配置项目.
     *
     * @param entry 配置项
     */
    @SuppressWarnings("unchecked")
    public final void mergeOverrides(ConfigKeys.CompatEntry entry) {
        synchronized (lock) {
            for (CompatItem item : items) {
                String key = entry.key;
                if (StringUtils.isNotEmpty(key)) {
                    try {
                        // The value under the entry's key has to be a nested map, and its filtered
                        // entries are copied into the same item's values as top-level keys. A
                        // value that is not a map fails the cast, and that item is skipped.
                        Map<String, Object> overrides = (Map<String, Object>) item.values.get(key);
                        if (overrides != null) {
                            // The item's own parser decides which nested entries are kept; a null
                            // result leaves values unchanged.
                            Map<String, Object> filtered = item.info.parser.filterMap(overrides);
                            if (filtered != null) {
                                item.values.putAll(filtered);
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * 重置配置为初始默认状态.
     *
     * @param withOverrides 是否叠加覆盖配置项的值
     */
    public final void resetItems(boolean withOverrides) {
        synchronized (lock) {
            for (CompatItem item : items) {
                // 重置配置
                item.values.clear();
                // Clearing first drops keys merged earlier, such as those from mergeOverrides.
                // Defaults are then copied in, and when asked, overrides replace defaults key by
                // key.
                item.values.putAll(item.defaults);
                if (withOverrides) {
                    item.values.putAll(item.overrides);
                }
            }
        }
    }

    /**
     * 查找一个匹配的值，根据优先级自动过滤.
     *
     * @param key 要取得的Key
     * @return 匹配的值，找不到时为null
     */
    public final <T> T findValue(final String key) {
        Object result = null;

        // A null or empty key skips the search, and the method returns null; the lookup is still
        // logged.
        if (key != null && key.length() > 0) {
            synchronized (lock) {
                for (CompatItem item : items) {
                    try {
                        // getValue reads only the live values map, not defaults or overrides.
                        result = item.getValue(key);
                    } catch (ClassCastException e) {
                        // A failed cast in one item is logged and counted as a miss, so the search
                        // goes on to lower-priority items.
                        Trace.error("CompatManager", e.getMessage());
                        result = null;
                    }
                    // The first non-null value wins: if the items hold 1 and 2 for the same key in
                    // that order, 1 is returned.
                    if (result != null) {
                        break;
                    }
                }
            }
        }

        Trace.debug("CompatManager", "find: " + key + " -> " + result);

        //noinspection unchecked
        return (T) result;
    }

    /**
     * 查找整个key是否存在，根据优先级自动过滤.
     *
     * @param key Key
     * @return 是否找到
     */
    public final boolean hasKey(final String key) {
        boolean result = false;

        if (key != null && key.length() > 0) {
            synchronized (lock) {
                for (final CompatItem item : items) {
                    // A key present in any item is enough, and its value is not checked.
                    if (StringUtils.isNotEmpty(key) && item.values.containsKey(key)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 查找所有匹配的值，根据优先级自动合并.
     *
     * @param key 要取得的Key
     * @return 所有匹配的值，找不到时为空列表
     */
    @SuppressWarnings("unchecked")
    public final <T> List<T> findAll(final String key) {
        List<T> result;

        synchronized (lock) {
            result = new ArrayList<>();
            // The loop runs from last to first, so the highest-priority item at index 0 is applied
            // last, and its excludes can remove what lower items added. Example: the last item
            // includes [a, b], and the first is a filter array including [c] and excluding [a].
            // The result is [b, c].
            for (int i = items.size() - 1; i >= 0; --i) {
                CompatItem item = items.get(i);
                Object value = item.getValue(key);
                if (value != null) {
                    try {
                        // Values that are not CompatArray instances add nothing.
                        if (value instanceof CompatArray) {
                            Collections.addAll(result, (T[]) ((CompatArray) value).mIncludes);
                            if (value instanceof CompatFilterArray) {
                                // removeAll drops every matching occurrence, including any just
                                // added by this same item's includes.
                                result.removeAll(Arrays.asList(((CompatFilterArray) value).mExcludes));
                            }
                        }
                    } catch (ClassCastException e) {
                        Trace.error("CompatManager", e.getMessage());
                        result = Collections.emptyList();
                    }
                }
            }
            Trace.debug("CompatManager", "find: " + key + " -> " + result);
        }


        return result;
    }
}
