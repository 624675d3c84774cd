/*
 * Reads a JSON configuration stream into at most two flat maps, one under "default" and one under
 * "extra". Each map holds either every entry of that section or the merged entries of selected
 * sub-objects. The constructor fixes the list of sub-object keys. parseFile opens a file and hands
 * it to parseStream, which reads the whole text, parses it and flattens each section through
 * toFilteredMap. Every value passes through the ValueFilter held by JsonParserBase, and values it
 * rejects are dropped with a warning. Empty or malformed input yields an empty map, while I/O
 * errors escape unchecked.
 */
package com.netease.nrtc.config.parser;

import com.netease.nrtc.base.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser extends JsonParserBase {
    /**
     * Sub-object names to merge from each section, with duplicates removed in first-seen order; an
     * empty list means each section is copied whole.
     */
    private final List<String> keys;

    /**
     * A null or empty list leaves keys empty, which makes parseStream copy whole sections. For
     * ["audio","video","audio"] the kept list is ["audio","video"].
     */
    public JsonParser(List<String> list, ValueFilter filter) {
        super(filter);
        this.keys = new ArrayList(0);
        if (list != null && list.size() > 0) {
            for (String str : list) {
                if (!this.keys.contains(str)) {
                    this.keys.add(str);
                }
            }
        }
    }

    @Override
    public final Map<String, Object> parseFile(String filePath) {
        try {
            // A missing file or any other FileInputStream failure is an IOException, and it leaves
            // through sneakyThrow unchecked even though the method declares none.
            return parseStream(new FileInputStream(filePath));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Map<String, Object> parseStream(InputStream stream) {
        try {
            StringBuilder s = new StringBuilder();
            // Lines are joined without their line breaks; JSON treats such breaks between tokens
            // as whitespace, so the parse is unaffected.
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String line = br.readLine();
                if (line != null) {
                    s.append(line);
                } else {
                    // The stream passed in is closed here once fully read, so the caller must not
                    // reuse it.
                    br.close();
                    // Input with no characters returns an immutable empty map without attempting a
                    // parse.
                    if (s.length() <= 0) {
                        return Collections.emptyMap();
                    }
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(s.toString());
                    } catch (JSONException e) {
                        Trace.error("JsonParser", "parse error: " + e.getMessage());
                        // Malformed JSON is logged and reported as an empty map, so callers cannot
                        // tell it apart from an empty file.
                        return Collections.emptyMap();
                    }
                    Map<String, Object> result = new HashMap();
                    // Without configured keys the whole section is taken
                    boolean useAllKeys = this.keys.size() == 0;
                    JSONObject parent;
                    Map<String, Object> elem;
                    // isNull is true both for a missing key and for an explicit null. A present
                    // value that is not an object makes optJSONObject return null, and the section
                    // is then left out of the result.
                    if (!jsonObject.isNull("default")) {
                        parent = jsonObject.optJSONObject("default");
                        if (parent != null) {
                            elem = new HashMap();
                            if (useAllKeys) {
                                elem.putAll(toFilteredMap(parent));
                            } else {
                                // Each configured key names a sub-object whose entries are merged
                                // flat into one map. Later keys overwrite earlier ones on a shared
                                // name, and a missing key adds nothing. With keys [a,b],
                                // {"a":{"x":1},"b":{"x":2,"y":3}} yields {x=2, y=3}.
                                for (String key : this.keys) {
                                    elem.putAll(toFilteredMap(parent.optJSONObject(key)));
                                }
                            }
                            result.put("default", elem);
                        }
                    }
                    // "extra" is flattened exactly like "default" and stored independently, so the
                    // same name may appear in both.
                    if (!jsonObject.isNull("extra")) {
                        parent = jsonObject.optJSONObject("extra");
                        if (parent != null) {
                            elem = new HashMap();
                            if (useAllKeys) {
                                elem.putAll(toFilteredMap(parent));
                            } else {
                                for (String key : this.keys) {
                                    elem.putAll(toFilteredMap(parent.optJSONObject(key)));
                                }
                            }
                            result.put("extra", elem);
                        }
                    }
                    return result;
                }
            }
        } catch (IOException e) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies one level of entries through filterValue, and a null input gives an immutable empty
     * map. Nested objects stay as JSONObject values, and a key whose filtered value is null is
     * dropped and logged.
     */
    private Map<String, Object> toFilteredMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return Collections.emptyMap();
        }
        Iterator<String> it = jsonObject.keys();
        Map<String, Object> map = new HashMap();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = filterValue(key, jsonObject.opt(key));
            if (value != null) {
                map.put(key, value);
            } else {
                Trace.warn("JsonParser", "verify fails, discard by key -> " + key);
            }
        }
        return map;
    }

    // Rethrows checked I/O errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the cast is erased and the
        // original checked exception is thrown unchanged. The declared return type only lets
        // callers write throw before the call; nothing is ever returned.
        throw (T) thrown;
    }
}
