// Stand-in for vcom.rtc.VideoFrame, a capture helper of the bundled VCom media SDK (shaped like
// WebRTC's org.webrtc.VideoFrame) that no registry serves: only the members that com.garreza.mediasdk calls,
// with I420 frames held in Java buffers.
package vcom.rtc;

import java.nio.ByteBuffer;

/**
 * Unlike WebRTC's VideoFrame, these buffers keep no reference count. Both release methods do
 * nothing, and there is no retain. The constructor also accepts a null buffer, which WebRTC
 * rejects with an IllegalArgumentException; here a null buffer only fails later, in
 * getRotatedWidth, getRotatedHeight or release.
 */
public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void release();
    }

    /** An I420 frame in three planes. */
    public static class I420Buffer implements Buffer {
        private final int width;
        private final int height;
        private final ByteBuffer dataY;
        private final ByteBuffer dataU;
        private final ByteBuffer dataV;
        private final int strideY;
        private final int strideU;
        private final int strideV;

        public I420Buffer(int width, int height, ByteBuffer dataY, int strideY, ByteBuffer dataU, int strideU,
                          ByteBuffer dataV, int strideV) {
            this.width = width;
            this.height = height;
            this.dataY = dataY;
            this.dataU = dataU;
            this.dataV = dataV;
            this.strideY = strideY;
            this.strideU = strideU;
            this.strideV = strideV;
        }

        public static I420Buffer allocate(int width, int height) {
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            return new I420Buffer(width, height, ByteBuffer.allocateDirect(width * height), width,
                    ByteBuffer.allocateDirect(chromaWidth * chromaHeight), chromaWidth,
                    ByteBuffer.allocateDirect(chromaWidth * chromaHeight), chromaWidth);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public I420Buffer toI420() {
            return this;
        }

        @Override
        public void release() {
        }

        public ByteBuffer getDataY() {
            return dataY.slice();
        }

        public ByteBuffer getDataU() {
            return dataU.slice();
        }

        public ByteBuffer getDataV() {
            return dataV.slice();
        }

        public int getStrideY() {
            return strideY;
        }

        public int getStrideU() {
            return strideU;
        }

        public int getStrideV() {
            return strideV;
        }
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90");
        }
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public void release() {
        buffer.release();
    }
}
