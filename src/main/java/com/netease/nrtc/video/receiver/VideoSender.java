/*
 * Takes raw camera or external frames, checks them, copies each into one of two reusable buffers,
 * and hands it to a single worker thread. On that thread each frame is thinned to the target frame
 * rate, cropped and rotated by the native video object, optionally passed through the listener's
 * filter, and then encoded and rendered locally. When the size, scale or frame rate changes, the
 * encoder is registered again first. The native encoder returns output through onEncoded, also on
 * the worker, where it is framed with a header for the current protocol version and passed to the
 * transport. Setters on other threads only write fields under small locks and raise dirty flags
 * that the worker consumes on the next frame. dispose stops the worker, after which posts fail.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.Checks;
import com.netease.nrtc.base.Resolution;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.base.thread.ThreadGuard;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.impl.VideoTransport;
import com.netease.nrtc.sdk.common.IVideoCapturer;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.stats.FeatureStats;
import com.netease.nrtc.utility.CpuUtil;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.utility.qos.QosController;
import com.netease.nrtc.utility.qos.VideoProfile;
import com.netease.nrtc.video.FrameEncodedCallback;
import com.netease.nrtc.video.FrameRateController;
import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoReceiverFactory;
import com.netease.nrtc.video.capture.CapturerObserver;
import com.netease.nrtc.video.capture.VideoCapturer;
import com.netease.nrtc.video.codec.CodecOptions;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.engine.VideoFormat;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.packet.writer.VideoPacketWriter;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.VideoRenderView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Is the native encoder's callback sink through onEncoded and the encoder status methods, and the
 * local renderer's event sink. Instances come only from create, whose constructor blocks until the
 * native side exists on the worker thread.
 */
