/*
 * Loads bitmaps by URL for the UI. A cached bitmap is returned at once. Otherwise the call returns
 * null, and a pool thread downloads the image, optionally writes the raw bytes to a local file,
 * caches the bitmap and then calls back on the main thread. The cache and the pool are static, so
 * all instances share them, while each instance posts through its own main-looper handler.
 */
package com.dorrinex.android.kidswatch.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片：已缓存时直接返回，否则在后台下载（同时保存到本地路径），下载完成后在主线程回调
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    /**
     * Soft references let the system reclaim bitmaps under memory pressure; an entry whose bitmap
     * was cleared or recycled counts as a miss.
     */
    private static final Map<String, SoftReference<Bitmap>> sImageCache = new HashMap<>();
    /**
     * At most three downloads run at once; further requests wait in the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Bitmap loadDrawable(final String imageUrl, final String localPath, final ImageCallback callback) {
        synchronized (sImageCache) {
            SoftReference<Bitmap> ref = sImageCache.get(imageUrl);
            Bitmap cached = ref == null ? null : ref.get();
            if (cached != null && !cached.isRecycled()) {
                // On a hit the bitmap is returned directly and the callback is not called, so
                // callers must use the return value as well as the callback.
                return cached;
            }
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(imageUrl, localPath);
                if (bitmap != null) {
                    synchronized (sImageCache) {
                        sImageCache.put(imageUrl, new SoftReference<>(bitmap));
                    }
                }
                // The callback runs even when the download failed, passing a null bitmap, so
                // callers get an answer either way.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoaded(bitmap, imageUrl);
                        }
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap download(String imageUrl, String localPath) {
        try {
            Response response = ProcessorHelper.createClient()
                    .newCall(new Request.Builder().url(imageUrl).build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            byte[] bytes = response.body().bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Only bytes that decode to a bitmap are saved, and the original bytes are written
            // rather than a re-encoded bitmap.
            if (bitmap != null && localPath != null && localPath.length() > 0) {
                File file = new File(localPath);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or file exception ends as null, the same result as a failed decode.
            return null;
        }
    }
}
