/*
 * Loads compat values from a cache of config fetched from a URL and starts a background refresh
 * when it is needed. The cache file in cachePath holds a version int, a UTF string passed on to
 * the update task, and a map. The map's default section is merged as defaults and its extra
 * section as overrides. The extra section is used only when the cached version equals
 * IRtcEngine.versionCode() and the name is official, and using it forces a refresh.
 * UrlConfigUpdateTask runs on a new thread, so the constructor returns with cached values only.
 */
package com.netease.nrtc.compat.config;

import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.config.parser.JsonParserBase;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * 基于URL的兼容配置读取实现.
 */
@SuppressWarnings("unchecked")
public final class UrlCompatItem extends CompatItem {

    private final String cachePath;
    final String url;
    final JsonParserBase parser;
    final String name;
    private final long cacheExpiryMillis;

    UrlCompatItem(final String url, final String cache, final CompatInfo info) {
        super(info);
        this.url = url;
        this.cachePath = cache;
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which is 24 hours.
        cacheExpiryMillis = 24 * 60 * 60 * 1000L;
        parser = info.parser;
        name = info.name;

        if (parser == null) {
            Trace.error("Compat", "prepare " + name + " config error: no parser!");
            return;
        }

        if (StringUtils.isEmpty(this.url)) {
            Trace.error("Compat", "prepare " + name + " config error: url is blank!");
            return;
        }
        if (StringUtils.isEmpty(this.cachePath)) {
            Trace.error("Compat", "prepare " + name + " config error: cache path is blank!");
            return;
        }

        String urlExtra = null;
        // Stays zero when no cache is read, so the age check below always goes past the expiry.
        long cacheTimeMilli = 0;
        int cacheVersion = 0;
        // 缓存中的额外配置已生效时，仍需重新拉取
        boolean extraApplied = false;

        File file = new File(this.cachePath, name + "_config");
        if (file.exists() && file.isFile() && file.canRead()) {
            ObjectInputStream is = null;
            FileInputStream fis = null;
            try {
                long time = System.currentTimeMillis();
                fis = new FileInputStream(file);
                is = new ObjectInputStream(fis);
                // The fields are read in a fixed order: the version int, then the UTF string, then
                // the map.
                cacheVersion = is.readInt();
                urlExtra = is.readUTF();
                Map<String, Map<String, Object>> object = (Map<String, Map<String, Object>>) is.readObject();
                if (object != null) {
                    Map<String, Object> defaults = object.get("default");
                    if (defaults != null) {
                        mergeValues(defaults, false);
                    }
                    Map<String, Object> extra = object.get("extra");
                    if (extra != null && !extra.isEmpty() && cacheVersion == IRtcEngine.versionCode()
                        && name.equals("official")) {
                        extraApplied = true;
                        mergeValues(extra, true);
                    }
                }
                // The cache file's modification time is used as its age for the expiry check.
                cacheTimeMilli = file.lastModified();
                Trace.info("Compat", "prepare " + name + " config from cache used " + (System.currentTimeMillis() - time) + " ms");
            } catch (Exception e) {
                // Any read failure deletes the cache, and defaults merged before the failure stay
                // in place.
                Trace.error("Compat", "prepare " + name + " config from cache error:" + e.getMessage());
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fis);
            }
        }

        // A refresh runs when the cache is older than a day or missing, was written for another
        // version, or had its extra section applied. Example: a cache from 30 hours ago with a
        // matching version gives 108,000,000 > 86,400,000, so a refresh starts.
        boolean needUpdated = (System.currentTimeMillis() - cacheTimeMilli > cacheExpiryMillis)
            || (cacheVersion != IRtcEngine.versionCode())
            || (extraApplied);

        if (needUpdated) {
            // urlExtra is still null when no cache was read.
            new Thread(new UrlConfigUpdateTask(this, urlExtra, file)).start();
        }

    }
}
