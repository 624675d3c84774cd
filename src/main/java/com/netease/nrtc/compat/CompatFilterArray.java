/*
 * Adds an exclude list to the include list, parsed from a JSON object's include and exclude arrays
 * or built from two Java arrays. CompatManager.findAll adds the includes and then removes the
 * excludes from everything collected so far.
 */
package com.netease.nrtc.compat;

import java.lang.reflect.Array;

import org.json.JSONObject;

/**
 * 带过滤功能的兼容加强的数组.
 */
public class CompatFilterArray extends CompatArray {

    /**
     * 构造函数.
     *
     * @param class_ 类型
     * @param object json对象
     */
    private CompatFilterArray(Class<?> class_, final JSONObject object) {
        // A missing include or exclude array becomes a zero-length array through parseJsonArray.
        super(class_, object.optJSONArray("include"));
        mExcludes = parseJsonArray(object.optJSONArray("exclude"), class_);
    }

    /**
     * 构造函数.
     */
    private CompatFilterArray(final Object[] include, final Object[] exclude) {
        super(include);
        mExcludes = exclude;
    }

    /**
     * 不包含语义的数组内容.
     */
    public final Object[] mExcludes;

    /**
     * 转换.
     */
    public static CompatFilterArray convert(final Class<?> class_, final Object o) {
        // Only Integer, Long, Double and String are accepted here. A JSONArray, unlike a JSON
        // object, returns null.
        if ((class_ == Integer.class
            || class_ == Long.class
            || class_ == Double.class
            || class_ == String.class)
            && o != null) {
            if (o instanceof CompatFilterArray) {
                return ((CompatFilterArray) o);
            }
            if (o instanceof JSONObject) {
                return new CompatFilterArray(class_, (JSONObject) o);
            }
        }

        return null;
    }

    /**
     * 生成一个数组.
     *
     * @return 结果
     */
    public static CompatFilterArray create(Object[] include, Object[] exclude, Class class_) {
        // One side may be null and is replaced by an empty array of class_, but both may not be
        // null.
        if (include == null && exclude == null) {
            throw new IllegalArgumentException("both parameters is null");
        }
        if (include == null) {
            include = (Object[]) Array.newInstance(class_, 0);
        }
        if (exclude == null) {
            exclude = (Object[]) Array.newInstance(class_, 0);
        }
        // Both arrays must have the same runtime array class. For example, a String[] include with
        // a null exclude passes when class_ is String, because the exclude then becomes a String[]
        // too.
        if (include.getClass() != exclude.getClass()) {
            throw new IllegalArgumentException("item type is not match");
        }
        return new CompatFilterArray(include, exclude);
    }

}
