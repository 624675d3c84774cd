// Stand-in for vcom.rtc.YuvHelper, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.YuvHelper, which is JNI there) that no registry serves: only the member that
// com.garreza.mediasdk calls, in plain Java.
package vcom.rtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies I420 planes with strides into one tightly packed I420 buffer (Y, then U, then V). */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV,
                                int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int size = width * height + 2 * chromaWidth * chromaHeight;
        if (dst.capacity() < size) {
            throw new IllegalArgumentException("Expected destination buffer capacity to be at least " + size);
        }
        dst.position(0);
        copyPlane(srcY, srcStrideY, dst, width, height);
        copyPlane(srcU, srcStrideU, dst, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, dst, chromaWidth, chromaHeight);
    }

    private static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int width, int height) {
        byte[] row = new byte[width];
        for (int y = 0; y < height; y++) {
            src.position(y * srcStride);
            src.get(row, 0, width);
            dst.put(row);
        }
    }
}
