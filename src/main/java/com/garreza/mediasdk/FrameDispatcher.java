/*
 * Sends raw I420 video frames to SurfaceViews on screen. A singleton holds up to maxRenderers
 * slots; init must create the slot array before createRenderView can put a renderer in the first
 * free slot. Each renderer is keyed by user code, channel index and a local flag. renderFrame and
 * dispatchFrame both pass through draw, which copies the slots under the lock and gives the frame
 * to every renderer whose key and flag match. Each renderer converts the frame to ARGB in a reused
 * bitmap and paints it, rotated and scaled by the shared clip mode, once its surface exists.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/*********
 * I420视频帧分发渲染类（renderMode 1）：按用户和通道把帧画到各自的SurfaceView
 *
 *********/
public final class FrameDispatcher {
    /**
     * init sizes the array from this value, and every loop counts up to it rather than to the
     * array length, so it must not change after init.
     */
    int maxRenderers = 20;
    /**
     * Null before init; a null entry is a free slot.
     */
    FrameRenderer[] renderers = null;
    /**
     * Shared by all renderers and applied on each one's next frame; drawI420 shows how each mode
     * scales.
     */
    private int clipMode = VComSDKDefine.VCOM_CLIP_MODE_MAXIMUMAREA;
    /**
     * Slot of the most recent createRenderView; -1 before any creation and after release.
     */
    private int lastCreated = -1;

    private static FrameDispatcher instance = null;

    public static synchronized FrameDispatcher getInstance() {
        if (null == instance) {
            instance = new FrameDispatcher();
        }
        return instance;
    }

    /**
     * Repeated calls keep the existing array and its renderers; the method always returns 0.
     */
    public synchronized int init() {
        if (renderers == null) {
            renderers = new FrameRenderer[maxRenderers];
        }
        return 0;
    }

    /**
     * Slots are emptied but the array is kept, so createRenderView works again after release
     * without another init.
     */
    public synchronized void release() {
        if (renderers == null) {
            return;
        }
        for (int i = 0; i < maxRenderers; i++) {
            if (renderers[i] != null) {
                renderers[i].release();
                renderers[i] = null;
            }
        }
        lastCreated = -1;
        Logger.info("VComGlRendererHelper", "Release all renderers");
    }

    /**
     * Returns null when init has not run, when context or userCode is null, or when every slot is
     * taken. A second renderer for the same user and channel is allowed, and both get its frames.
     * LayoutParams(-1, -1) is MATCH_PARENT both ways; with a null parent the caller must attach
     * the view.
     */
    public synchronized SurfaceView createRenderView(String userCode, int channelIndex, ViewGroup parent, Context context) {
        if (renderers == null || context == null || userCode == null) {
            Logger.error("VComGlRendererHelper", "CreateRenderView: not initialized or params invalid, usercode:" + userCode + ", channelIndex:" + channelIndex);
            return null;
        }
        for (int i = 0; i < maxRenderers; i++) {
            if (renderers[i] == null) {
                FrameRenderer renderer = new FrameRenderer(context, userCode, channelIndex);
                renderers[i] = renderer;
                lastCreated = i;
                if (parent != null) {
                    parent.addView(renderer.view, new ViewGroup.LayoutParams(-1, -1));
                    renderer.parent = parent;
                }
                Logger.info("VComGlRendererHelper", "CreateRenderView: usercode:" + userCode + ", channelIndex:" + channelIndex);
                return renderer.view;
            }
        }
        Logger.error("VComGlRendererHelper", "CreateRenderView: no free renderer, usercode:" + userCode + ", channelIndex:" + channelIndex);
        return null;
    }

    // 最近创建的渲染器用于本地预览（采集帧经dispatchFrame送达）
    public synchronized void configureLocalRenderer(String userCode, int channelIndex) {
        // Works only on the last created renderer, and only if it has this user and channel. It
        // must therefore follow the matching createRenderView with no other creation in between;
        // otherwise nothing changes.
        if (renderers == null || lastCreated < 0 || renderers[lastCreated] == null) {
            return;
        }
        FrameRenderer renderer = renderers[lastCreated];
        if (renderer.userCode.equals(userCode) && renderer.channelIndex == channelIndex) {
            // From now on this renderer takes frames only from dispatchFrame and ignores
            // renderFrame frames for the same key.
            renderer.local = true;
        }
    }

