/*
 * Holds the optional ValueFilter shared by parser subclasses and applies it to single values or to
 * whole maps.
 */
package com.netease.nrtc.config.parser;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class JsonParserBase {
    private final ValueFilter filter;

    /**
     * Returns the value to keep, possibly altered, or null to have the entry dropped.
     */
    public interface ValueFilter {
        Object filter(String key, Object value);
    }

    public abstract Map<String, Object> parseFile(String path);

    public abstract Map<String, Object> parseStream(InputStream stream);

    public JsonParserBase(ValueFilter filter) {
        this.filter = filter;
    }

    protected final Object filterValue(String key, Object value) {
        if (this.filter == null) {
            // With no filter every value is kept as it is.
            return value;
        }
        return this.filter.filter(key, value);
    }

    /**
     * Filters an already built map into a new HashMap and leaves the input untouched. A null input
     * gives an immutable empty map, and entries whose filtered value is null are omitted without
     * logging.
     */
    public final Map<String, Object> filterMap(Map<String, Object> map) {
        if (map == null) {
            return Collections.emptyMap();
        }
        Set<String> keys = map.keySet();
        Iterator iterator = keys.iterator();
        Map<String, Object> result = new HashMap();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = filterValue(key, map.get(key));
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }
}
