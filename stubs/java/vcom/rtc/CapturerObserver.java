// Stand-in for vcom.rtc.CapturerObserver, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.CapturerObserver) that no registry serves: only the members that com.garreza.mediasdk calls.
package vcom.rtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