    public synchronized void setParamInt(int mode) {
        clipMode = mode;
        Logger.info("VComGlRendererHelper", "SetClipMode: mode:" + mode);
    }

    /**
     * Swaps the user, channel and local flag of two renderers while their views stay where they
     * are. After this, frames for the first key show in the second view and the other way round.
     * Returns 127 if either key is not found, 0 on success.
     */
    public synchronized int swapRenderer(String firstUserCode, int firstChannelIndex, String secondUserCode, int secondChannelIndex) {
        FrameRenderer first = find(firstUserCode, firstChannelIndex);
        FrameRenderer second = find(secondUserCode, secondChannelIndex);
        if (first == null || second == null) {
            Logger.error("VComGlRendererHelper", "SwapRenderer fail because can not find renderer.");
            return 127;
        }
        // first.local is saved before it is overwritten because second needs the old value.
        boolean firstLocal = first.local;
        first.userCode = secondUserCode;
        first.channelIndex = secondChannelIndex;
        first.local = second.local;
        second.userCode = firstUserCode;
        second.channelIndex = firstChannelIndex;
        second.local = firstLocal;
        return 0;
    }

    // 引擎送来的帧（远端或本地回调）
    public void renderFrame(String userCode, int channelIndex, byte[] data, int size, int width, int height, int rotation) {
        draw(false, userCode, channelIndex, data, size, width, height, rotation);
    }

    // 本地采集的帧
    public void dispatchFrame(String userCode, int channelIndex, byte[] data, int size, int width, int height, int rotation) {
        draw(true, userCode, channelIndex, data, size, width, height, rotation);
    }

    private synchronized FrameRenderer find(String userCode, int channelIndex) {
        if (renderers == null) {
            return null;
        }
        for (int i = 0; i < maxRenderers; i++) {
            // When a key appears more than once, the first match in slot order is returned.
            if (renderers[i] != null && renderers[i].userCode.equals(userCode) && renderers[i].channelIndex == channelIndex) {
                return renderers[i];
            }
        }
        return null;
    }

    private void draw(boolean local, String userCode, int channelIndex, byte[] data, int size, int width, int height, int rotation) {
        // The frame is dropped when the buffer is smaller than a full Y plane plus quarter-size U
        // and V planes; 640x480 needs at least 460800 bytes.
        if (data == null || width <= 0 || height <= 0 || size < width * height * 3 / 2) {
            return;
        }
        FrameRenderer[] current;
        synchronized (this) {
            if (renderers == null) {
                return;
            }
            // Copying the slots under the lock lets the slow conversion run without blocking
            // create, release or swap. A renderer released after the copy returns early once it
            // reads a cleared holder.
            current = renderers.clone();
        }
        for (FrameRenderer renderer : current) {
            // The local flag must match the entry point: renderFrame reaches only non-local
            // renderers, and dispatchFrame reaches only local ones.
            if (renderer != null && renderer.local == local && renderer.userCode.equals(userCode)
                    && renderer.channelIndex == channelIndex) {
                renderer.drawI420(data, width, height, rotation, clipMode);
            }
        }
    }

