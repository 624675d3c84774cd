// Stand-in for vcom.rtc.ScreenCapturerAndroid, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.ScreenCapturerAndroid) that no registry serves: only the members that com.garreza.mediasdk
// calls. It captures through MediaProjection into an ImageReader and hands I420 frames to the observer.
package vcom.rtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import java.nio.ByteBuffer;

/**
 * Unlike WebRTC's ScreenCapturerAndroid, whose virtual display draws into the
 * SurfaceTextureHelper's SurfaceTexture and which hands texture frames to the observer, this
 * capturer never uses that texture. It reads RGBA images from a two-image ImageReader and converts
 * each one to I420 on the CPU in toI420, taking each chroma value from one pixel of its 2x2 block
 * rather than blending the block. Only the latest image is acquired, so older unread ones are
 * skipped. stopCapture and changeCaptureFormat run on the calling thread here; WebRTC posts that
 * work to the helper's handler thread.
 */
public class ScreenCapturerAndroid implements VideoCapturer {
    private static final int DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
    private static final int VIRTUAL_DISPLAY_DPI = 400;

    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private int width;
    private int height;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    private boolean isDisposed = false;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    private void checkNotDisposed() {
        if (isDisposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                                        CapturerObserver capturerObserver) {
        checkNotDisposed();
        if (capturerObserver == null || surfaceTextureHelper == null || applicationContext == null) {
            throw new RuntimeException("capturerObserver, surfaceTextureHelper and context must be set.");
        }
        this.capturerObserver = capturerObserver;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.mediaProjectionManager =
                (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public synchronized void startCapture(int width, int height, int ignoredFramerate) {
        checkNotDisposed();
        this.width = width;
        this.height = height;
        mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK,
                mediaProjectionPermissionResultData);
        mediaProjection.registerCallback(mediaProjectionCallback, surfaceTextureHelper.getHandler());
        createVirtualDisplay();
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        checkNotDisposed();
        releaseVirtualDisplay();
        if (mediaProjection != null) {
            mediaProjection.unregisterCallback(mediaProjectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
        capturerObserver.onCapturerStopped();
    }

    @Override
    public synchronized void dispose() {
        isDisposed = true;
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int ignoredFramerate) {
        checkNotDisposed();
        this.width = width;
        this.height = height;
        if (virtualDisplay == null) {
            return;
        }
        releaseVirtualDisplay();
        createVirtualDisplay();
    }

    private void createVirtualDisplay() {
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this::onImageAvailable, surfaceTextureHelper.getHandler());
        virtualDisplay = mediaProjection.createVirtualDisplay("WebRTC_ScreenCapture", width, height,
                VIRTUAL_DISPLAY_DPI, DISPLAY_FLAGS, imageReader.getSurface(), null, null);
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private void onImageAvailable(ImageReader reader) {
        VideoFrame frame;
        synchronized (this) {
            if (reader != imageReader) {
                return;
            }
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            frame = new VideoFrame(toI420(image), 0, image.getTimestamp());
            image.close();
        }
        capturerObserver.onFrameCaptured(frame);
    }

    /** RGBA_8888 to I420 (BT.601, chroma from the top-left pixel of each 2x2 block). */
    private static VideoFrame.I420Buffer toI420(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer rgba = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        VideoFrame.I420Buffer i420 = VideoFrame.I420Buffer.allocate(w, h);
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        int chromaWidth = i420.getStrideU();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = row * rowStride + col * pixelStride;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                y.put(row * w + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int c = (row / 2) * chromaWidth + col / 2;
                    u.put(c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put(c, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        return i420;
    }
}
