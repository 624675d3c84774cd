/*
 * Wraps an array of one boxed type (Integer, Long, Double, String or Boolean), used as an include
 * list in compat values. convert either returns an existing CompatArray or builds one from a
 * JSONArray by converting each element through ValueConverter. create wraps a Java array after
 * checking its element type. parseJsonArray is shared with CompatFilterArray, so both of its lists
 * are parsed the same way.
 */
package com.netease.nrtc.compat;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 兼容加强的数组.
 */
public class CompatArray implements Serializable {

    /**
     * 构造函数.
     *
     * @param class_ 类型
     * @param array  json数组
     */
    CompatArray(Class<?> class_, final JSONArray array) {
        mIncludes = parseJsonArray(array, class_);
    }

    /**
     * 构造函数.
     */
    CompatArray(final Object[] includes) {
        mIncludes = includes;
    }

    /**
     * 公共部分。解析JSONArray.
     */
    static Object[] parseJsonArray(final JSONArray array, final Class<?> class_) {
        // Null or empty input gives a zero-length array of class_, never null, so callers can loop
        // over mIncludes without checks.
        if (array == null || array.length() == 0) {
            // 直接返回
            return (Object[]) Array.newInstance(class_, 0);
        }

        int size = array.length();
        List<Object> list = new ArrayList<>(size);

        for (int i = 0; i < size; ++i) {
            Object temp = null;
            // Each element is converted to class_, and elements that convert to null are dropped,
            // so the output can be shorter than the input. Any other class_ leaves every element
            // null and gives an empty array.
            if (class_ == Integer.class) {
                temp = ValueConverter.asInteger(array.opt(i));
            } else if (class_ == Long.class) {
                temp = ValueConverter.asLong(array.opt(i));
            } else if (class_ == Double.class) {
                temp = ValueConverter.asDouble(array.opt(i));
            } else if (class_ == String.class) {
                temp = ValueConverter.asString(array.opt(i));
            } else if (class_ == Boolean.class) {
                temp = ValueConverter.asBoolean(array.opt(i));
            }
            if (temp != null) {
                list.add(temp);
            }
        }

        //noinspection SuspiciousToArrayCall
        Object[] result = (Object[]) Array.newInstance(class_, list.size());
        // The target array is created with class_ as its component type, so the result is a real
        // Integer[], String[] and so on, which findAll's cast to T[] depends on.
        list.toArray(result);

        return result;
    }

    /**
     * 包含语义的数组内容
     */
    public final Object[] mIncludes;

    /**
     * 转换.
     */
    public static CompatArray convert(final Class<?> class_, final Object o) {
        // Boolean is accepted here but not by CompatFilterArray.convert. A null o, an unsupported
        // class_ or any other kind of value returns null.
        if ((class_ == Integer.class
            || class_ == Long.class
            || class_ == Double.class
            || class_ == String.class
            || class_ == Boolean.class)
            && o != null) {
            // An existing instance is returned unchanged, without checking its element type
            // against class_.
            if (o instanceof CompatArray) {
                return ((CompatArray) o);
            }
            if (o instanceof JSONArray) {
                return new CompatArray(class_, (JSONArray) o);
            }
        }

        return null;
    }

    /**
     * 生成一个数组.
     *
     * @return 结果
     */
    public static CompatArray create(final Object[] include, final Class class_) {
        if (include == null) {
            throw new IllegalArgumentException("parameters is null");
        }
        // The component type must equal class_ exactly, so a String[] passed with Object.class is
        // rejected.
        if (include.getClass().getComponentType() != class_) {
            throw new IllegalArgumentException("item type is not match");
        }
        return new CompatArray(include);
    }

}