    /*********
     * 单个SurfaceView的渲染器
     *
     *********/
    final class FrameRenderer implements SurfaceHolder.Callback {
        final SurfaceView view;
        /**
         * Set only when createRenderView attached the view; release removes the view from it.
         */
        ViewGroup parent = null;
        String userCode;
        int channelIndex;
        boolean local = false;
        /**
         * Written by surface callbacks on the UI thread and read on frame threads, so it is
         * volatile; null means there is no surface to draw on.
         */
        private volatile SurfaceHolder holder = null;
        /**
         * The bitmap and pixel buffer are reused for as long as the frame size stays the same.
         */
        private Bitmap bitmap = null;
        private int[] pixels = null;
        /**
         * Bitmap filtering smooths the scaled image.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        FrameRenderer(Context context, String userCode, int channelIndex) {
            this.userCode = userCode;
            this.channelIndex = channelIndex;
            view = new SurfaceView(context);
            // With the callback registered, holder follows the surface lifecycle; frames that
            // arrive before surfaceCreated are dropped.
            view.getHolder().addCallback(this);
        }

        /**
         * Synchronized per renderer because calls that may come from different threads share
         * bitmap and pixels.
         */
        synchronized void drawI420(byte[] data, int width, int height, int rotation, int mode) {
            SurfaceHolder surfaceHolder = holder;
            if (surfaceHolder == null) {
                return;
            }
            // A new bitmap and buffer are made only on the first frame or when the width or height
            // changes.
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pixels = new int[width * height];
            }
            i420ToArgb(data, width, height, pixels);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            Canvas canvas = surfaceHolder.lockCanvas();
            // lockCanvas can return null when the surface is not ready, and then the frame is
            // skipped.
            if (canvas == null) {
                return;
            }
            // A rotation of 90 or 270 swaps the displayed width and height. Example: 640x480 at 90
            // degrees shows as 480x640, and on a 1080x1920 canvas sx is 2.25 and sy is 3. SHRINK
            // uses 2.25 for both and fits the whole frame with black bars. STRETCH keeps the two
            // values. Any other mode uses 3, which fills the canvas and crops the sides.
            float frameWidth = rotation % 180 == 0 ? width : height;
            float frameHeight = rotation % 180 == 0 ? height : width;
            float sx = canvas.getWidth() / frameWidth;
            float sy = canvas.getHeight() / frameHeight;
            if (mode == VComSDKDefine.VCOM_CLIP_MODE_SHRINK) {
                sx = sy = Math.min(sx, sy);
            } else if (mode != VComSDKDefine.VCOM_CLIP_MODE_STRETCH) {
                sx = sy = Math.max(sx, sy);
            }
            Matrix matrix = new Matrix();
            // The bitmap is centred on the origin, rotated about its centre, scaled, and then
            // moved to the canvas centre. Because scaling comes after rotation, sx applies to the
            // rotated frame's width, which matches frameWidth.
            matrix.postTranslate(-width / 2.0f, -height / 2.0f);
            matrix.postRotate(rotation);
            matrix.postScale(sx, sy);
            matrix.postTranslate(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
            // The black fill erases the previous frame and colours any bars that SHRINK leaves.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, matrix, paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

        void release() {
            // holder is cleared first so later drawI420 calls return early. parent is read and
            // then cleared, so a second release does not remove the view again.
            view.getHolder().removeCallback(this);
            holder = null;
            final ViewGroup container = parent;
            parent = null;
            if (container != null) {
                // Views may only be removed on the main thread, so a call from any other thread
                // posts the removal to the container.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    container.removeView(view);
                } else {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(view);
                        }
                    });
                }
            }
            Logger.info("VComGlRendererHelper", "ReleaseRenderer: usercode:" + userCode + ", channelIndex:" + channelIndex);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // A new or resized surface becomes the target for drawing.
            holder = surfaceHolder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            holder = surfaceHolder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // After the surface is destroyed, frames are dropped until a new surface is created.
            holder = null;
        }
    }

    // BT.601 I420 -> ARGB
    static void i420ToArgb(byte[] data, int width, int height, int[] out) {
        // The buffer holds a Y plane of width*height bytes, then the U plane, then the V plane,
        // each (width+1)/2 by (height+1)/2. For 640x480, U starts at 307200 and V at 384000.
        int frameSize = width * height;
        int chromaWidth = (width + 1) / 2;
        int uOffset = frameSize;
        int vOffset = frameSize + chromaWidth * ((height + 1) / 2);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // & 0xff reads the signed byte as a value from 0 to 255.
                int y = (data[row * width + col] & 0xff) - 16;
                // Each 2x2 block of pixels shares one chroma sample.
                int c = (row / 2) * chromaWidth + col / 2;
                int u = (data[uOffset + c] & 0xff) - 128;
                int v = (data[vOffset + c] & 0xff) - 128;
                // Luma below 16 counts as 16. The coefficients are scaled by 1024, and the shift
                // by 10 removes that scale: luma 235 with neutral chroma gives 219*1192 = 261048,
                // and 261048 >> 10 = 254 for all three channels.
                int y1192 = 1192 * (y < 0 ? 0 : y);
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                // Alpha is always opaque, and the channels are packed as ARGB.
                out[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        // The fixed-point sums can fall below 0 or above 255 when chroma is strong, so each
        // channel is clamped to that range.
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
