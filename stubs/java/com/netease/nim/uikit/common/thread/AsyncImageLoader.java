// Stand-in for NetEase NIM UIKit's com.netease.nim.uikit.common.thread.AsyncImageLoader (served by no registry);
// only the members that UrlImageView calls. It downloads nothing: it returns the local copy when there is one.
package com.netease.nim.uikit.common.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AsyncImageLoader {
    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    public Bitmap loadDrawable(String imageUrl, String localPath, ImageCallback callback) {
        return localPath != null && new File(localPath).exists() ? BitmapFactory.decodeFile(localPath) : null;
    }
}