public final class VideoSender extends BaseVideoSender
        implements FrameEncodedCallback, VideoReceiverFactory.ReceiverCallbacks, RendererEvents {
    private static final String TAG = "VideoSender";

    /**
     * Counts onEncoded calls while latency tracing is active, so that only every 25th encoded
     * frame is traced.
     */
    private int encodeCounter = 0;
    /**
     * Limits latency traces to 10 until resetCodecIfNeeded or setVideoProfile sets it back to
     * zero.
     */
    private AtomicInteger trackedFrames = new AtomicInteger(0);
    /**
     * The last frame geometry seen by sendCapturedFrame, guarded by fpsLock; any change in it
     * forces the crop size to be computed again.
     */
    private int frameRotation;
    private int frameWidth;
    private int frameHeight;
    /**
     * Frame rate reported with the last processed capture frame; getTargetFrameRate never returns
     * more than this, and it is 0 until the first frame is processed.
     */
    private int maxFrameRate;
    /**
     * Stays true unless setCapturer is given a VideoCapturer; external capturers skip all camera
     * handling in startCapture and setVideoProfile.
     */
    private boolean externalCapturer = true;
    private IVideoCapturer capturer;
    private final Object capturerLock = new Object();

    /**
     * Read once per frame on the worker, so a change takes effect on the next captured frame.
     */
    private AtomicBoolean frameFilterEnabled = new AtomicBoolean(false);
    /**
     * setFrameFilterFormat only lets 1 or 13 in here; it decides the layout of the buffer the
     * native side fills for the filter.
     */
    private AtomicInteger frameFilterFormat = new AtomicInteger(13);

    /**
     * Lets onEncoded log up to 10 more latency samples.
     */
    private void resetTrackedFrames() {
        trackedFrames.set(0);
    }

    /**
     * 在工作线程执行任务并等待其完成
     *
     * @param action callback action
     */
    private void runOnWorkerThreadBlocking(final Runnable action) {
        // Blocks the caller until the action has run on the worker. If the post fails (worker
        // already disposed), the latch is released at once, so the caller returns without the
        // action having run.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Posting under workerLock means dispose, which clears workerHandler under the same lock,
        // cannot slip in between the null check and the post.
        synchronized (workerLock) {
            boolean success = postToWorker(new Runnable() {
                @Override
                public void run() {
                    action.run();
                    countDownLatch.countDown();
                }
            });

            if (!success) {
                Trace.error(TAG, "runOnWorkerThreadBlocking failed!");
                countDownLatch.countDown();
            }
        }

        // The wait happens after the lock is released, so other threads can still post while this
        // caller is blocked.
        HandlerUtil.await(countDownLatch);
    }

    /**
     * Same blocking pattern as runOnWorkerThreadBlocking, but it returns the action's result. An
     * exception from the action yields false, and so does a failed post, because the holder keeps
     * its default value.
     */
    private boolean callOnWorkerThreadBlocking(final Callable<Boolean> action) {
        // A mutable holder lets the anonymous Runnable hand a result back through a final local.
        final class BooleanHolder {
            public boolean value;
        }
        final BooleanHolder holder = new BooleanHolder();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        synchronized (workerLock) {
            boolean success = postToWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = action.call();
                    } catch (Exception e) {
                        holder.value = false;
                    }
                    countDownLatch.countDown();
                }
            });

            if (!success) {
                Trace.error(TAG, "runOnWorkerThreadBlocking failed!");
                countDownLatch.countDown();
            }
        }

        HandlerUtil.await(countDownLatch);
        return holder.value;
    }

    /**
     * Returns false once dispose has cleared the handler, or when Handler.post rejects the task.
     */
    private boolean postToWorker(final Runnable action) {
        synchronized (workerLock) {
            return workerHandler != null && workerHandler.post(action);
        }
    }

    @Override
    public boolean attachUser(final long userId) {
        return callOnWorkerThreadBlocking(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VideoSender.this.nativeVideo.attachUser(userId);
            }
        });
    }

    @Override
    public void resetCodecIfNeeded() {
        synchronized (codecLock) {
            int newCodec = CodecSelector
                    .selectCodec(context, encodeWidth, encodeHeight, EngineConfig.x264Enabled);
            if (codecType != newCodec) {
                codecDirty = true;
                Trace.info(TAG, "reset video codec");
            }
        }

        // Also restarts the latency traces in onEncoded, so the first frames after a possible
        // codec change are logged.
        resetTrackedFrames();
    }

    /**
     * 在工作线程刷新本地渲染
     *
     * @return 渲染已开启且任务已投递
     */
    @Override
    public boolean refreshRender() {
        return isRenderingEnabled() && postToWorker(new Runnable() {
            @Override
            public void run() {
                VideoSender.this.nativeVideo.refreshRender();
            }
        });
    }

    /**
     * 请求关键帧
     */
    @Override
    public void requestKeyFrame() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                VideoNative nativeVideo1 = VideoSender.this.nativeVideo;
                nativeVideo1.requestKeyFrame(nativeVideo1.nativeHandle);
            }
        });
    }

    @Override
    public void setProtocolVersion(int version) {
        synchronized (codecLock) {
            Trace.info(TAG, "set protocol ver -> " + version);
            protocolVersion = version;
        }
    }

    @Override
    public void disableCodecFrameSkip() {
        synchronized (codecLock) {
            Trace.info(TAG, "set codec frame skip -> false");
            frameSkip = false;
        }
    }

    @Override
    public void setFormat(int format) {
        synchronized (codecLock) {
            if (pixelFormat != format) {
                pixelFormat = format;
                codecDirty = true;
            }

            Trace.info(TAG, "set format -> " + format);
        }
    }

    /**
     * 设置是否启动渲染
     */
    @Override
    public void enableRendering(boolean enabled) {
        synchronized (renderLock) {
            Trace.info(TAG, " enable rending -> " + enabled);
            rendering = enabled;
        }
    }

    /**
     * 判断是否在发送
     */
    @Override
    public boolean isSending() {
        synchronized (sendingLock) {
            return sending;
        }
    }

    /**
     * 判断是否开启渲染
     *
     * @return 是否开启
     */
    private boolean isRenderingEnabled() {
        synchronized (renderLock) {
            return rendering;
        }
    }

    /**
     * 设置是否启动发送
     */
    @Override
    public void enableSending(boolean enabled) {
        synchronized (sendingLock) {
            Trace.info(TAG, " enable sending -> " + enabled);
            sending = enabled;
        }
    }

    /**
     * 设置固定裁剪比例
     *
     * @param mode 裁剪模式
     */
    @Override
    public void setFixedCropRatio(int mode) {
        synchronized (codecLock) {
            if (cropMode == mode) {
                return;
            }

            cropMode = mode;
            cropDirty = true;
            Trace.info(TAG, "set fixed crop ratio : " + cropMode);
        }
    }

    @Override
    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
    }

    @Override
    public void setMirrorEnabled(boolean enabled) {
        mirrorEnabled = enabled;
    }

    @Override
    public boolean isCropEnabled() {
        return cropEnabled;
    }

    @Override
    public boolean isMirrorEnabled() {
        return mirrorEnabled;
    }

    /**
     * 更新编码帧率
     */
    private void updateFrameRate() {
        // Worker-only, as the guard enforces. It pushes min(capture rate, controller target) to
        // the native encoder without a new registration.
        threadGuard.check();
        int frameRate = getTargetFrameRate();
        synchronized (codecLock) {
            VideoNative nativeVideo1 = VideoSender.this.nativeVideo;
            nativeVideo1.setFrameRate(nativeVideo1.nativeHandle, frameRate);
        }
    }

    /**
     * 判断当前是否是硬编解码器
     */
    @Override
    public boolean isHardwareCodec() {
        synchronized (codecLock) {
            return CodecSelector.isHardwareCodec(codecType);
        }
    }

    /**
     * 检测是否使用x264编码
     *
     * @return 是否使用x264编码
     */
    private boolean isX264Codec() {
        // Type 5 is the value that registerCodec's name switch labels x264; registerCodecSafe uses
        // this test to decide whether to turn x264 off.
        synchronized (codecLock) {
            return codecType == 5;
        }
    }

    /**
     * @return 采集帧率与目标帧率中的较小值
     */
    private int getTargetFrameRate() {
        // For example, a capture rate of 30 and a controller target of 15 give 15. Before the
        // first frame is processed maxFrameRate is 0, so the result is 0.
        int frameRate = rateController.targetFps.get();
        synchronized (fpsLock) {
            return Math.min(maxFrameRate, frameRate);
        }
    }

    /**
     * 安全注册编码器
     *
     * @param changeParams 是否修改参数
     */
    private void registerCodecSafe(boolean changeParams) {
        // Makes up to three registration attempts. The first uses the current settings. If it
        // fails with a hardware codec, the selector's software-encoder flags are reset and
        // registration is tried once more. If it still fails and the codec chosen last is x264,
        // x264 is switched off in EngineConfig for every later selection, and a final attempt is
        // made.
        Trace.info(TAG, "register codec safe");

        int ret = registerCodec(changeParams);
        if (ret != RET_OK) {
            if (isHardwareCodec()) {
                // try sw codec again
                Trace.error(TAG, "register codec failed, fallback to sw!");
                CodecSelector.setSoftwareEncoder(false);
                CodecSelector.forceSoftwareEncoder.set(false);
                ret = registerCodec(changeParams);
                if (ret != RET_OK) {
                    Trace.error(TAG, "register codec failed again!");
                }
            }

            // isX264Codec reads the codecType set by the most recent registerCodec attempt, so
            // this test reflects the retry, not the first attempt.
            if (ret != RET_OK && isX264Codec()) {
                // 最后一次, 关闭 x264 再试
                EngineConfig.x264Enabled = false;

                if (registerCodec(changeParams) != RET_OK) {
                    Trace.error(TAG, "register codec failed again!");
                }
            }
        }
    }

    /**
     * 注册编码器
     *
     * @param changeParams 是否修改参数
     */
    private int registerCodec(boolean changeParams) {
        // Worker-only. It works out the encode size and frame rate, chooses the codec and
        // registers it natively. It clears the bitrate, frame rate and scale dirty flags whatever
        // the native result is, and returns that result.
        threadGuard.check();
        Trace.info(TAG, "register codec, from qos: " + changeParams);

        // Read before taking codecLock; getTargetFrameRate takes fpsLock itself.
        int frameRate = getTargetFrameRate();
        int result;
        synchronized (codecLock) {
            int width = encodeWidth;
            int height = encodeHeight;

            // QoS path: the scale set by updateEncoderProfile is applied and each side is made
            // even. For example, 640x360 at scale 0.75 gives 480x270.
            if (changeParams) {
                width = toEvenSize(width * scale);
                height = toEvenSize(height * scale);
            } else {
                scale = 1.0f;
                QosController controller = QosController.getInstance();
                Trace.info("Controller", "update video profile:" + width + "x" + height + "@" + frameRate);
                Trace.info("Controller", "update video frame rate:" + frameRate);
                VideoProfile profile = controller.profile;
                // Fails when the target rate is 0, which happens if the controller target or the
                // last capture rate is 0.
                Checks.checkArgument(frameRate > 0);
                profile.frameRate = frameRate;
                Trace.info("Controller", "update video resolution:" + width + "x" + height);
                Resolution current = controller.profile.getResolution();
                profile = controller.profile;
                // A zero width or height would be rejected here before any codec is selected.
                Checks.checkArgument(width * height > 0);
                profile.width = width;
                profile.height = height;
                if (current.width != width || current.height != height) {
                    controller.notifyChange(false, false, true);
                }
                bitrate = QosController.getInstance().profile.bitrate;
            }

            // Selection uses the size that will actually be encoded, so a scaled-down size can
            // lead to a different codec than the full size would.
            codecType = CodecSelector.selectCodec(context, width, height, EngineConfig.x264Enabled);

            // CPU levels 1 and 2 map to 0, levels 3 and 4 map to 1, and every other value maps to
            // 2; the result is passed as the encoder's level argument.
            int cpuLevel = CpuUtil.getCpuLevel();
            int javaLevel = 0;
            if (cpuLevel == 1 || cpuLevel == 2) {
                javaLevel = 0;
            } else if (cpuLevel == 3 || cpuLevel == 4) {
                javaLevel = 1;
            } else {
                javaLevel = 2;
            }

            String extra = "";
            // Options are built only for codec type 1 with a non-zero protocol version; every
            // other combination registers with an empty option string. Frame skipping is allowed
            // only if still enabled and the resolution level is at least 4.
            if (protocolVersion > 0 && codecType == 1) {
                CodecOptions options = new CodecOptions();
                options.mode = 1;
                options.frameRate = frameRate;
                options.interval = -1;
                options.frameSkip = frameSkip &&
                        CodecSelector.getLevelForResolution(width, height) >= 4;
                extra = options.build();
            }

            String codecName;
            switch (codecType) {
                case 1:
                    codecName = "openh264";
                    break;
                case 2:
                    codecName = "ffmpeg";
                    break;
                case 3:
                    codecName = "i420";
                    break;
                case 4:
                    codecName = "hw_h264";
                    break;
                case 5:
                    codecName = "x264";
                    break;
                default:
                    codecName = "unknown";
                    break;
            }

            Trace.info(TAG, "register codec:" + codecName
                    + "@" + width + "x" + height + "@" + frameRate
                    + "@" + bitrate / 1000 + "kbps" + "@" + javaLevel);

            // bitrate here is either the profile value (full-size path) or the last value from
            // updateEncoderProfile (QoS path).
            result = nativeVideo.registerSendCodec(
                    nativeVideo.nativeHandle, codecType, width, height, frameRate, bitrate, 5 * 1024 * 1024, javaLevel, extra);

            // Clearing these after registration stops sendCapturedFrame from applying the same
            // bitrate, rate or scale again on the next frame.
            bitrateDirty = false;
            frameRateDirty = false;
            scaleDirty = false;
        }

        // The listener is told the codec type even when the native registration failed.
        if (senderListener != null) {
            senderListener.onCodecRegistered(codecType);
        }

        return result;
    }

    // section--------------------------------------------------------------------------------------
    // 编码宽度和高度取偶数
    //----------------------------------------------------------------------------------------------
    private static int toEvenSize(double num) {
        // Rounds down to the nearest even integer: 271.2 becomes 135.6 after halving, 135 after
        // floor, and 270 after doubling.
        return (int) Math.floor(num / EVEN_SIZE) * EVEN_SIZE;
    }

    /**
     * One-byte key-frame index written into packet headers; onEncoded keeps it in 0 to 126.
     */
    private byte frameCounter = 0;
    /**
     * Counts packets handed to the transport; it is logged only in dispose.
     */
    private long sentFrames = 0;
    private static final int RET_OK = 0;
    private static final int EVEN_SIZE = 2;
    // end section---------------------------------------------------------------------------------

    private Context context;
    private VideoTransport transport;
    private FrameRateController rateController;
    private VideoPacketWriter packetWriter;
    private ReceiverObserver senderListener = null;

    private final Object cameraLock = new Object();

    private String cameraName;
    /**
     * Two copy buffers between the capture thread and the worker: the capture side claims a free
     * slot, and the worker frees it when done. While both slots are taken, new frames are dropped
     * with code -10.
     */
    private byte[][] frameBuffers = new byte[2][];
    private boolean[] bufferFree = new boolean[2];
    private final Object bufferLock = new Object();

    /**
     * nativeRenderer wraps the current renderer for the native side; both are replaced and
     * released only under rendererLock.
     */
    private NativeVideoRenderer nativeRenderer = null;
    private IVideoRender renderer = null;
    private final Object rendererLock = new Object();
    /**
     * Remembered so setSharedEglContext can build the renderer again with the same mirror and
     * scaling settings.
     */
    private boolean renderMirror;
    private int renderScalingType;

    // -------codec section---------------------------------------------------------------------->
    private final Object workerLock = new Object();
    /**
     * Set to null by dispose; every post checks for null under workerLock, so posts after dispose
     * return false.
     */
    private Handler workerHandler;
    /**
     * Bound to the worker thread in the constructor; methods that call check() must run only on
     * that thread.
     */
    private ThreadGuard threadGuard;
    private VideoNative nativeVideo;
    private final Object sizeLock = new Object();
    /**
     * Capture format requested through startCapture or setVideoProfile, guarded by sizeLock;
     * getEncodeFormat returns it until an encode size is known.
     */
    private int captureWidth;
    private int captureHeight;
    private int captureFps;
    private final Object fpsLock = new Object();
    /**
     * Crop size computed in sendCapturedFrame; it is recomputed only when the frame geometry or
     * cropMode changes.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * inputWidth and inputHeight come from the last frame accepted by the capture callback;
     * inputFps is the rate measured in reportCaptureStats and stays 0 until the first report.
     */
    private int inputWidth;
    private int inputHeight;
    private int inputFps;
    private int cropMode = 0;
    /**
     * Starts true so the first frame computes a crop size.
     */
    private boolean cropDirty = true;
    private boolean bitrateDirty;
    private boolean frameRateDirty;
    private boolean scaleDirty;
    private int protocolVersion = 2;
    /**
     * Starts true so the first frame sent registers the encoder before encoding.
     */
    private boolean codecDirty = true;
    private int encodeWidth;
    private int encodeHeight;
    private int pixelFormat = 5;
    /**
     * Sized for a square of the larger crop side in the filter format, so the filter may hand back
     * either orientation. Both buffers only ever grow.
     */
    private byte[] frameData;
    private byte[] frameDataMirror;
    /**
     * Scratch arrays for onEncoded that only ever grow, so frames of similar size do not allocate.
     */
    private byte[] encodedData;
    private byte[] packetData;
    private int frameFlags = 0;
    private int codecType = 1;
    private boolean frameSkip = false;
    private int bitrate = 0;
    private float scale = 1.0f;

    private final Object codecLock = new Object();
    private VideoFrame videoFrame = new VideoFrame();
    private boolean firstFrameReported = false;
    private boolean firstFilterReported = false;
    /**
     * The first two frames that reach the sending step are not encoded; each one only lowers this
     * count.
     */
    private int skipCount = 2;
    private VideoFrame2 encodedFrame = new VideoFrame2();
    private boolean sending = false;
    private final Object sendingLock = new Object();
    private boolean rendering = false;
    private final Object renderLock = new Object();
    private long channelId;
    private final Object channelLock = new Object();
    private int deviceOrientation = 0;
    private final Object orientationLock = new Object();
    private int captureOrientation = 0;
    private AtomicBoolean capturing = new AtomicBoolean(false);
    private EglBase.Context eglContext = null;
    private final Object eglLock = new Object();

    // param for force key frame
    private AtomicBoolean keyFrameRequestedA = new AtomicBoolean(false);
    /**
     * Together with keyFrameRequestedA and keyFrameInterval, these are set through
     * setKeyFrameControl and decide whether encodeCaptureFrame is called for a frame.
     */
    private AtomicBoolean keyFrameRequestedB = new AtomicBoolean(false);
    /**
     * Counts frames that reach encoding after the skipCount warm-up; keyFrameInterval is applied
     * to this count.
     */
    private long sendCounter;
    // -1: 每帧都编码; 其他: 每隔 N 帧编码一次
    private int keyFrameInterval = -1;

    // 每 20s*statsPeriod 输出一次采集统计
    private int statsPeriod = 1;
    /**
     * statsPeriod grows by one after every second report, so reports follow after 20 s, 20 s, 40
     * s, 40 s, 60 s and so on; setVideoProfile sets it back to 1.
     */
    private int statsCount = 0;
    private long statsStartTime = 0;
    private long inputFrames = 0;
    private long dropByBuffer = 0;
    private long dropByFps = 0;
    private final Object statsLock = new Object();

    // if camera is mirror, enable this to crop view.
    private volatile boolean cropEnabled = true;
    // if camera is mirror, enable this to swap view.
    private volatile boolean mirrorEnabled = false;

    /**
     * Receives capturer callbacks on the capturer's own thread. Frame callbacks only validate and
     * copy; the heavy work is posted to the worker.
     */
    private CapturerObserver captureObserver = new CapturerObserver() {

        @Override
        public void onCapturerStarted(boolean success) {
            // The capturing flag follows these callbacks, so setCapturer and startCapture see a
            // capture as running only after the capturer reports a successful start.
            capturing.set(success);
            Trace.info(TAG, "onCapturerStarted -> " + success);
            if (senderListener != null) {
                senderListener.onCaptureStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            capturing.set(false);
            Trace.info(TAG, "onCapturerStopped");
            if (senderListener != null) {
                senderListener.onCaptureStopped();
            }
        }

        @Override
        public int onByteBufferFrameCaptured(final byte[] data, final int length, final int width,
                                             final int height, final int rotation, final int frameRate, final int format,
                                             final long timeStamp, final boolean mirror) {
            // The checks run in a fixed order and return a distinct negative code for each: bad
            // buffer (-1), size above the limit or length not matching the buffer size for the
            // format (-2), rotation not a multiple of 90 (-3), frame rate not positive (-4), and
            // format other than 13 or 1 (-5).
            if (data == null || length <= 0 || data.length < length) {
                Trace.error(TAG, "Illegal data length!");
                return -1;
            }

            // 最大 1920x1080
            if (width * height > 2073600
                    || DisplayUtils.getFrameBufferSize(format, width, height) != length) {
                Trace.error(TAG, "Illegal width or height!");
                return -2;
            }

            if (rotation % 90 != 0) {
                Trace.error(TAG, "Illegal rotation value, must be times of 90!");
                return -3;
            }

            if (frameRate <= 0) {
                Trace.error(TAG, "Illegal frameRate, must greater than 0!");
                return -4;
            }

            // Only the same two formats that setFrameFilterFormat accepts are allowed.
            if (format != 13 && format != 1) {
                Trace.error(TAG, "Unknown image format!");
                return -5;
            }

            // Counted before a buffer is claimed, so frames dropped for lack of a buffer still
            // count as input in the statistics.
            synchronized (statsLock) {
                ++inputFrames;
            }

            // Written without a lock on the capture thread; getInputFormat reads them as they are.
            inputWidth = width;
            inputHeight = height;
            final int frameId = acquireFrameBuffer();
            if (frameId == -1) {
                synchronized (statsLock) {
                    ++dropByBuffer;
                }

                return -10;
            }

            byte[] frameBuffer = frameBuffers[frameId];
            if (frameBuffer == null || frameBuffer.length < data.length) {
                frameBuffer = new byte[data.length];
                frameBuffers[frameId] = frameBuffer;
            }

            // Only length bytes are copied, and the worker is given that length, so spare capacity
            // in a reused buffer is ignored.
            System.arraycopy(data, 0, frameBuffer, 0, length);

            // On success the worker owns the slot and frees it at the end of sendCapturedFrame. If
            // the post fails, the slot is freed here so it does not stay taken.
            if (!postToWorker(new Runnable() {
                @Override
                public void run() {
                    sendCapturedFrame(frameId, length, width, height, format, frameRate, rotation % 360, mirror, timeStamp);
                }
            })) {
                releaseFrameBuffer(frameId);
                return -10;
            }

            // Statistics are checked only after accepted frames, so no report is logged while
            // frames stop arriving.
            reportCaptureStats();

            return 0;

        }

    };


    /**
     * Forwards camera lifecycle events to the listener with the channel id and an event code. The
     * name recorded while the camera is being created is what startCapture later uses to tell
     * front from back.
     */
    private VideoCapturer.CameraObserver cameraObserver = new VideoCapturer.CameraObserver() {

        @Override
        public void onCameraError(String s) {
            Trace.info(TAG, "onCamera Error :" + s);

            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 2, s);
            }
        }

        @Override
        public void onCameraDisconnected(String s) {
            Trace.info(TAG, "onCameraFreezed :" + s);

            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 3, s);
            }
        }

        @Override
        public void onCameraCreating(String cameraName) {
            synchronized (cameraLock) {
                VideoSender.this.cameraName = cameraName;
            }

            Trace.info(TAG, "onCameraOpening :" + cameraName);

            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 1, cameraName);
            }
        }

        @Override
        public void onCameraOpened() {
            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 5, "open success");
            }
        }

        @Override
        public void onCameraClosed() {
            Trace.info(TAG, "onCameraClosed");

            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 4, "");
            }
        }
    };

    /**
     * Forwards the outcome of a camera switch to the listener with the channel id and an event
     * code; on success the facing is sent as the string form of the boolean.
     */
    private VideoCapturer.SwitchObserver switchObserver = new VideoCapturer.SwitchObserver() {
        @Override
        public void onCameraSwitchDone(boolean front) {
            Trace.info(TAG, "onCameraSwitchDone :front=" + front);
            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 10, Boolean.toString(front));
            }
        }

        @Override
        public void onCameraSwitchError(String s) {
            Trace.info(TAG, "onCameraSwitchError :" + s);
            if (senderListener != null) {
                senderListener.onCameraEvent(getChannelId(), 11, s);
            }
        }
    };

    //
    // 发送的帧裁剪，填充及切换角度
    //
    private void sendCapturedFrame(int frameId, int frameSize, int width, int height, int format,
                                   int frameRate, int rotation, boolean mirror, long timeStamp) {
        // Worker-only. It runs one captured frame through rate thinning, pending bitrate and rate
        // updates, crop sizing, native crop and rotate, the optional filter, codec registration
        // when needed, encoding and local rendering. Every path, including drops and failures,
        // ends by freeing the buffer slot.
        threadGuard.check();

        // The capture time shifted by the engine clock offset; it is passed to encodeCaptureFrame
        // as the frame time.
        final long timeNs = timeStamp - EngineConfig.clockOffset;
        // 切换buffer
        byte[] cameraFrame = frameBuffers[frameId];

        final FrameRateController rc = rateController;
        long tickTime = SystemClock.elapsedRealtime();
        boolean skipFrame = false;

        // Keeps a 90-entry history of frame arrival times with the newest first. Shifting starts
        // only after the first entry has been filled.
        if (rc.tickTimes[0] != 0L) {
            System.arraycopy(rc.tickTimes, 0, rc.tickTimes, 1, 89);
        }
        rc.tickTimes[0] = tickTime;
        rc.update(tickTime);

        // A rate of 0 means the controller has no estimate yet, so every frame is sent.
        if (rc.inputFps <= 0.0f) {
            //0 means send capture frame
            skipFrame = false;
        } else {

            // Thinning works with the rounded input rate and the target rate. If the target is 0
            // or below, every frame is dropped; if the input does not exceed the target, every
            // frame is sent.
            int controlTime = (int) (rc.inputFps + 0.5f);
            int cameraFps = rc.targetFps.get();

            if (cameraFps <= 0) {
                skipFrame = true;
            } else if (controlTime <= cameraFps) {
                //0 means send capture frame
                skipFrame = false;
            } else {

                // The excess frames per second plus the carried balance. For example, with an
                // input of 30, a target of 20 and a balance of 0, the excess is 10, and because
                // 10*2 < 30 the drop-one-in-N branch is taken.
                int controllerFrames = rc.frameBalance + (controlTime - cameraFps);
                if (controllerFrames < 0) {
                    rc.frameBalance = 0;
                    controllerFrames = 0;
                }

                // Drop-one-in-N branch. With the numbers above, N is 30/10 = 3: once the count
                // reaches 3, every third frame is dropped, which brings 30 down to 20. The balance
                // carries a share of the remainder, (controlTime % controllerFrames) / 3, to the
                // next round as a negative value.
                if (controllerFrames != 0 && controllerFrames * 2 < controlTime) {

                    if (rc.sendCount != 0) {
                        rc.sendCount = 0;
                        skipFrame = true;
                    } else {
                        int maxDropTime = controlTime / controllerFrames;
                        if (rc.dropCount < maxDropTime) {
                            // 0 means send capture frame
                            skipFrame = false;
                            rc.dropCount++;
                        } else {
                            rc.frameBalance = -(controlTime % controllerFrames) / 3;
                            rc.dropCount = 1;
                            skipFrame = true;
                        }
                    }
                } else {
                    // Send-one-in-N branch, used when at least half the frames must go, and also
                    // when the excess is 0. For example, with an input of 30 and a target of 10,
                    // the excess is 20, so N = 2: two frames are dropped and the third is sent. An
                    // excess of 0 gives N = 0, so every frame is sent.
                    rc.dropCount = 0;
                    int maxSendTime = controllerFrames / cameraFps;
                    if (rc.sendCount >= maxSendTime) {
                        skipFrame = false;
                        rc.frameBalance = controllerFrames % cameraFps;
                        rc.sendCount = 0;
                    } else {
                        ++rc.sendCount;
                        skipFrame = true;
                    }
                }
            }
        }

        // Dropped frames are only counted; they still free their buffer slot below.
        if (skipFrame) {
            synchronized (statsLock) {
                dropByFps++;
            }
        } else {
            // Pending bitrate and rate changes from updateEncoderProfile are applied only on
            // frames that are kept, and before this frame is encoded.
            synchronized (codecLock) {
                if (frameRateDirty) {
                    // 更新帧率
                    updateFrameRate();
                    frameRateDirty = false;
                }

                if (bitrateDirty) {
                    // 更新Bitrate
                    updateBitrate(bitrate);
                    bitrateDirty = false;
                }
            }

            // 转向角度
            int dvRotation = getDeviceOrientation();
            int caOrientation = getCaptureOrientation();

            boolean rotationChanged = false;
            boolean frameRateChanged = false;
            // A change in geometry forces the crop size to be recomputed. A change in capture rate
            // later triggers only a native rate update, unless a registration takes place first.
            synchronized (fpsLock) {
                if (frameWidth != width || frameHeight != height || frameRotation != rotation) {
                    frameWidth = width;
                    frameHeight = height;
                    frameRotation = rotation;
                    rotationChanged = true;
                }

                if (maxFrameRate != frameRate) {
                    maxFrameRate = frameRate;
                    frameRateChanged = true;
                }

                // For example, a capture rotation of 270 with a device orientation of 90 gives 540
                // when mirrored and 360 when not, which become 180 and 0 after the modulo below.
                if (mirror) {
                    //mirror是左右镜像，旋转角度信息也要改变，否则会出现旋转90后上下镜像
                    rotation += 360 - dvRotation;
                } else {
                    rotation += dvRotation;
                }
            }

            rotation %= 360;

            // Only mirrored frames set these flags. With the defaults (crop on, mirror swap off),
            // a mirrored frame gives needCrop true, swapLocalView false, swapCapture false and
            // mixCapture true; a frame that is not mirrored leaves all four false.
            boolean needCrop = (mirror && cropEnabled);
            boolean swapLocalView = (mirror && mirrorEnabled);
            boolean swapCapture = needCrop && swapLocalView;
            boolean mixCapture = (needCrop != swapLocalView);
            boolean enableFilter = frameFilterEnabled.get();
            int filterFormat = frameFilterFormat.get();

            // A crop mode change from setFixedCropRatio is treated like a geometry change.
            synchronized (codecLock) {
                if (cropDirty) {
                    rotationChanged = true;
                }
            }

            // The size is worked out on half dimensions so the result stays even. For example,
            // 1280x720 in mode 2 gives halves of 640x360 (landscape, 4:3). The steps are 160 and
            // 120, so the minimum is 120, giving 480x360 and a crop of 960x720.
            if (rotationChanged) {
                cropWidth = frameWidth;
                cropHeight = frameHeight;
                int widthRatio, heightRatio;
                if (cropMode == 0) {
                    widthRatio = heightRatio = 0;
                    cropWidth = frameWidth;
                    cropHeight = frameHeight;
                } else {
                    int srcWidth = cropWidth / 2;
                    int srcHeight = cropHeight / 2;
                    // A square frame counts as portrait, which only matters for the ratios that
                    // differ between orientations.
                    boolean portrait = (srcHeight >= srcWidth);

                    switch (cropMode) {
                        case 1:
                            widthRatio = portrait ? 9 : 16;
                            heightRatio = portrait ? 16 : 9;
                            break;
                        case 2:
                            widthRatio = portrait ? 3 : 4;
                            heightRatio = portrait ? 4 : 3;
                            break;
                        case 3:
                            widthRatio = portrait ? 2 : 3;
                            heightRatio = portrait ? 3 : 2;
                            break;
                        case 4:
                            widthRatio = 1;
                            heightRatio = 1;
                            break;
                        case 5:
                            widthRatio = portrait ? 10 : 16;
                            heightRatio = portrait ? 16 : 10;
                            break;
                        default:
                            widthRatio = heightRatio = 0;
                            break;
                    }

                    // For mode 0 or an unknown mode, the ratios stay 0 and the crop is the full
                    // frame rounded down to even sides.
                    if (widthRatio != 0 && heightRatio != 0) {
                        int widthSteps = srcWidth / widthRatio;
                        int heightSteps = srcHeight / heightRatio;
                        int min = Math.min(heightSteps, widthSteps);
                        srcWidth = widthRatio * min;
                        srcHeight = heightRatio * min;
                    }

                    cropWidth = srcWidth << 1;
                    cropHeight = srcHeight << 1;

                    // fallback
                    if (cropWidth * cropHeight == 0) {
                        cropWidth = frameWidth;
                        cropHeight = frameHeight;
                        widthRatio = heightRatio = 1;
                    }
                }


                Trace.info(TAG, "video crop size ("
                        + frameWidth + "x" + frameHeight + "->"
                        + cropWidth + "x" + cropHeight
                        + "@" + widthRatio + ":" + heightRatio + ")");

                cropDirty = false;
            }

            // Right-angle rotations get an extra 90 when the capture is swapped, and 270
            // otherwise. For example, 90 without a swap gives (90 + 270) % 360 = 0 for the native
            // call.
            int newRotation = 0;
            if (rotation == 90 || rotation == 270) {
                if (swapCapture) {
                    newRotation = 90;
                } else {
                    newRotation = 270;
                }
            }

            // A 960x720 crop reserves a buffer for 960x960 in the filter format, so the filter may
            // return either orientation.
            int opCropWidth = cropWidth;
            int opCropHeight = cropHeight;
            final int opCropSize = Math.max(opCropWidth, opCropHeight);
            final int newFrameSize = DisplayUtils.getFrameBufferSize(filterFormat, opCropSize, opCropSize);
            if (frameData == null || newFrameSize > frameData.length) {
                frameData = new byte[newFrameSize];
                frameDataMirror = new byte[newFrameSize];
            }

            // rotate native to center
            if (nativeVideo.onFrameCaptured(nativeVideo.nativeHandle, cameraFrame, frameSize,
                    format, width, height, (rotation + newRotation) % 360, swapCapture, opCropWidth, opCropHeight,
                    enableFilter ? frameData : null, filterFormat) == 0) {
                // Reached only when onFrameCaptured returned 0; a failed native crop skips the
                // filter, encoding and rendering, but still frees the slot. The first successful
                // frame is reported once per sender.
                if (!firstFrameReported) {
                    if (senderListener != null)
                        senderListener.onFirstFrameAvailable(channelId);

                    firstFrameReported = true;
                    Trace.info(TAG, channelId, "onFirstFrameAvailable.");
                }

                // Undoes the native rotation for the filter unless the capture was swapped. For
                // example, 270 becomes 90, and 0 stays 0.
                int filterRotation = newRotation;

                if (!swapCapture) {
                    filterRotation = (360 - newRotation) % 360;
                }

                boolean singleInput;
                boolean dualInput;

                // With the filter on and a listener present, the listener gets the frame the
                // native side filled and may change its size, rotation, format and dual-input
                // mode. A refusal, or a failure to push the result back, abandons the frame. With
                // the filter on but no listener, nothing is pushed back. With the filter off, the
                // native frame is marked as used unfiltered.
                if (enableFilter) {
                    int localFormat = filterFormat;
                    if (senderListener != null) {
                        videoFrame.data = frameData;
                        videoFrame.dataMirror = frameDataMirror;
                        videoFrame.dualInput = false;
                        videoFrame.width = opCropWidth;
                        videoFrame.height = opCropHeight;
                        videoFrame.dataLen = newFrameSize;
                        videoFrame.rotation = filterRotation;
                        videoFrame.format = localFormat;

                        // Only the first filter call is logged.
                        boolean filterReady = senderListener.onVideoFrameFilter(videoFrame, mixCapture);
                        if (!firstFilterReported) {
                            firstFilterReported = true;
                            Trace.info(TAG, channelId, "report first frame filter"
                                    + "[maybeDualInput: " + mixCapture + ", dualInput:" + videoFrame.dualInput + "]");
                        }

                        if (filterReady) {
                            final int srcDataLen = videoFrame.dataLen;
                            opCropWidth = videoFrame.width;
                            opCropHeight = videoFrame.height;
                            filterRotation = videoFrame.rotation;
                            dualInput = videoFrame.dualInput;
                            // Exactly one of the two input modes is true after a successful filter
                            // call, based on what the listener reported.
                            singleInput = !videoFrame.dualInput;
                            localFormat = videoFrame.format;
                            filterReady = nativeVideo.setFilteredFrame(frameData, singleInput ? null : frameDataMirror,
                                    localFormat, srcDataLen, opCropWidth, opCropHeight, false, filterRotation) == 0;
                        } else {
                            singleInput = mixCapture;
                            dualInput = false;
                        }

                        if (!filterReady) {
                            releaseFrameBuffer(frameId);
                            return;
                        }
                    } else {
                        singleInput = mixCapture;
                        dualInput = false;
                    }
                } else {
                    if (nativeVideo.setFilteredFrame(null, null, 0, 0, 0, 0, true, filterRotation) != 0) {
                        releaseFrameBuffer(frameId);
                        return;
                    }
                    singleInput = mixCapture;
                    dualInput = false;
                }

                // For example, a capture orientation of 90 with a device orientation of 0 gives
                // renderRotation 90 and videoOrientation 270.
                int renderRotation = (caOrientation + dvRotation) % 360;
                int videoOrientation = (360 - renderRotation) % 360;
                newRotation = (filterRotation + renderRotation) % 360;

                // A final quarter turn swaps width and height, so the encoder is set up for the
                // displayed orientation. For example, 960x720 becomes 720x960.
                if (newRotation == 90 || newRotation == 270) {
                    final int temp = opCropHeight;
                    opCropHeight = opCropWidth;
                    opCropWidth = temp;
                }

                final boolean codecChanged;
                final boolean scaleChanged;
                // The encode size is compared on every frame, even when not sending, so a change
                // while paused still causes a registration once sending resumes.
                synchronized (codecLock) {
                    if (encodeWidth != opCropWidth || encodeHeight != opCropHeight) {
                        codecDirty = true;
                        encodeWidth = opCropWidth;
                        encodeHeight = opCropHeight;
                    }

                    codecChanged = codecDirty;

                    if (scaleDirty) {
                        scaleDirty = false;
                        scaleChanged = true;
                    } else {
                        scaleChanged = false;
                    }
                }

                // 编码并发送
                VideoNative nativeVideo1;
                // Only one encoder update runs per frame, in this order: a size or codec change
                // registers at full size and resets the scale; otherwise a scale change registers
                // at the scaled size; otherwise a capture rate change updates only the rate.
                // codecDirty is cleared whether or not registration succeeded.
                if (isSending()) {
                    if (codecChanged) {
                        registerCodecSafe(false);
                        synchronized (codecLock) {
                            codecDirty = false;
                        }
                    } else if (scaleChanged) {
                        registerCodecSafe(true);
                    } else if (frameRateChanged) {
                        updateFrameRate();
                    }

                    int skip = skipCount;
                    if (skip <= 0) {
                        ++sendCounter;

                        // With an interval of -1, a set A flag lets one frame pass without
                        // encoding and clears itself, and a set B flag blocks encoding for as long
                        // as it stays set. With a fixed interval, for example 3, frames 3, 6, 9
                        // and so on are encoded whatever the A and B flags say.
                        if ((keyFrameInterval != -1 && sendCounter % keyFrameInterval == 0) || keyFrameInterval == -1) {
                            if (keyFrameRequestedA.get() && keyFrameInterval == -1) {
                                keyFrameRequestedA.set(false);
                            } else if (!keyFrameRequestedB.get() || keyFrameInterval != -1) {
                                // The single and dual modes apply only to mirrored frames with
                                // mirror swap on and crop off.
                                boolean singleEncode = swapLocalView && mixCapture && singleInput;
                                boolean dualEncode = swapLocalView && mixCapture && dualInput;

                                nativeVideo1 = VideoSender.this.nativeVideo;
                                nativeVideo1.encodeCaptureFrame(nativeVideo1.nativeHandle, dualEncode,
                                        timeNs, renderRotation, videoOrientation, singleEncode);
                            }
                        }

                    } else {
                        skipCount = skip - 1;
                    }
                }

                // Rendering does not depend on sending. For example, a screen rotation of 90 with
                // a device orientation of 0 gives a local rotation of 270. The single and dual
                // render modes apply only to mirrored frames with crop on and mirror swap off.
                if (isRenderingEnabled()) {
                    // local rotation
                    int localRotation = (360 - ((DisplayUtils.getScreenRotation(context) + dvRotation) % 360)) % 360;
                    boolean singleRender = needCrop && mixCapture && singleInput;
                    boolean dualRender = needCrop && mixCapture && dualInput;
                    nativeVideo1 = VideoSender.this.nativeVideo;
                    nativeVideo1.renderCaptureFrame(nativeVideo1.nativeHandle, dualRender,
                            localRotation, singleRender);
                }
            }
        }

        // 释放缓存的frameId
        releaseFrameBuffer(frameId);
    }

    /**
     * Hands out the lowest free slot and marks it taken, or returns -1 when both are in use.
     */
    private int acquireFrameBuffer() {
        synchronized (bufferLock) {
            int frameId = -1;
            for (int i = 0; i < bufferFree.length; i++) {
                if (bufferFree[i]) {
                    bufferFree[i] = false;
                    frameId = i;
                    break;
                }
            }
            return frameId;
        }
    }

    /**
     * An id out of range, such as the -1 that acquireFrameBuffer returns, is ignored.
     */
    private void releaseFrameBuffer(int frameId) {
        synchronized (bufferLock) {
            if (frameId >= 0 && frameId < bufferFree.length) {
                bufferFree[frameId] = true;
            }
        }
    }

    public static VideoSender create(Context context, VideoTransport transport, ReceiverObserver senderListener) {
        return new VideoSender(context, transport, senderListener);
    }

    /**
     * Starts the worker thread at urgent display priority, then blocks until the native object is
     * created and registered on it. The guard is bound to the worker inside that task, so
     * worker-only methods fail their check on any other thread.
     */
    private VideoSender(final Context context, VideoTransport transport, ReceiverObserver senderListener) {
        synchronized (workerLock) {
            this.context = context;
            this.transport = transport;
            this.senderListener = senderListener;

            this.rateController = new FrameRateController();

            this.packetWriter = new VideoPacketWriter();

            HandlerThread thread = new HandlerThread("nrtc_video_tx", Process.THREAD_PRIORITY_URGENT_DISPLAY);
            thread.start();
            workerHandler = new Handler(thread.getLooper());

            threadGuard = new ThreadGuard();

            // Both slots start free, so the first two frames can be copied without waiting.
            Arrays.fill(bufferFree, true);

            nativeVideo = new VideoNative();

            runOnWorkerThreadBlocking(new Runnable() {
                @Override
                public void run() {
                    nativeVideo.create(0L);
                    nativeVideo.registerSender(nativeVideo.nativeHandle, VideoSender.this);
                    nativeVideo.setReceiverFactory(new VideoReceiverFactory(context, 0L, VideoSender.this));
                    threadGuard.thread = Thread.currentThread();
                }
            });
        }
    }

    /**
     * Releases the native object on the worker and waits for it. It then posts the looper quit, so
     * tasks already queued still run first, and clears the handler so later posts fail. Finally it
     * releases both renderers and stops capture.
     */
    @Override
    public void dispose() {
        Trace.info(TAG, "dispose");

        runOnWorkerThreadBlocking(new Runnable() {
            @Override
            public void run() {
                nativeVideo.setRenderer(0L);
                nativeVideo.release();
            }
        });

        synchronized (workerLock) {
            if (workerHandler != null) {
                final Handler handler = workerHandler;
                try {
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.getLooper().quit();
                        }
                    });
                } catch (Exception e) {
                }
            }
            workerHandler = null;
        }

        synchronized (rendererLock) {
            if (nativeRenderer != null) {
                nativeRenderer.release();
                nativeRenderer = null;
            }
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        }

        stopCapture();

        Trace.info(TAG, "statistics -> (send:" + sentFrames + ")");
    }

    @Override
    public void setDeviceOrientation(int degrees) {
        synchronized (orientationLock) {
            deviceOrientation = degrees;
            Trace.info(TAG, "device orientation->" + degrees);
        }
    }

    @Override
    public void setCaptureOrientation(int degrees) {
        synchronized (codecLock) {
            captureOrientation = degrees;
            Trace.info(TAG, "set capture orientation->" + degrees);
        }
    }

    private int getDeviceOrientation() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }

    private int getCaptureOrientation() {
        synchronized (codecLock) {
            return captureOrientation;
        }
    }

    @Override
    public void setChannelId(long userId) {
        Trace.info(TAG, "setChannelId->" + userId);
        synchronized (channelLock) {
            channelId = userId;
        }

        synchronized (rendererLock) {
            if (renderer != null && !renderer.isAttachedToSession()) {
                renderer.attachToSession(userId);
            }
        }
    }

    private long getChannelId() {
        synchronized (channelLock) {
            return channelId;
        }
    }

    @Override
    public VideoFormat getInputFormat() {
        return new VideoFormat(inputWidth, inputHeight, inputFps);
    }

    /**
     * 获取采集的格式：宽、高和帧率
     *
     * @return 采集的宽、高和帧率
     */
    @Override
    public VideoFormat getCaptureFormat() {
        synchronized (sizeLock) {
            return new VideoFormat(captureWidth, captureHeight, captureFps);
        }
    }

    @Override
    public VideoFormat getEncodeFormat() {
        int width = 0;
        int height = 0;
        synchronized (codecLock) {
            if (encodeWidth * encodeHeight > 0) {
                width = toEvenSize(encodeWidth * scale);
                height = toEvenSize(encodeHeight * scale);
            }
        }

        if (width * height == 0) {
            synchronized (sizeLock) {
                width = captureWidth;
                height = captureHeight;
            }
        }

        int frameRate = rateController.getOutputFps();
        return new VideoFormat(width, height, frameRate);
    }

    @Override
    public int setCapturer(IVideoCapturer capturer) {
        synchronized (capturerLock) {
            if (capturing.get() || capturer == null) {
                Trace.error(TAG, "A videocapturer is capturing, please stop preview before set a new one!");
                return -1;
            }

            this.capturer = capturer;
            this.capturer.registerObserver(captureObserver);

            // default internal capturer
            externalCapturer = !(this.capturer instanceof VideoCapturer);
            if (externalCapturer) {
                FeatureStats.mark(FeatureStats.EXTERNAL_CAPTURER);
            }

            return 0;
        }
    }

    @Override
    public boolean isExternalCapturer() {
        synchronized (capturerLock) {
            return externalCapturer;
        }
    }

    @Override
    public void startCapture(boolean isFront, int width, int height, int fps) {
        if (capturer == null) {
            Trace.error(TAG, "start failed, capturer has not set yet!");
            return;
        }

        capturer.registerObserver(captureObserver);
        capturer.onStart();

        if (isExternalCapturer()) {
            return;
        }

        VideoCapturer create = null;
        synchronized (capturerLock) {
            if (capturer instanceof VideoCapturer) {
                create = (VideoCapturer) capturer;
            }

            if (create != null && capturing.get()) {
                Trace.error(TAG, "startSend : Capturer is running!");
                return;
            }
        }

        String name = cameraName;
        if (name != null && create != null) {
            isFront = create.isFrontCamera(name);
        }

        Trace.info(TAG, "start : " + (isFront ? "front" : "back") + width + "x" + height + "@" + fps);

        boolean success = true;
        synchronized (sizeLock) {
            captureWidth = width;
            captureHeight = height;
            captureFps = fps;
        }

        synchronized (capturerLock) {
            if (create != null) {
                try {
                    create.initialize(context, isFront, cameraObserver, switchObserver);
                    create.startCapture(width, height, fps);
                } catch (Exception e) {
                    create.onStop();
                    success = false;
                    Trace.error(TAG, e.getMessage());
                }
            }

            if (!success) {
                if (senderListener != null) {
                    senderListener.onCaptureStarted(false);
                }

                return;
            }
        }

        // Reached only after a successful start or with no camera to start; it sets the rate the
        // thinning in sendCapturedFrame aims for.
        rateController.setTargetFps(fps);

        synchronized (statsLock) {
            statsStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void stopCapture() {
        Trace.info(TAG, "stop");

        synchronized (capturerLock) {
            if (capturer == null) {
                Trace.error(TAG, "stopSend : capturer is null, may not set or has stopped");
            } else {
                if (capturer instanceof VideoCapturer) {
                    try {
                        ((VideoCapturer) capturer).stopCapture();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace.error(TAG, "stop video capture error: " + e.getMessage());
                    }
                }

                capturer.onStop();
                capturer.registerObserver(null);
            }

            capturing.compareAndSet(true, false);
        }
    }

    @Override
    public void onEncoderStatus(int status) {
        // The encoder callbacks from here on forward to the listener with the current channel id
        // added.
        if (senderListener != null) {
            senderListener.onEncoderStatus(getChannelId(), status);
        }
    }

    @Override
    public void onEncoderReset() {
        if (senderListener != null) {
            senderListener.onEncoderReset(getChannelId());
        }
    }

    @Override
    public void onEncoderFormat(int width, int height, int frameRate) {
        if (senderListener != null) {
            senderListener.onEncoderFormat(getChannelId(), width, height, frameRate);
        }
    }

    /**
     * Worker-only, as the guard enforces. It copies the encoded bytes out of the native buffer,
     * fills the shared frame object and, while sending, frames it as a packet for the transport,
     * which is sent in mode 2 when reliable and 0 otherwise. Latency traces are logged even when
     * not sending, and the result is always 0.
     */
    @Override
    public int onEncoded(
            ByteBuffer frameBuffer, int length, int width, int height, byte frameType, byte streamType, long timeStamp,
            long enqueDuration, int rotation) {
        // 通过native获取编码数据
        threadGuard.check();

        if (encodedData == null || encodedData.length < length) {
            // read enc data directly
            encodedData = new byte[length];
        }

        // Reads exactly length bytes from the start of the buffer, whatever position and limit the
        // native side left.
        frameBuffer.rewind();
        frameBuffer.limit(length);
        frameBuffer.get(encodedData, 0, length);

        // set encodeframe fields
        encodedFrame.width = width;
        encodedFrame.height = height;
        encodedFrame.dataLen = length;
        encodedFrame.data = encodedData;
        encodedFrame.frameType = frameType;
        encodedFrame.streamType = streamType;
        encodedFrame.timestamp = timeStamp;
        encodedFrame.rotation = rotation;


        long dequeBegin = SystemClock.elapsedRealtime();
        if (isSending()) {
            threadGuard.check();

            // frameIndex 表示帧号，用一个字节，每个关键帧递增，循环使用
            if (encodedFrame.frameType == 1 && ++frameCounter == 127) {
                frameCounter = 0;
            }

            encodedFrame.frameIndex = frameCounter;
            encodedFrame.flags = frameFlags;
            encodedFrame.reliable = false;

            // 关键帧，或者满足条件的分层帧需要可靠发送
            if (encodedFrame.frameType == 1 ||
                    (protocolVersion > 0 && (frameFlags & 1) != 0 &&
                            (encodedFrame.streamType == 0 ||
                                    encodedFrame.streamType == 1))) {
                encodedFrame.reliable = true;
            }

            // Sized for the 24-byte header of versions 1 and 2, which also covers the 20-byte
            // header of version 0.
            if (packetData == null || packetData.length < encodedFrame.dataLen + 24) {
                packetData = new byte[encodedFrame.dataLen + 24];
            }

            VideoPacketWriter writer = packetWriter;
            VideoFrame2 frame = encodedFrame;
            int packetSize;
            // Version 0 has a 20-byte header: int length, long timestamp, int width and int
            // height. Versions 1 and 2 have a 24-byte header that starts with its own size: long
            // timestamp, short width and height, then index, type and stream bytes, a fourth byte,
            // and int flags. In version 1 the fourth byte is 0; in version 2 it is the rotation
            // code.
            if (protocolVersion == 0) {
                int size = frame.dataLen + 20;
                if (writer.buffer.length < size) {
                    writer.buffer = new byte[size];
                }
                writer.stream.wrap(writer.buffer);
                writer.stream.putInt(frame.dataLen).putLong(frame.timestamp);
                writer.stream.putInt(frame.width).putInt(frame.height);
                writer.stream.putBytes(frame.data, frame.dataLen);
                packetSize = writer.stream.copyTo(packetData);
            } else if (protocolVersion == 1) {
                int size = frame.dataLen + 24;
                if (writer.buffer.length < size) {
                    writer.buffer = new byte[size];
                }
                writer.stream.wrap(writer.buffer);
                writer.stream.putInt(24).putLong(frame.timestamp);
                writer.stream.putShort((short) frame.width).putShort((short) frame.height);
                writer.stream.putByte(frame.frameIndex).putByte(frame.frameType);
                writer.stream.putByte(frame.streamType).putByte((byte) 0);
                writer.stream.putInt(frame.flags);
                writer.stream.putBytes(frame.data, frame.dataLen);
                packetSize = writer.stream.copyTo(packetData);
            } else if (protocolVersion == 2) {
                int size = frame.dataLen + 24;
                if (writer.buffer.length < size) {
                    writer.buffer = new byte[size];
                }
                writer.stream.wrap(writer.buffer);
                writer.stream.putInt(24).putLong(frame.timestamp);
                writer.stream.putShort((short) frame.width).putShort((short) frame.height);
                writer.stream.putByte(frame.frameIndex).putByte(frame.frameType);
                writer.stream.putByte(frame.streamType);
                // 旋转角度编码为 0..3
                int rotationCode;
                // For example, 270 becomes code 3; 0 and any angle that is not a right angle
                // become 0.
                if (frame.rotation == 90) {
                    rotationCode = 1;
                } else if (frame.rotation == 180) {
                    rotationCode = 2;
                } else if (frame.rotation == 270) {
                    rotationCode = 3;
                } else {
                    rotationCode = 0;
                }
                writer.stream.putByte((byte) rotationCode);
                writer.stream.putInt(frame.flags);
                writer.stream.putBytes(frame.data, frame.dataLen);
                packetSize = writer.stream.copyTo(packetData);
            } else {
                packetSize = -1;
            }

            // Packets are counted only when a transport exists.
            if (transport != null) {
                transport.sendVideoPacket(packetData, packetSize, encodedFrame.reliable ? 2 : 0);
                ++sentFrames;
            }
        }

        // Because of short-circuit evaluation, encodeCounter counts only while fewer than 10
        // traces have been logged, so traces are spaced 25 frames apart. The delay is now minus
        // the frame time, less the clock offset.
        if (trackedFrames.get() < 10 && (encodeCounter++ % 25) == 0) {
            long now = SystemClock.elapsedRealtime();
            long delay = (now - timeStamp) - EngineConfig.clockOffset;
            Trace.info(TAG, "tracking frame to send:" + delay + " encTime:" + enqueDuration + " sendTime:"
                    + (now - dequeBegin) + " keyFrame:" + (frameType == 1));
            trackedFrames.incrementAndGet();
        }

        return 0;
    }

    @Override
    public boolean setupRenderer(IVideoRender renderer, boolean mirror, int scalingType) {
        Trace.info(TAG, "setup renderer");
        synchronized (rendererLock) {
            if (renderer != null) {
                this.renderMirror = mirror;
                this.renderScalingType = scalingType;
                if (renderer.isAttachedToSession()) {
                    if (this.renderer == null) {
                        Trace.info(TAG, "setup renderer error: the renderer already attached a user");
                        throw new RuntimeException("the renderer already attached a user");
                    } else if (renderer.getAttachedSession() != getChannelId()) {
                        Trace.info(TAG, "setup renderer error: a renderer already exists");
                        throw new RuntimeException("A renderer already exists");
                    } else {
                        if (!renderer.isExternalRender()) {
                            ((VideoRenderView) renderer).setMirror(mirror);
                            ((VideoRenderView) renderer).setScalingType(DisplayUtils.getScalingType(scalingType));
                            ((VideoRenderView) renderer).refreshLayout();
                        }

                        Trace.info(TAG, "setup renderer done");
                        return true;
                    }
                } else if (getChannelId() != 0 && !renderer.attachToSession(getChannelId())) {
                    Trace.error(TAG, getChannelId(), "try attachToSession id error");
                    return false;
                } else if (renderer == this.renderer) {
                    if (!renderer.isExternalRender()) {
                        ((VideoRenderView) this.renderer).setMirror(mirror);
                        ((VideoRenderView) this.renderer).setScalingType(DisplayUtils.getScalingType(scalingType));
                        ((VideoRenderView) this.renderer).refreshLayout();
                    } else {
                        Trace.info(TAG, "setup renderer done");
                        return true;
                    }
                } else {
                    if (!renderer.isExternalRender()) {
                        if (this.renderer != null) {
                            this.renderer.release();
                            this.renderer = null;
                        }

                        VideoRenderView glRender = (VideoRenderView) renderer;
                        glRender.init(eglContext, this);
                        glRender.setMirror(mirror);
                        glRender.setScalingType(DisplayUtils.getScalingType(scalingType));
                        glRender.refreshLayout();
                    } else {
                        if (!renderer.initialize()) {
                            Trace.error(TAG, getChannelId(), "renderer init error");
                            return false;
                        }

                        if (this.renderer != null) {
                            this.renderer.release();
                            this.renderer = null;
                        }
                    }

                    this.renderer = renderer;
                }
            }
        }

        // The native wrapper is rebuilt on the worker and waited for, so frames are never rendered
        // through a half-replaced wrapper. The new wrapper is installed before the old one is
        // released.
        final IVideoRender newRenderer = renderer;
        runOnWorkerThreadBlocking(new Runnable() {
            @Override
            public void run() {
                synchronized (rendererLock) {
                    if (newRenderer == null) {
                        nativeVideo.setRenderer(0L);

                        if (VideoSender.this.renderer != null) {
                            VideoSender.this.renderer.release();
                            VideoSender.this.renderer = null;
                        }

                        if (nativeRenderer != null) {
                            nativeRenderer.release();
                            nativeRenderer = null;
                        }
                    }

                    if (VideoSender.this.renderer != null) {
                        NativeVideoRenderer oldNativeRenderer = nativeRenderer;
                        nativeRenderer = new NativeVideoRenderer(VideoSender.this.renderer);
                        nativeVideo.setRenderer(nativeRenderer.nativeHandle);
                        if (oldNativeRenderer != null) {
                            oldNativeRenderer.release();
                        }
                    }

                    Trace.info(TAG, getChannelId(), "setup renderer on sender thread done");
                }
            }
        });

        return true;
    }

    @Override
    public void onRendererEvent(long userId, boolean mustSplit, String format) {
        if (senderListener != null) {
            senderListener.onRendererEvent(getChannelId(), mustSplit, format);
        }
    }

    @Override
    public void setVideoProfile(int width, int height, int frameRate) {
        Trace.warn(TAG, "setVideoProfile " + width + "x" + height + "@" + frameRate);

        boolean dirty = false;
        synchronized (sizeLock) {
            if (!isExternalCapturer()) {

                synchronized (capturerLock) {
                    if (capturer == null) {
                        Trace.error(TAG, "changeCaptureFormat : Capturer is null!");
                    } else if (capturer instanceof VideoCapturer) {
                        ((VideoCapturer) capturer).changeCaptureFormat(width, height, frameRate);
                    }
                }
            }

            dirty = frameRate != captureFps;

            captureWidth = width;
            captureHeight = height;
            captureFps = frameRate;
        }

        // 更新QOS帧率
        rateController.setTargetFps(frameRate);

        if (dirty) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    updateFrameRate();
                }
            });
        }

        synchronized (statsLock) {
            statsPeriod = 1;
        }

        resetTrackedFrames();
    }

    @Override
    public void setKeyFrameControl(int state, int cmd) {
        if (cmd == 0) {
            keyFrameRequestedA.set(state == 1);
        } else if (cmd == 1) {
            keyFrameRequestedB.set(state == 1);
        } else if (state == 1) {
            keyFrameInterval = cmd;
        } else if (state == 0) {
            keyFrameInterval = -1;
        }
    }

    @Override
    public void updateEncoderProfile(int bitrate, int frameRate, float scale) {
        Trace.warn(TAG, "update video encoder profile:"
                + bitrate + " bps, fps:" + frameRate + ", scale:" + scale);

        if (scale > 1.0f || scale <= 0.0f) {
            scale = 1.0f;
        }

        if (frameRate > 30) {
            frameRate = 30;
        }

        synchronized (codecLock) {
            if (bitrate > 0 && bitrate != this.bitrate) {
                this.bitrate = bitrate;
                bitrateDirty = true;
            }

            // The comparison uses the effective rate, that is the lower of the capture and target
            // rates, not the stored target alone.
            if (frameRate > 0 && frameRate != getTargetFrameRate()) {
                // 动态更新帧率
                rateController.setTargetFps(frameRate);
                frameRateDirty = true;
            }

            if (scale != this.scale) {
                this.scale = scale;
                scaleDirty = true;
            }
        }
    }

    @Override
    public boolean isCapturing() {
        return capturing.get();
    }

    @Override
    public void setFrameFilter(boolean enabled) {
        Trace.info(TAG, "set frame filter " + enabled);
        frameFilterEnabled.set(enabled);
    }

    @Override
    public int setFrameFilterFormat(int format) {
        Trace.info(TAG, "set frame filter format " + format);
        // Only 1 and 13 are accepted, the same formats the capture callback allows.
        if (format != 1 && format != 13) {
            return -1;
        }

        frameFilterFormat.set(format);
        return 0;
    }

    @Override
    public int getFrameFilterFormat() {
        return frameFilterFormat.get();
    }

    @Override
    public boolean setSharedEglContext(EglBase.Context shared) {
        Trace.info(TAG, "set shared egl context " + shared);
        boolean updated = false;
        synchronized (eglLock) {
            if (this.eglContext != shared) {
                this.eglContext = shared;
                updated = true;
            }
        }

        if (updated) {
            IVideoRender remoteRender;
            synchronized (rendererLock) {
                remoteRender = this.renderer;
            }
            if (remoteRender != null) {
                // stop render firstly
                setupRenderer(null, false, 0);
                setupRenderer(remoteRender, renderMirror, renderScalingType);
            }
        }

        return true;
    }

    @Override
    public boolean isFrameFilterEnabled() {
        return frameFilterEnabled.get();
    }

    private void updateBitrate(final int bitrate) {
        // Worker-only; it changes the native encoder's bitrate without a new registration.
        threadGuard.check();
        synchronized (codecLock) {
            VideoNative nativeVideo1 = VideoSender.this.nativeVideo;
            nativeVideo1.setBitrate(nativeVideo1.nativeHandle, bitrate);
        }
    }

    /**
     * Runs on the capture thread after accepted frames. Once the current period has passed, it
     * measures the real capture rate with rounding, logs input, drop and rate figures, lengthens
     * the period every second report, and resets the counters and start time.
     */
    private void reportCaptureStats() {
        synchronized (statsLock) {
            long costTime = SystemClock.elapsedRealtime() - statsStartTime;
            if (costTime >= statsPeriod * 20000) {
                int requestFps = 0;
                synchronized (sizeLock) {
                    requestFps = captureFps;
                }

                // 统计实际抓取帧率
                this.inputFps = (int) ((inputFrames * 1000 + (costTime / 2)) / costTime);

                rateController.update(SystemClock.elapsedRealtime());
                final int controllerIn = (int) (rateController.inputFps + 0.5f);
                final int controllerOut = rateController.getOutputFps();

                Trace.info(TAG, "Camera input:" + inputFrames + ", dropByBuffer:" + dropByBuffer + ", dropByFPS:" + dropByFps);
                Trace.info(TAG, "Camera Fps:" + this.inputFps + ", Controller In:" + controllerIn + ", Controller Out:" + controllerOut);
                Trace.info(TAG, "Request Fps:" + requestFps + ", Target Fps:" + getTargetFrameRate());

                statsCount++;
                if (statsCount % 2 == 0) {
                    statsPeriod++;
                }

                inputFrames = 0;
                dropByFps = 0;
                dropByBuffer = 0;
                statsStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

}
