/*
 * Keeps a fixed table of on-screen video renderers, each tied to one user code and channel index
 * pair, and draws raw frames into the matching surface. bindRenderer drops any entry for the same
 * pair and reclaims entries with an empty user code. It then fills the first free slot with a new
 * VideoRenderer, which registers itself as a callback on the holder. drawFrame finds the renderer,
 * sizes its RGB_565 bitmap to the frame, copies the bytes in and paints them scaled to cover the
 * view, with black bars when the crop would exceed the zoom limit. One singleton table is shared
 * by all callers, and only getInstance is synchronized.
 */
package com.garreza.mediasdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Process;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/*********
 * 视频渲染模块帮助类，用于维护VComVideoRenderer
 *
 *********/
public final class RendererHelper 
{
    /**
     * A null slot is free. The array length is fixed when getInstance first runs, while every loop
     * is bounded by maxChannels, so the two must stay equal.
     */
    VideoRenderer []           renderers;
    Logger                     logger      = Logger.getInstance();

    int                        maxChannels = 20; 
    /**
     * Passed to setZoom for each new renderer. The default 0 means drawByteBuffer may crop nothing
     * and fits the whole frame with black bars.
     */
    int                        scaleMode   = 0;
    float                      scale       = 1.0f;

    private static RendererHelper instance = null;

    /**
     * Creates the singleton and its slot table together on first use, so later callers never see a
     * null table.
     */
    public static synchronized RendererHelper getInstance()
    {
        if ( null == instance )
        {
            instance = new RendererHelper();
            instance.renderers = new VideoRenderer[instance.maxChannels];
        }

        return instance;
    }

    /**
     * Detaches the renderer from its holder's callbacks and clears its channel, but leaves it in
     * its slot. An out-of-range or empty index is ignored.
     */
    private void resetSlot(int index, String userCode)
    {
        if (index < 0 || index >= maxChannels || null == renderers[index])
        {
            return;
        }

        // Surface events then stop reaching a renderer that is being discarded.
        if (null != renderers[index].callbackHolder)
        {
            renderers[index].callbackHolder.removeCallback(renderers[index]);
            renderers[index].callbackHolder = null;
        }
        renderers[index].userCode = userCode;
        renderers[index].channelIndex = -1;
    }

    // 将指定用户的渲染器解绑
    private void unbindRenderer(String userCode, int channelIndex)
    {
        String str1;
        int    int1;
        // Frees only the first slot matching both user code and channel, because of the break.
        for (int i = 0; i < maxChannels; i++)
        {
            if (null == renderers[i])
            {
                continue;
            }

            str1 = renderers[i].userCode;
            int1 = renderers[i].channelIndex;
            if (str1.equals(userCode) && channelIndex == int1)
            {
                resetSlot( i, "");

                // Nulling the slot after the reset makes it reusable by bindRenderer.
                renderers[i] = null;

                Logger.info("VComRendererHelper", "UnBindVideoRenderer: usercode:" + userCode + ", channelIndex:" + channelIndex);

                break;
            }
        }
    }

