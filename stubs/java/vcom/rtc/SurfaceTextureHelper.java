// Stand-in for vcom.rtc.SurfaceTextureHelper, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.SurfaceTextureHelper) that no registry serves: only the members that com.garreza.mediasdk
// calls. It holds a SurfaceTexture on texture name 0 (no EGL context) and a handler thread for capture callbacks.
package vcom.rtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    private final SurfaceTexture surfaceTexture;

    /** Returns null if the texture cannot be made. The shared EGL context is unused here. */
    public static SurfaceTextureHelper create(String threadName, Object sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        try {
            return new SurfaceTextureHelper(thread, new SurfaceTexture(0));
        } catch (RuntimeException e) {
            thread.quit();
            return null;
        }
    }

    private SurfaceTextureHelper(HandlerThread thread, SurfaceTexture surfaceTexture) {
        this.thread = thread;
        this.handler = new Handler(thread.getLooper());
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        surfaceTexture.release();
        thread.quitSafely();
    }
}
