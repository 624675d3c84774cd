// Stand-in for vcom.rtc.VideoCapturer, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.VideoCapturer) that no registry serves: only the members that com.garreza.mediasdk calls.
package vcom.rtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();
}