    /**
     * 绑定SurfaceHolder 绑定新的渲染器
     *
     * @param holder
     *            渲染所用的SurfaceHolder
     * @param userCode
     *            绑定的用户identifier
     * @param channelIndex
     *            通道索引
     * @return 成功返回0，没有空闲位置返回-1，否则返回错误码
     */
    public  int bindRenderer(SurfaceHolder holder, String userCode, int channelIndex) 
    {
        // Returns 0 on success, -1 when every slot is taken, 102 when creation fails, and 105 for
        // a null holder, an empty user code or a negative channel. userCode must not be null,
        // since isEmpty is called on it.
        int result = 0;

        if (holder != null && (!userCode.isEmpty()) && channelIndex >= 0)
        {
            // Rebinding the same pair replaces its old renderer, so bindRenderer never leaves two
            // entries for one pair.
            unbindRenderer(userCode, channelIndex);
           
            // 清理无效渲染器
            for (int i = 0; i < maxChannels; i++)
            {
                // A renderer whose user code is empty can match no bound pair in findRenderer, so
                // its slot is reclaimed here.
                if (null != renderers[i] && renderers[i].userCode.isEmpty())
                {
                    renderers[i] = null;
                }
            }

            // 创建新的渲染器
            result = -1;
            for (int i = 0; i < maxChannels; i++)
            {
                if (null == renderers[i])
                {
                    renderers[i] = new VideoRenderer(holder);
                    if (null == renderers[i])
                    {
                        Logger.info("VComRendererHelper", "BindVideoRenderer: Create VideoRenderer fail! ret:102");
                        result = 102;
                        break;
                    }
                    
                    // The new renderer takes the helper's current scaleMode as its crop limit.
                    renderers[i].setZoom(scaleMode);
                    renderers[i].userCode = userCode;
                    renderers[i].channelIndex = channelIndex;
                    result = 0;
                    break;
                }
            }
        }
        else
        {
            Logger.info("VComRendererHelper", "BindVideoRenderer: Params is invalid! usercode:" + userCode + ", channelindex:" + channelIndex + ", ret:105");
            result = 105;
        }

        Logger.info("VComRendererHelper", "BindVideoRenderer: ret:" + result + ", usercode:" + userCode + ", channelIndex:" + channelIndex + ", scaleMode:" + scaleMode);
        
        return result;
    }

    /**
     * Linear search that returns the first renderer matching both keys, or null. drawFrame drops
     * the frame on null.
     */
    final VideoRenderer findRenderer(String userCode, int channelIndex)
    {
        String str1;
        int int1;
        for (int i = 0; i < maxChannels; i++)
        {
            if (null == renderers[i])
                continue;

            str1 = renderers[i].userCode;
            int1 = renderers[i].channelIndex;

            // 找到匹配的渲染器
            if (str1.equals(userCode) && int1 == channelIndex)
            {
                return renderers[i];
            }
        }

        return null;
    }

    /**
     * data must hold at least width*height*2 bytes in RGB_565 layout, since that is what
     * copyPixelsFromBuffer reads into the bitmap. orientation is in degrees.
     */
    public void drawFrame(String userCode, int channelIndex, byte[] data, int width, int height, int orientation) {
        VideoRenderer renderer = findRenderer(userCode, channelIndex);
        if (renderer == null) {
            return;
        }

        if (renderer.prepareBitmap(width, height) == null) {
            return;
        }

        renderer.drawByteBuffer(data,  orientation);
    }

    /**
     * Detaches every renderer from its holder and frees all slots.
     */
    public void unbindAll() 
    {
        for (int i = 0; i < maxChannels; i++)
        {
            if (null != renderers[i])
            {
                resetSlot( i, "");
            }

            renderers[i] = null;
        }

        Logger.info("VComRendererHelper", "AllUnBindVideoRenderer");
    }

    /*********
     * VideoRenderer视频渲染类
     *
     *********/
    final class VideoRenderer implements SurfaceHolder.Callback
    {
        /**
         * Reused across frames for as long as the frame size stays the same.
         */
        private Bitmap bitmap = null;

        /**
         * Set to null by surfaceDestroyed, which skips drawing until surfaceChanged supplies a
         * holder again.
         */
        private SurfaceHolder surfaceHolder = null;
        /**
         * The holder this renderer registered on; resetSlot uses it to remove the callback.
         */
        private SurfaceHolder callbackHolder = null;
        /**
         * right and bottom hold the current bitmap width and height, which prepareBitmap compares
         * against each new frame.
         */
        private Rect bitmapBounds = new Rect();
        private Rect viewRect = new Rect();

        private float              scaleY      = 1.0f;
        private float              scaleX      = 1.0f;
        boolean                    zoomEnabled = true;
        /**
         * Largest fraction of the bitmap's overflowing dimension that may be cropped to fill the
         * view. It is clamped to at most 1.
         */
        private float              zoom        = 1.0f;
        String                     userCode    = "";
        int                        channelIndex= -1;
        Logger                     logger      = Logger.getInstance();

