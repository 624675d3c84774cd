/*
 * Loads default values from a local config file and keeps a serialized cache next to it, so
 * parsing can be skipped while the file is unchanged. The constructor checks the parser, the path
 * and whether the file is readable, then tries the cache. The cache holds the file's last-modified
 * time followed by the parsed map, and it is used only when that time still matches. Otherwise the
 * file is parsed, its default section is merged, and the cache is written again. Each failure is
 * logged and leaves whatever defaults were merged so far, and only the default section is ever
 * read.
 */
package com.netease.nrtc.compat.config;

import android.os.SystemClock;

import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.config.parser.JsonParserBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 基于文件的兼容配置读取实现.
 * <p>
 * 实现细节：
 * <p>
 * 如果本地有缓存，会优先读取缓存，判断文件时间和上次缓存一致，则直接返回。
 * 如果不一致，则从配置文件读取并更新缓存。
 */
@SuppressWarnings("unchecked")
public final class FileCompatItem extends CompatItem {

    private final String path;
    private final JsonParserBase parser;
    private final String name;

    FileCompatItem(final String path, final CompatInfo info) {
        super(info);

        this.path = path;
        this.parser = info.parser;
        this.name = info.name;

        // Without a parser, a path or a readable file, the item stays empty, but construction
        // still succeeds.
        if (parser == null) {
            Trace.error("Compat", "prepare " + name + " config error: no parser!");
            return;
        }

        if (StringUtils.isEmpty(path)) {
            Trace.error("Compat", "prepare " + name + " config error: file path is blank!");
            return;
        }

        final long start = SystemClock.elapsedRealtime();
        File file = new File(path);
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            Trace.error("Compat", "prepare " + name + " config error: file error!");
            return;
        }

        File parent = file.getParentFile();
        // The cache sits beside the config file and is named from info.name, so items with the
        // same name and directory share one cache.
        File cache = new File(parent, name + "_config");

        if (cache.exists() && cache.isFile() && cache.canRead()) {
            Map<String, Map<String, Object>> object;
            long modified;
            ObjectInputStream is = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cache);
                is = new ObjectInputStream(fis);
                // 读取修改时间
                modified = is.readLong();
                // The stored time must equal the file's current lastModified exactly, so any edit
                // to the file makes the cache stale. A mismatch throws nothing, and control falls
                // through to parsing the file.
                if (file.lastModified() == modified) {
                    // 缓存可用，读取缓存
                    object = (Map<String, Map<String, Object>>) is.readObject();
                    if (object != null) {
                        Map<String, Object> values = object.get("default");
                        if (values != null) {
                            mergeValues(values, false);
                        }
                    }

                    Trace.info("Compat", "prepare " + name + " config from cache used "
                        + (SystemClock.elapsedRealtime() - start) + " ms");
                    return;
                }
            } catch (IOException | ClassNotFoundException e) {
                //noinspection ResultOfMethodCallIgnored
                cache.delete();
                // A cache that fails to read is deleted before the code falls back to parsing the
                // file.
                Trace.error("Compat", "prepare " + name + " config from cache error: exception "
                    + e.getMessage());
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fis);
            }
        }

        // 这里可能是第一次读取配置文件，也可能是缓存不可用
        ObjectOutputStream os = null;
        try {
            // The map from parser.parseFile is written to the cache as it is, so a later cached
            // read finds the same structure with its default entry.
            Map<String, Object> object = parser.parseFile(path);
            if (object != null) {
                Map<String, Object> values = (Map<String, Object>) object.get("default");
                if (values != null) {
                    mergeValues(values, false);
                }
            }

            if (cache.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cache.delete();
            }

            os = new ObjectOutputStream(new FileOutputStream(cache));
            // Writes the time and then the map, the same order the cached read above uses.
            os.writeLong(file.lastModified());
            // A null map is written as well, and a later cached read then merges nothing.
            os.writeObject(object);
            os.flush();
            Trace.info("Compat", "prepare " + name + " config from file used "
                + (SystemClock.elapsedRealtime() - start) + " ms");
        } catch (IOException e) {
            // On a failure, any defaults already parsed stay merged.
            Trace.error("Compat", "prepare " + name + " config from file error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(os);
        }
    }
}
