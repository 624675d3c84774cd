/*
 * Glide ModelLoader from GlideUrl to InputStream that declines every model: handles returns false
 * and buildLoadData returns null, so Glide never selects it.
 */
package com.netease.nim.uikit.support.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl glideUrl, int width, int height, Options options) {
        return null;
    }

    @Override
    public boolean handles(GlideUrl glideUrl) {
        return false;
    }


}
