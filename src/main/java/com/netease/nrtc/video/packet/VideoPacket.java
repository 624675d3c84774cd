/*
 * Parses a received video packet into a caller-supplied VideoFrame2, with one decoder method for
 * each of three packet layouts. Each unpack method rewraps the decoder's single BitReader on the
 * packet and reads the header fields in a fixed order. It then copies dataLen payload bytes into
 * frame.data and returns the reader position after the payload. Any exception raised while reading
 * is logged, and the method returns -1.
 */
package com.netease.nrtc.video.packet;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.io.BitReader;
import com.netease.nrtc.video.VideoFrame2;

public final class VideoPacket {

    /**
     * Holds a byte array together with its own reader; the array starts at a single byte.
     */
    public static final class PacketData {
        public byte[] bytes = new byte[1];
        public BitReader reader = new BitReader();
    }

    /**
     * The one reader is rewrapped at the start of every call, so calls on the same decoder must
     * not overlap.
     */
    public static final class FrameDecoder {
        private BitReader reader = new BitReader();

        public final int unpackVer2(byte[] packet, int length, VideoFrame2 frame) {
            try {
                this.reader.wrap(packet);
                // the header length is also the offset of the payload
                int headerLength = this.reader.readInt();
                // Payload size is whatever follows the header: a 1024-byte packet with a 24-byte
                // header gives dataLen 1000.
                frame.dataLen = length - headerLength;
                frame.timestamp = this.reader.readLong();
                frame.width = this.reader.readShort();
                frame.height = this.reader.readShort();
                frame.frameType = this.reader.readByte();
                frame.codecType = this.reader.readByte();
                frame.profile = this.reader.readByte();
                // Only the low two bits carry rotation, in quarter turns: 0 gives 0, 1 gives 90, 2
                // gives 180 and 3 gives 270 degrees.
                byte rotationBits = (byte) (this.reader.readByte() & 3);
                int rotation = 0;
                if (rotationBits != 0) {
                    if (rotationBits == 1) {
                        rotation = 90;
                    } else if (rotationBits == 2) {
                        rotation = 180;
                    } else if (rotationBits == 3) {
                        rotation = 270;
                    }
                }
                frame.rotation = rotation;
                frame.frameIndex = this.reader.readInt();
                // The fixed fields above take 24 bytes; seeking to headerLength skips any longer
                // header before the payload copy.
                this.reader.position = headerLength;
                this.reader.readBytes(frame.data, frame.dataLen);
                return this.reader.position;
            } catch (Exception e) {
                Trace.error("VideoPacket_J", "unpackVer2 error, in->" + length + ", error->" + e.getMessage());
                return -1;
            }
        }

        public final int unpackVer0(byte[] packet, int length, VideoFrame2 frame) {
            try {
                this.reader.wrap(packet);
                // Unlike the other layouts, this one stores the payload size itself, so length is
                // used only in the error log.
                frame.dataLen = this.reader.readInt();
                frame.timestamp = this.reader.readLong();
                BitReader bitReader = this.reader;
                // Width and height are stored as 4-byte ints here and cut down to short.
                frame.width = (short) bitReader.readInt();
                frame.height = (short) this.reader.readInt();
                this.reader.readBytes(frame.data, frame.dataLen);
                return this.reader.position;
            } catch (Exception e) {
                Trace.error("VideoPacket_J", "unpackVer0 error, in->" + length + ", error->" + e.getMessage());
                return -1;
            }
        }

        public final int unpackVer1(byte[] packet, int length, VideoFrame2 frame) {
            try {
                this.reader.wrap(packet);
                // Same header layout as version 2, but there is no seek to the header length, so
                // the payload is read right after frameIndex.
                frame.dataLen = length - this.reader.readInt();
                frame.timestamp = this.reader.readLong();
                frame.width = this.reader.readShort();
                frame.height = this.reader.readShort();
                frame.frameType = this.reader.readByte();
                frame.codecType = this.reader.readByte();
                frame.profile = this.reader.readByte();
                // The rotation byte is read only to move past it; version 1 frames keep their
                // existing rotation value.
                this.reader.readByte();
                frame.frameIndex = this.reader.readInt();
                this.reader.readBytes(frame.data, frame.dataLen);
                return this.reader.position;
            } catch (Exception e) {
                Trace.error("VideoPacket_J", "unpackVer1 error, in->" + length + ", error->" + e.getMessage());
                return -1;
            }
        }
    }
}
