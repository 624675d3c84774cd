// Stand-in for vcom.rtc.SurfaceTextureHelper, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.SurfaceTextureHelper) that no registry serves: only the members that com.garreza.mediasdk
// calls. It holds a SurfaceTexture on texture name 0 (no EGL context) and, once asked for, a handler thread
// for capture callbacks.
package vcom.rtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final String threadName;
    private final SurfaceTexture surfaceTexture;
    private HandlerThread thread;
    private Handler handler;

    /** Returns null if the texture cannot be made. The shared EGL context is unused here. */
    public static SurfaceTextureHelper create(String threadName, Object sharedContext) {
        try {
            return new SurfaceTextureHelper(threadName, new SurfaceTexture(0));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private SurfaceTextureHelper(String threadName, SurfaceTexture surfaceTexture) {
        this.threadName = threadName;
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public synchronized void dispose() {
        surfaceTexture.release();
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