        /**
         * Limits per-frame logging to one line. Size changes and surface events reset it, so the
         * next draw logs again.
         */
        private boolean            logOnce     = true;

        /**
         * With a null holder the renderer has no surface, and drawByteBuffer returns at once.
         */
        public VideoRenderer(SurfaceHolder holder) {
            if (holder == null) {
                return;
            }

            userCode = "";
            surfaceHolder = holder;
            surfaceHolder.addCallback(this);
            callbackHolder = holder;

        }

        /**
         * left and top are never changed here, so right and bottom become scaleX*width and
         * scaleY*height.
         */
        private void adjustBounds(int width, int height) {
            viewRect.right = (int) (viewRect.left + scaleX * width);
            viewRect.bottom = (int) (viewRect.top + scaleY * height);
        }

        // 按宽高准备bitmap，尺寸变化时重新创建
        public Bitmap prepareBitmap(int width, int height) {
            // Raises the calling thread to display priority the first time a bitmap is needed.
            // Failures are ignored.
            if(bitmap == null) {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                } catch (Exception e) {

                }
            }

            if (bitmap != null) {
                // A frame of a new size discards the bitmap, and a new one is created at that
                // size.
                if (bitmapBounds.bottom != height || bitmapBounds.right != width) {
                    Logger.info("VComVideoRenderer", "CreateBitmap: usercode:" + userCode + ", channelIndex:" + channelIndex + ", width:" + width + ", height:" + height);

                    logOnce = true;
                    bitmap = null;
                }
            }
            
            // 上一个bitmap已经释放，则按新宽高创建一个新的bitmap
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmapBounds.left = 0;
                bitmapBounds.top = 0;
                bitmapBounds.bottom = height;
                bitmapBounds.right = width;
            }

            if (bitmap == null) {
                if (logOnce) {
                    Logger.warn("VComVideoRenderer", "CreateBitmap: bitmap is invalid! usercode:" + userCode + ", channelIndex:" + channelIndex);

                    logOnce = false;
                }
            }

            return bitmap;
        }

        // 设置最大裁剪比例，不超过1
        public  void setZoom(float zoom) {
            // setZoom(1.5) stores 1. Calls are ignored while zoom is disabled.
            if(zoomEnabled) {
                this.zoom = (zoom > 1) ? 1 : zoom;
            }
        }

        /**
         * Disabling sets zoom to 1, which allows cropping the whole overflow, so the frame always
         * fills the view.
         */
        public void setZoomEnabled(boolean enabled) {
            this.zoomEnabled = enabled;
            if(!enabled) {
                zoom = 1.0f;
            }
        }

        // 显示bitmap
        public void drawByteBuffer(byte[] data, int orientation) {
            if (bitmap == null || surfaceHolder == null) {
                if (logOnce) {
                    Logger.warn("VComVideoRenderer", "DrawByteBuffer: bitmap or surfaceHolder is invalid! usercode:" + userCode + ", channelIndex:" + channelIndex);
                    logOnce = false;
                }

                return;
            }

            if (logOnce) {
                Logger.info("VComVideoRenderer", "DrawByteBuffer: usercode:" + userCode + ", channelIndex:" + channelIndex);

                logOnce = false;
            }

            // The wrapped buffer is read from position 0, and the bitmap is updated even when no
            // canvas can be locked.
            ByteBuffer byteBuf = ByteBuffer.wrap(data);
            byteBuf.rewind();

            // 更新bitmap数据
            bitmap.copyPixelsFromBuffer(byteBuf);
            // lockCanvas can return null when the surface is not ready, and then only the bitmap
            // is updated.
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null)
            {
                // 缩放
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                int vWidth, vHeight, bWidth, bHeight;
                float sx, sy, tx, ty;
                // 初始化矩阵
                Matrix matrix = new Matrix();
                vWidth = canvas.getWidth();
                vHeight = canvas.getHeight();
                bWidth = bitmap.getWidth();
                bHeight = bitmap.getHeight();

                if (orientation != 0) {
                    // Rotates about the bitmap centre. For 90 or 270 the translation moves the
                    // result back to the origin: a 640x480 bitmap turned 90 degrees spans x
                    // 80..560 and y -80..560, and tx=-80, ty=80 shift it to 0..480 and 0..640. The
                    // later math then uses the swapped size.
                    matrix.postRotate(orientation, bitmap.getWidth()/2.0f, bitmap.getHeight()/2.0f);
                    if(orientation == 90 || orientation == 270) {
                        tx = (bHeight - bWidth) * 0.5f;
                        ty = (bWidth - bHeight) * 0.5f;

                        matrix.postTranslate(tx, ty);
                        bWidth = bitmap.getHeight();
                        bHeight = bitmap.getWidth();
                    }
                }

                tx = 0;
                ty = 0;
                // Compares aspect ratios by cross-multiplying. True means the view is relatively
                // taller than the frame, so the frame's width overflows and is cropped.
                if (vHeight * bWidth > vWidth * bHeight) {
                    // 垂直方向填满，裁剪宽度；裁剪超过zoom比例时上下留黑边
                    float crop = bWidth - bHeight * (float) vWidth / vHeight;

                    if(crop > bWidth * zoom) {
                        crop = bWidth * zoom;
                        ty = (vHeight - bHeight * (float) vWidth / (bWidth - crop)) / 2.0f;
                    }

                    float cropped = bWidth - crop;

                    sx = sy = vWidth / cropped;
                    tx = -crop * vWidth / (2 * cropped);
                }
                else {
                    // 水平方向填满，裁剪高度；裁剪超过zoom比例时左右留黑边
                    float crop = bHeight - bWidth * (float) vHeight / vWidth;

                    if(crop > bHeight * zoom) {
                        crop = bHeight * zoom;
                        tx = (vWidth - bWidth * (float) vHeight / (bHeight - crop)) / 2.0f;
                    }

                    float cropped = bHeight - crop;

                    sx = sy = vHeight / cropped;
                    ty = -crop * vHeight / (2 * cropped);
                }

                // Post operations run after the rotation, so the frame is rotated, then scaled,
                // then centred.
                matrix.postScale(sx, sy);
                matrix.postTranslate(tx, ty);

                // Clears the previous frame and paints the letterbox bars.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(bitmap, matrix, paint);

                // Every successful lockCanvas must be paired with this call, or the surface stays
                // locked.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            else
            {
                Logger.warn("VComVideoRenderer", "DrawByteBuffer: Invalid canvas, usercode:" + userCode + ", channelIndex:" + channelIndex);

            }
        }

        /**
         * surface改变的回调函数
         *
         * @param holder
         *            用于处理surfaceView具体事务
         * @param format
         *            surface的像素格式
         * @param width
         *            surface的新宽度
         * @param height
         *            surface的新高度
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Taking the holder here restores drawing after surfaceDestroyed.
            this.surfaceHolder = holder;
            adjustBounds(width, height);

            Logger.info("VComVideoRenderer", "surfaceChanged: usercode:" + userCode + ", channelindex:" + channelIndex + ", width:" + width + ", height:" + height);
            logOnce = true;
        }

        /**
         * surface创建的回调函数
         *
         * @param holder
         *            用于处理surfaceView具体事务
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info("VComVideoRenderer", "surfaceCreated: usercode:" + userCode + ", channelindex:" + channelIndex);

            // Locks once on creation to read the surface frame size for adjustBounds, then posts
            // the canvas back.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                Rect dirty = holder.getSurfaceFrame();
                if (dirty != null) {
                    adjustBounds(dirty.right - dirty.left, dirty.bottom - dirty.top);
                }
                holder.unlockCanvasAndPost(canvas);
            }

            logOnce = true;
        }

        /**
         * surface销毁的回调函数
         *
         * @param holder
         *            用于处理surfaceView具体事务
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.info("VComVideoRenderer", "surfaceDestroyed: usercode:" + userCode + ", channelindex:" + channelIndex);
            // The callback stays registered, so a later surfaceChanged can resume drawing.
            this.surfaceHolder = null;
        }
    }
}
