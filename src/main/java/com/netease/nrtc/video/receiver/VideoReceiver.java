/*
 * Receives encoded video packets for one remote session, unpacks them by protocol version into
 * pooled VideoFrame2 objects, queues them in a FrameBuffer, and decodes and renders them on a
 * dedicated handler thread through VideoNative. The worker thread is created lazily by
 * onFrameReceived, on the first unpacked frame after a renderer is set. stopWorker tears it down
 * when receiving is disabled, on dispose, or when the 30-second watchdog sees no incoming frames.
 * FrameRenderer drains the buffer, registers a codec on a key frame whenever codecDirty is set,
 * hands the frame to native code, and reschedules itself with a delay that adapts to stalls.
 * workerLock guards the handler's lifetime, and every post to the worker takes that lock and skips
 * the post when handler is null.
 */
package com.netease.nrtc.video.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.pool.FramePool;
import com.netease.nrtc.base.HandlerUtils.HandlerUtil;
import com.netease.nrtc.base.thread.ThreadGuard;
import com.netease.nrtc.compat.ConfigKeys;
import com.netease.nrtc.compat.ConfigStore;
import com.netease.nrtc.utility.CpuUtil;
import com.netease.nrtc.utility.display.DisplayUtils;
import com.netease.nrtc.video.FrameBuffer;
import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoReceiverFactory;
import com.netease.nrtc.video.codec.CodecUtil;
import com.netease.nrtc.video.codec.HwCodecSupport;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.engine.ReceiverObserver;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.packet.parser.FrameDecoder;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;
import com.netease.nrtc.video.render.RendererEvents;
import com.netease.nrtc.video.render.VideoRenderView;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One receiver per remote session: network frames come in through onFrameReceived, and renderer
 * events come back through the RendererEvents methods, which forward them to the ReceiverObserver
 * on the worker thread.
 */
public final class VideoReceiver extends BaseVideoReceiver implements VideoReceiverFactory.ReceiverCallbacks, RendererEvents {
    private String TAG;
    Context context;
    ThreadGuard threadGuard;
    /**
     * Assigned 0 and then the real id in the constructor; other threads read it through
     * getSessionId under sessionLock.
     */
    private long sessionId;
    /**
     * Selects unpackV0, unpackV1 or unpackV2; any other value makes unpacking return -1, so the
     * frame is dropped. A value of 0 or less also switches on legacy key-frame detection and the
     * software fallback in registerCodec.
     */
    private int protocolVersion;
    VideoNative nativeVideo;
    private FrameBuffer frameBuffer;
    private FrameDecoder decoder;
    private FramePool<VideoFrame2> framePool;

    /**
     * Non-null exactly while the worker is running. Code that posts to it reads it under
     * workerLock, and stopWorker nulls it first so later posts are skipped.
     */
    private Handler handler;
    private FrameRenderer worker;
    private HandlerThread renderThread;
    /**
     * Runs on the worker thread every 30 seconds and stops the worker once no frame has arrived
     * for longer than that.
     */
    private Runnable watchdog;

    private boolean decoderReady;
    private boolean firstFrameReceived;
    private boolean firstKeyFrameReceived;
    private boolean rendering;

    /**
     * Type chosen by the last registerCodec call; isHardwareCodec and the fallback logic read it
     * under codecLock.
     */
    private int codecType;
    /**
     * Only compared in setVideoCodecType, where a change marks the codec dirty.
     */
    private int videoCodecType;
    /**
     * While true, the next key frame with a non-zero size triggers registerCodec. It starts true,
     * so the first such key frame always registers.
     */
    private boolean codecDirty;
    /**
     * Once set, registerCodec picks type 2 on every later registration unless a config key
     * overrides the choice.
     */
    private boolean hwCodecFailed;
    private final Object codecLock;

    /**
     * Updated on each non-null packet while receiving; the watchdog compares it against the
     * current time.
     */
    private AtomicLong lastFrameTime;
    NativeVideoRenderer nativeRenderer;
    IVideoRender renderer;
    final Object rendererLock;

    private boolean receiving;
    private final Object receivingLock;
    private boolean autoRotate;
    private final Object autoRotateLock;

    private int deviceOrientation;
    private final Object orientationLock;

    private final Object workerLock;
    private final Object protocolLock;
    private final Object eglLock;

    private int receivedCount;
    private int renderedCount;
    private final Object statsLock;

    private EglBase eglBase;
    private boolean mirror;
    private int scalingType;

    final Object playbackTimeLock;
    long playbackTime;

    /**
     * Index 0 holds width, 1 holds height and 2 holds the last render status, written under
     * workerLock by the notify methods.
     */
    private final int[] frameInfo;

    /**
     * Both are written on the worker thread and read and reset by getMaxDecodeInterval on the
     * caller's thread, hence volatile.
     */
    private volatile long lastDecodeTime;
    private volatile int maxDecodeInterval;
    private final Object sessionLock;
    private EglBase.Context eglContext;

    /**
     * Shared across instances so each worker thread gets a distinct name suffix.
     */
    private static AtomicInteger threadCount = new AtomicInteger(0);
    private ReceiverObserver listener;
    private final Object renderingLock;

    public VideoReceiver(Context context, EglBase.Context sharedContext, FramePool<VideoFrame2> framePool, ReceiverObserver listener, long sessionId, int protocolVersion) {
        TAG = "VideoReceiver";
        nativeVideo = new VideoNative();
        decoderReady = false;
        firstFrameReceived = false;
        firstKeyFrameReceived = false;
        codecType = 1;
        videoCodecType = 5;
        codecDirty = true;
        hwCodecFailed = false;
        codecLock = new Object();
        lastFrameTime = new AtomicLong(0L);
        nativeRenderer = null;
        renderer = null;
        rendererLock = new Object();
        receiving = false;
        receivingLock = new Object();
        rendering = false;
        renderingLock = new Object();
        this.sessionId = 0L;
        sessionLock = new Object();
        deviceOrientation = 0;
        orientationLock = new Object();
        workerLock = new Object();
        autoRotate = true;
        autoRotateLock = new Object();
        protocolLock = new Object();
        eglLock = new Object();
        playbackTimeLock = new Object();
        statsLock = new Object();
        lastDecodeTime = 0L;
        maxDecodeInterval = 0;
        frameInfo = new int[3];
        // Reschedules itself only while a handler exists, so it dies out after stopWorker.
        watchdog = new Runnable() {
            public final void run() {
                if (SystemClock.elapsedRealtime() - lastFrameTime.get() > 30000L) {
                    Trace.info(TAG, getSessionId(), "worker died!");
                    stopWorker();
                } else {
                    synchronized (workerLock) {
                        if (handler != null) {
                            handler.postDelayed(this, 30000L);
                        }
                    }
                }
            }
        };
        // Fields read by the worker are assigned under workerLock, so a worker started later sees
        // them.
        synchronized (workerLock) {
            this.context = context;
            this.listener = listener;
            this.sessionId = sessionId;
            this.protocolVersion = protocolVersion;
            this.framePool = framePool;
            // The buffer's key-frame requests are forwarded straight to the listener on whichever
            // thread the buffer calls back on.
            frameBuffer = new FrameBuffer(sessionId, new FrameBuffer.FrameBufferCallback() {
                @Override
                public final void onRequestKeyFrame(long reportId) {
                    if (VideoReceiver.this.listener != null) {
                        VideoReceiver.this.listener.onRequestKeyFrame(reportId);
                    }
                }
            });
            threadGuard = new ThreadGuard();
            decoder = new FrameDecoder();
            eglContext = sharedContext;
            Trace.info(TAG, sessionId, "create receiver");
        }
    }

    private boolean isWorkerRunning() {
        synchronized (workerLock) {
            return handler != null;
        }
    }

    /**
     * Runs the task on the worker thread and blocks until it finishes. The result is false if the
     * worker is not running, the post is rejected, or the task throws.
     */
    private boolean runOnWorkerSync(Callable<Boolean> task) {
        // A mutable holder lets the anonymous Runnable hand a value back, since captured locals
        // must be effectively final.
        final class Result {
            public boolean result;
        }
        final Result holder = new Result();
        boolean posted = false;
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (workerLock) {
            if (handler == null) {
                return false;
            } else {
                posted = handler.post(new Runnable() {
                    public final void run() {
                        try {
                            holder.result = (boolean)(task).call();
                        } catch (Exception e) {
                        }
                        latch.countDown();
                    }
                });
            }
        }
        // The wait happens after workerLock is released, so the worker can still take that lock
        // while the task runs.
        if (posted) {
            HandlerUtil.await(latch);
        }
        return holder.result;
    }

    final long getSessionId() {
        synchronized (sessionLock) {
            return sessionId;
        }
    }

    /**
     * Disabling also stops the worker. Enabling does not start it; the next received frame does.
     */
    @Override
    public final void setEnableReceiving(boolean enable) {
        Trace.info(TAG, getSessionId(), "enableReceiving ->" + enable);
        synchronized (receivingLock) {
            receiving = enable;
        }
        if (!enable) {
            stopWorker();
        }
    }

    @Override
    public final void setEnableRendering(boolean enable) {
        // Frames keep being decoded while rendering is off, but the worker skips the native render
        // call for them.
        Trace.info(TAG, getSessionId(), "enableRending ->" + enable);
        synchronized (renderingLock) {
            rendering = enable;
        }
    }

    public final boolean isRendering() {
        synchronized (renderingLock) {
            return rendering;
        }
    }

    @Override
    public final boolean isReceiving() {
        synchronized (receivingLock) {
            return receiving;
        }
    }

    @Override
    public final void setDeviceOrientation(int orientation) {
        Trace.info(TAG, getSessionId(), "setDeviceOrientation ->" + orientation);
        synchronized (orientationLock) {
            deviceOrientation = orientation;
        }
    }

    private int getDeviceOrientation() {
        synchronized (orientationLock) {
            return deviceOrientation;
        }
    }

    @Override
    public final void setAutoRotate(boolean rotate) {
        Trace.info(TAG, getSessionId(), "set video auto rotate");
        synchronized (autoRotateLock) {
            autoRotate = rotate;
        }
    }

    private boolean isAutoRotate() {
        synchronized (autoRotateLock) {
            return autoRotate;
        }
    }

    @Override
    public final boolean requestKeyFrame() {
        // A request is only posted when receiving, rendering and a running worker all hold. The
        // native call then runs on the worker thread after 10 ms, and the method returns whether
        // the post succeeded.
        if (isReceiving() && isRendering()) {
            synchronized (workerLock) {
                if (handler != null) {
                    return handler.postDelayed(new Runnable() {
                        public final void run() {
                            nativeVideo.requestKeyFrame();
                        }
                    }, 10L);
                }
            }
        }
        return false;
    }

    /**
     * Stops the render loop and releases native and EGL resources on the worker thread. It returns
     * early when already stopped, so calling it twice is harmless.
     */
    private void stopWorker() {
        Trace.info(TAG, getSessionId(), "try stop worker");
        CountDownLatch stopLatch = new CountDownLatch(1);
        HandlerThread thread;
        synchronized (workerLock) {
            if (handler == null) {
                Trace.info(TAG, sessionId, "worker is already stopped");
                return;
            }
            thread = renderThread;
            // Setting the flag makes a FrameRenderer pass that is already running exit its loop
            // and skip rescheduling.
            worker.stopped.set(true);
            handler.removeCallbacks(watchdog);
            // Posted at the front so teardown runs before any queued render or callback work.
            HandlerUtil.postAtFront(handler, new Runnable() {
                public final void run() {
                    nativeVideo.setRenderer(0L);
                    nativeVideo.release();
                    if (nativeRenderer != null) {
                        nativeRenderer.dispose();
                        nativeRenderer = null;
                    }
                    if (eglBase != null) {
                        eglBase.release();
                        eglBase = null;
                    }
                    threadGuard.thread = null;
                    stopLatch.countDown();
                }
            });
            // Cleared before waiting, so concurrent callers stop posting new work to a thread that
            // is shutting down.
            handler = null;
        }
        synchronized (codecLock) {
            // A restarted worker has a fresh native state, so the codec must be registered again
            // on the next key frame.
            codecDirty = true;
        }
        // Waits at most 200 ms for the teardown, then lets the looper drain its remaining messages
        // and quit.
        HandlerUtil.await(stopLatch, 200L);
        thread.quitSafely();
        Trace.info(TAG, getSessionId(), "stop worker done");
    }

    @Override
    public final void setProtocolVersion(int version) {
        Trace.info(TAG, getSessionId(), "set protocol ver -> " + version);
        synchronized (protocolLock) {
            protocolVersion = version;
        }
    }

    private int getProtocolVersion() {
        synchronized (protocolLock) {
            return protocolVersion;
        }
    }

    @Override
    public final void setVideoCodecType(int codecType) {
        Trace.info(TAG, getSessionId(), "set video codec type -> " + codecType);
        synchronized (codecLock) {
            // Setting the same type again leaves codecDirty alone, so no re-registration is
            // forced.
            if (videoCodecType != codecType) {
                videoCodecType = codecType;
                codecDirty = true;
            }
        }
    }

    @Override
    public final void refreshVideoCodec() {
        Trace.info(TAG, getSessionId(), "refresh video codec");
        synchronized (codecLock) {
            codecDirty = true;
        }
    }

    @Override
    public final void dispose() {
        // The worker is stopped first. setEnableReceiving(false) then calls stopWorker again,
        // which finds handler null and returns.
        stopWorker();
        setEnableReceiving(false);
        setEnableRendering(false);
        synchronized (rendererLock) {
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
        }
        frameBuffer.clear();
        Trace.info(TAG, getSessionId(), "dispose receiver");
    }

    @Override
    public final void onFrameReceived(int uid, byte[] data, int ts) {
        if (isReceiving()) {
            if (data == null) {
                return;
            }
            long nowTime = SystemClock.elapsedRealtime();
            lastFrameTime.set(nowTime);
            // The frame comes from the shared pool keyed by ts and goes back to it either when the
            // buffer drops it or after the worker consumes it.
            VideoFrame2 frame = framePool.obtain(Integer.valueOf(ts));
            if (!firstFrameReceived) {
                Trace.info(TAG, "onFirstFrameReceived ->" + sessionId);
                firstFrameReceived = true;
            }
            int version = getProtocolVersion();
            int decodeState = version == 0 ? decoder.unpackV0(data, ts, frame)
                    : version == 1 ? decoder.unpackV1(data, ts, frame)
                    : version == 2 ? decoder.unpackV2(data, ts, frame) : -1;
            // Only a positive unpack result counts; for zero or negative results nothing is added
            // to the buffer.
            if (decodeState > 0) {
                // The worker later compares this sequence against the last one it handled and
                // discards frames that go backwards.
                frame.sequence = uid;
                frame.receiveTime = nowTime;
                if (getProtocolVersion() <= 0) {
                    // legacy packets: any NAL unit type other than 1 counts as a key frame
                    frame.frameType = (byte) (data.length > 24 && (data[24] & 31) != 1 ? 1 : 0);
                }
                frame.keyFrame = frame.frameType == 1;
                if (!firstKeyFrameReceived && frame.keyFrame) {
                    Trace.info(TAG, "onFirstIFrameReceived ->" + sessionId);
                    firstKeyFrameReceived = true;
                }
                synchronized (rendererLock) {
                    // The labelled block lets the code leave early once a worker already exists,
                    // while still holding rendererLock. No worker is started without a renderer.
                    startWorker:
                    if (this.renderer != null) {
                        synchronized (workerLock) {
                            if (handler != null) {
                                break startWorker;
                            }
                            // The thread runs at urgent-display priority, and the name carries a
                            // process-wide counter such as nrtc_video_receiver_0 and then
                            // nrtc_video_receiver_1.
                            renderThread = new HandlerThread("nrtc_video_receiver_" + threadCount.getAndAdd(1), Process.THREAD_PRIORITY_URGENT_DISPLAY);
                            renderThread.start();
                            handler = new Handler(renderThread.getLooper());
                            worker = new FrameRenderer();
                            // Runs first on the new thread: it creates the EGL base from the
                            // shared context if needed and wraps the current renderer for native
                            // use. The threadGuard check is reached on this thread before any
                            // FrameRenderer pass.
                            HandlerUtil.postAtFront(handler, new Runnable() {
                                public final void run() {
                                    if (eglBase == null) {
                                        eglBase = EglBase.create(eglContext);
                                        nativeVideo.setVideoHwAcceleration(nativeVideo.nativeHandle, eglBase.getEglBaseContext());
                                    }
                                    synchronized (rendererLock) {
                                        if (nativeRenderer == null && renderer != null) {
                                            nativeRenderer = new NativeVideoRenderer(renderer);
                                            nativeVideo.setRenderer(nativeRenderer.nativePointer);
                                        }
                                    }
                                    threadGuard.checkIsOnValidThread();
                                }
                            });
                        }
                        // Anything left in the buffer from before the worker existed is discarded,
                        // so rendering starts from this frame.
                        frameBuffer.clear();
                        synchronized (workerLock) {
                            if (handler != null) {
                                // The render loop starts after 10 ms, and the first watchdog check
                                // comes 30 seconds later.
                                handler.postDelayed(worker, 10L);
                                handler.postDelayed(watchdog, 30000L);
                            }
                        }
                        Trace.info(TAG, getSessionId(), "start worker");
                    }
                }
                if (frame.frameType == 1) {
                    // Any frame with frameType 1 ends the wait that pauseFrameBuffer set.
                    frameBuffer.waitKeyFrame = false;
                }
                frameBuffer.add(frame);
                synchronized (statsLock) {
                    ++receivedCount;
                }
                // A frame the buffer pushed out to make room is returned to the pool here.
                if (frameBuffer.hasDroppedFrame()) {
                    framePool.recycle(frameBuffer.takeDroppedFrame());
                }
            }
        }
    }

    @Override
    public final void pauseFrameBuffer() {
        // Has no effect while not receiving. The flag is cleared again by the next received frame
        // whose frameType is 1.
        if (isReceiving()) {
            frameBuffer.waitKeyFrame = true;
        }
    }

    /**
     * Picks a decoder type and registers it with native code for the given size. Native returns 0
     * on success, and the caller treats any other value as failure. It must run on the worker
     * thread.
     */
    private int registerCodec(int width, int height) {
        int type;
        threadGuard.checkIsOnValidThread();
        // With the EGL decoder option on, a fresh EGL base is built from the current shared
        // context on every registration, replacing any earlier one.
        if (ConfigStore.getBoolean(ConfigKeys.VIDEO_DECODER_EGL)) {
            synchronized (eglLock) {
                EglBase.Context sharedEglContext = eglContext;
                if (eglBase != null) {
                    Trace.error(TAG, "Egl context already set.");
                    eglBase.release();
                    eglBase = null;
                }
                eglBase = EglBase.create(sharedEglContext);
                nativeVideo.setVideoHwAcceleration(nativeVideo.nativeHandle, eglBase.getEglBaseContext());
            }
        }
        // Protocol versions of 0 or less, or an earlier failure flagged through hwCodecFailed,
        // select type 2 when no config key decides.
        boolean fallabckToSwDecoder = getProtocolVersion() <= 0 || hwCodecFailed;
        // An explicit codec name in the config wins over every other rule; a present hardware key
        // with hardware support comes next.
        if (ConfigStore.has(ConfigKeys.VIDEO_DECODER_CODEC)) {
            type = CodecUtil.codecTypeFromName((String) ConfigStore.get(ConfigKeys.VIDEO_DECODER_CODEC));
        } else if (HwCodecSupport.isHwDecoderSupported() && ConfigStore.has(ConfigKeys.VIDEO_DECODER_HW)) {
            type = 4;
        } else {
            if (fallabckToSwDecoder) {
                type = 2;
            } else {
                boolean withinMinPixels;
                if (!CodecSelector.forceSoftwareDecoder.get()) {
                    // Worked example: 640x480 gives 307200 pixels, which is above 153600. On a CPU
                    // level below 7 the type then depends on hardware support; at level 7 or
                    // above, 307200 is not above 307200, so type 1 is chosen. Sizes of 153600
                    // pixels or fewer always give type 1 on this path.
                    long maxPixCnt = width * height;
                    withinMinPixels = maxPixCnt > 153600;
                    if(withinMinPixels) {
                        withinMinPixels = CpuUtil.getCpuLevel() < 7 || maxPixCnt > 307200;
                        withinMinPixels = withinMinPixels && HwCodecSupport.isHwDecoderSupported();
                    }
                } else {
                    // When software decoding is forced, support is refreshed and the size rule is
                    // skipped entirely.
                    HwCodecSupport.refresh();
                    withinMinPixels = HwCodecSupport.isHwDecoderSupported();
                }
                if (!withinMinPixels) {
                    type = 1;
                } else {
                    type = 4;
                }
            }
        }
        codecType = type;
        return this.nativeVideo.registerReceiveCodec(this.nativeVideo.nativeHandle, type, width, height);
    }

    @Override
    public final boolean isHardwareCodec() {
        synchronized (codecLock) {
            return CodecSelector.isHardwareCodec(codecType);
        }
    }

    @Override
    public final boolean setRenderer(final IVideoRender r, boolean m, int type) {
        Trace.info(TAG, getSessionId(), "setup renderer");
        if (r != null) {
            // A renderer already attached to this session only gets its mirror, scaling and layout
            // updated, and the method returns without replacing the stored renderer.
            if (r.isAttachedToSession()) {
                if (r.getAttachedSession() == getSessionId()) {
                    if (!r.isExternalRender()) {
                        VideoRenderView render = (VideoRenderView)r;
                        render.setMirror(m);
                        render.setScalingType(DisplayUtils.getScalingType(type));
                        render.refreshLayout();
                        Trace.info(TAG, getSessionId(), "setup renderer done");
                        return true;
                    } else {
                        Trace.info(TAG, getSessionId(), "setup renderer done");
                        return true;
                    }
                } else {
                    // A renderer bound to another session is rejected with an exception rather
                    // than shared.
                    throw new RuntimeException("render session conflict!");
                }
            } else  if (!r.attachToSession(getSessionId())) {
                Trace.error(TAG, getSessionId(), "try attachToSession session error");
                return false;
            } else {
                if (!r.isExternalRender()) {
                    VideoRenderView render = (VideoRenderView) r;
                    // A built-in view is initialised with the shared EGL context and this receiver
                    // as its event sink, while an external renderer initialises itself.
                    render.init(eglContext, this);
                    render.setMirror(m);
                    render.setScalingType(DisplayUtils.getScalingType(type));
                    render.refreshLayout();
                } else if (!r.initialize()) {
                    Trace.error(TAG, getSessionId(), "render init error");
                    return false;
                }
            }
        }
        synchronized (rendererLock) {
            // The previous renderer is released before the new one takes its place, and mirror and
            // scaling are remembered for setSharedEglContext.
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            renderer = r;
            if (r != null) {
                mirror = m;
                scalingType = type;
            }
        }
        CountDownLatch latch = new CountDownLatch(1);
        boolean posted;
        synchronized (workerLock) {
            // Without a worker, the native wrapper is built later by the worker's startup task.
            if (handler == null) {
                return true;
            }
            // The rebuild is queued at the front and awaited, so the native side never renders
            // into a wrapper around a renderer that was just replaced.
            posted = handler.postAtFrontOfQueue(new Runnable() {
                public final void run() {
                    synchronized (rendererLock) {
                        if (nativeRenderer != null) {
                            nativeRenderer.dispose();
                            nativeRenderer = null;
                        }
                        if (renderer != null) {
                            nativeRenderer = new NativeVideoRenderer(renderer);
                            nativeVideo.setRenderer(nativeRenderer.nativePointer);
                        } else {
                            nativeVideo.setRenderer(0L);
                        }
                    }
                    latch.countDown();
                }
            });
        }
        if (posted) {
            HandlerUtil.await(latch);
            return true;
        }
        return false;
    }

    @Override
    public final boolean setRenderTimestamp(final long time) {
        synchronized (playbackTimeLock) {
            playbackTime = time;
        }
        return !this.isWorkerRunning() ? true : this.runOnWorkerSync(new Callable() {
            public final Object call() {
                return nativeVideo.setRenderTimestamp(time);
            }
        });
    }

    @Override
    public final void notifyReceiverEvent(final long now, final boolean isFirstFrame, String msg) {
        synchronized (workerLock) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onReceiverEvent(now, isFirstFrame, msg);
                        }

                    }
                });
            }

        }
    }

    @Override
    public final void notifyRenderStatus(final int onReported) {
        synchronized (workerLock) {
            frameInfo[2] = onReported;
            if (handler != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onRenderStatus(getSessionId(), onReported);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void onFirstFrameRendered() {
        synchronized (workerLock) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onFirstFrameRendered(VideoReceiver.this.getSessionId());
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void notifyVideoSize(final int width, final int height, final int rotation) {
        synchronized (workerLock) {
            frameInfo[0] = width;
            frameInfo[1] = height;
            if (handler != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onVideoSizeChanged(VideoReceiver.this.getSessionId(), width, height, rotation);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final int[] getFrameCounts() {
        synchronized (statsLock) {
            return new int[]{receivedCount, renderedCount};
        }
    }

    @Override
    public final int[] getVideoInfo() {
        // Returns the live array, so callers see values written by later notifications.
        return frameInfo;
    }

    @Override
    public final int[] getBufferStats() {
        // The order is high-level ratio, low-level ratio, high-level delay sum, low-level delay
        // sum; all four are zero without a buffer.
        return frameBuffer != null ? new int[]{frameBuffer.highLevelRatio, frameBuffer.lowLevelRatio, frameBuffer.highLevelDelaySum, frameBuffer.lowLevelDelaySum} : new int[4];
    }

    @Override
    public final boolean setSharedEglContext(EglBase.Context context) {
        boolean changed = false;
        boolean refresh = false;
        Trace.info(TAG, "set shared egl context " + context);
        synchronized (eglLock) {
            // The comparison is by reference, so passing the same context object again changes
            // nothing.
            if (eglContext != context) {
                eglContext = context;
                changed = true;
                refresh = true;
            }
        }
        if (changed) {
            IVideoRender tmp;
            boolean m;
            int t;
            synchronized (rendererLock) {
                tmp = renderer;
                m = mirror;
                t = scalingType;
            }
            // The renderer is cleared and then set again with its saved mirror and scaling type so
            // it is rebuilt against the new context. The codec is then marked dirty so the next
            // key frame registers with it.
            if (tmp != null) {
                setRenderer(null, false, 0);
                setRenderer(tmp, m, t);
            }
        }
        if (refresh) {
            refreshVideoCodec();
        }
        return true;
    }

    @Override
    public final int getMaxDecodeInterval() {
        int res = maxDecodeInterval;
        if (res == 0) {
            lastDecodeTime = 0L;
        }
        maxDecodeInterval = 0;
        return res;
    }

    /**
     * The render loop body: each pass polls buffered frames until one renders or the buffer is
     * empty, then reposts itself after renderDelay.
     */
    private final class FrameRenderer implements Runnable {
        private int lastRotation;
        private long renderDelay;
        private long lastTimestamp;
        /**
         * Set only from the first rendered frame, while they are still 0 or less. Later delays are
         * measured against that first frame's receive time and timestamp.
         */
        private long lastRenderTime;
        private long lastPts;
        /**
         * smoothCounter counts consecutive rendered passes and stallCounter counts consecutive
         * empty polls. Between them they raise or lower smoothDelay.
         */
        private int smoothCounter;
        private int stallCounter;
        private int smoothDelay;
        AtomicBoolean stopped;

        private FrameRenderer() {
            lastRotation = -1;
            renderDelay = 0L;
            lastTimestamp = -1L;
            lastRenderTime = 0L;
            lastPts = 0L;
            smoothCounter = 0;
            stallCounter = 0;
            smoothDelay = 0;
            stopped = new AtomicBoolean(false);
        }

        public final void run() {
            threadGuard.checkIsOnValidThread();
            // The loop continues only past a stale frame, a frame with zero size or a frame the
            // native side rejected. A rendered frame or an empty poll ends the pass.
            while (!stopped.get()) {
                FrameBuffer buffer = frameBuffer;
                VideoFrame2 frame = null;
                // Mode 1 polls plainly. Any other mode uses smooth polling plus the stall
                // statistics below.
                if (buffer.bufferMode == 1) {
                    frame = buffer.pollFrame();
                } else {
                    frame = buffer.pollSmoothFrame();
                    long now = SystemClock.elapsedRealtime();
                    // ask for a key frame when nothing could be rendered for over a second
                    if (buffer.lastAvailableTime != 0L && frame == null) {
                        // lastAvailableTime is reset to now, so at most one key-frame request goes
                        // out per second of starvation, and none while requests are suppressed.
                        if (now - buffer.lastAvailableTime > 1000L && !buffer.suppressKeyFrameRequest) {
                            buffer.lastAvailableTime = now;
                            if (buffer.keyFrameCallback != null) {
                                buffer.keyFrameCallback.onRequestKeyFrame(buffer.sessionId);
                            }
                            Trace.debug("VideoBuffer", buffer.sessionId,
                                    "#R #reponse request key frame for long time no frame to render");
                        }
                    } else {
                        buffer.lastAvailableTime = now;
                    }
                    if (frame != null) {
                        if (buffer.lastPollTime == 0L) {
                            buffer.lastPollTime = now;
                        } else {
                            long interval = now - buffer.lastPollTime;
                            // The gap between successful polls is sorted into buckets: 200 to 400
                            // ms adds to the low sum, above 400 ms adds to the high sum, and every
                            // gap adds to the total.
                            if (interval > 200L && interval <= 400L) {
                                buffer.lowLevelDelaySum = (int) (buffer.lowLevelDelaySum + interval);
                            } else if (interval > 400L) {
                                buffer.highLevelDelaySum = (int) (buffer.highLevelDelaySum + interval);
                            }
                            buffer.totalDelaySum = (int) (buffer.totalDelaySum + interval);
                            buffer.lastPollTime = now;
                        }
                    }
                    // Once the total passes 2000 ms the buckets become percentages and the sums
                    // restart. For example, low 300, high 500 and total 2100 give a low ratio of
                    // 14 and a high ratio of 23 after integer division.
                    if (buffer.totalDelaySum > 2000) {
                        buffer.lowLevelRatio = buffer.lowLevelDelaySum * 100 / buffer.totalDelaySum;
                        buffer.highLevelRatio = buffer.highLevelDelaySum * 100 / buffer.totalDelaySum;
                        buffer.lowLevelDelaySum = 0;
                        buffer.highLevelDelaySum = 0;
                        buffer.totalDelaySum = 0;
                        Trace.debug("VideoBuffer", buffer.sessionId,
                                "video_render_diftime_over_lowlevel_ratio " + buffer.lowLevelRatio
                                + " video_render_diftime_over_highlevel_ratio" + buffer.highLevelRatio);
                    }
                }
                // Sampled after the poll; a depth of 4 or more later caps the render delay.
                int curCapacity = frameBuffer.size();
                if (frameBuffer.hasDroppedFrame()) {
                    framePool.recycle(frameBuffer.takeDroppedFrame());
                }
                if (frame != null) {
                    // Frames whose sequence is lower than the last one handled go back to the pool
                    // unrendered.
                    if (frame.sequence < lastTimestamp) {
                        framePool.recycle(frame);
                        frame = null;
                        continue;
                    }
                    lastTimestamp = frame.sequence;
                    // Only the screen-rotation term is reduced mod 360 before the sum. With device
                    // orientation 90, frame rotation 0 and screen rotation 0: (270 + 0 + 0) % 360
                    // = 270. With auto-rotate off the result is always 0.
                    int rotation = isAutoRotate() ? (360 - getDeviceOrientation() + frame.rotation + (360 - DisplayUtils.getScreenRotation(context)) % 360) % 360 : 0;
                    if (frame.width * frame.height > 0) {
                        // The listener hears about the first frame that has a non-zero size once
                        // per receiver instance; stopping the worker does not reset this.
                        if (!decoderReady) {
                            Trace.info(TAG, "onFirstFrameReadyForDecoder ->" + sessionId);
                            if (listener != null) {
                                listener.onFirstFrameReadyForDecoder(getSessionId());
                            }
                            decoderReady = true;
                        }
                        synchronized (codecLock) {
                            // Registration waits for a key frame, so delta frames arriving while
                            // the codec is dirty go to native code unregistered.
                            if (codecDirty && frame.keyFrame) {
                                if (registerCodec(frame.width, frame.height) != 0) {
                                    Trace.error(TAG, getSessionId(), "register codec failed!");
                                    // After a failed hardware registration, the software flags are
                                    // set and registration is retried once. codecDirty is cleared
                                    // whether or not the retry succeeds.
                                    if (CodecSelector.isHardwareCodec(codecType)) {
                                        Trace.error(TAG, getSessionId(), "codec fallback to sw!");
                                        CodecSelector.setSoftwareDecoder(false);
                                        CodecSelector.forceSoftwareDecoder.set(false);
                                        registerCodec(frame.width, frame.height);
                                    }
                                }
                                codecDirty = false;
                            }
                        }
                        if (isRendering()) {
                            lastRotation = nativeVideo.onRemoteFrameRending(nativeVideo.nativeHandle, frame.data, frame.dataLen, frame.keyFrame,
                                    frame.width, frame.height, rotation, frame.timestamp);
                        } else {
                            // With rendering off the frame counts as handled, so counters and
                            // delays still advance.
                            lastRotation = 0;
                        }
                        long decodeTime = SystemClock.elapsedRealtime();
                        // The gap is measured between successive frames with a non-zero size,
                        // whatever the native result was.
                        if (lastDecodeTime != 0) {
                            int decodeInterval = (int)(decodeTime - lastDecodeTime);
                            if (decodeInterval > maxDecodeInterval) {
                                maxDecodeInterval = decodeInterval;
                            }
                        }
                        lastDecodeTime = decodeTime;
                        // A negative native result means the frame was not shown; the branch below
                        // inspects -2000 and -2001 to decide whether the codec must change.
                        if (lastRotation >= 0) {
                            synchronized (statsLock) {
                                ++renderedCount;
                            }
                            if (lastRenderTime <= 0 || lastPts <= 0) {
                                lastRenderTime = frame.receiveTime;
                                lastPts = frame.timestamp;
                            } else {
                                // Worked example: if the timestamps advanced 1000 since the first
                                // frame and 960 ms have passed after adding smoothDelay,
                                // renderDelay is 40. That value falls within the 10 to 70 clamp,
                                // and it drops to 25 when at least 4 frames are queued.
                                long realDiff = (SystemClock.elapsedRealtime() - (lastRenderTime + smoothDelay));
                                long expectedDiff = frame.timestamp - lastPts;
                                renderDelay = expectedDiff - realDiff;
                                if (renderDelay > 70) {
                                    renderDelay = 70;
                                }
                                if (renderDelay < 10) {
                                    renderDelay = 10;
                                }
                                if (curCapacity >= 4) {
                                    renderDelay = Math.min(renderDelay, 25);
                                }
                            }
                            framePool.recycle(frame);
                            ++smoothCounter;
                            stallCounter = 0;
                            // After 61 rendered passes in a row, smoothDelay falls by 10, down to
                            // a floor of 0.
                            if (smoothCounter > 60) {
                                smoothDelay = smoothDelay - 10;
                                smoothCounter = 0;
                                if (smoothDelay > 0) {
                                    smoothDelay = smoothDelay;
                                } else {
                                    smoothDelay = 0;
                                }
                                Trace.debug(TAG, "smooth render delay decrease : " + smoothDelay);
                            }
                            break;
                        } else {
                            if (isHardwareCodec()) {
                                // On a hardware codec, -2000 switches to software and forces
                                // re-registration.
                                if (lastRotation == -2000) {
                                    CodecSelector.setSoftwareDecoder(false);
                                    synchronized (codecLock) {
                                        codecDirty = true;
                                    }
                                }
                            } else if (lastRotation == -2001) {
                                synchronized (codecLock) {
                                    if (codecType == 1) {
                                        hwCodecFailed = true;
                                        codecDirty = true;
                                    }
                                }
                            }
                            framePool.recycle(frame);
                            frame = null;
                        }
                    } else {
                        // A zero-size frame is returned to the pool without being decoded.
                        framePool.recycle(frame);
                    }
                } else {
                    // An empty poll retries after 20 ms. Eight empty polls in a row add 60 to
                    // smoothDelay, up to 300, which pushes later frames to render later.
                    renderDelay = 20L;
                    ++stallCounter;
                    smoothCounter = 0;
                    if (stallCounter > 7) {
                        smoothDelay = smoothDelay + 60;
                        stallCounter = 0;
                        if (smoothDelay > 300) {
                            smoothDelay = 300;
                        }
                        Trace.debug(TAG, "smooth render delay increase : " + smoothDelay);
                    }
                    break;
                }
            }

            // The pass is only reposted while not stopped and while a handler exists, so the chain
            // ends after stopWorker.
            if (!stopped.get()) {
                synchronized (workerLock) {
                    if (handler != null) {
                        handler.postDelayed(this, renderDelay);
                    }
                }
            }
        }
    }
}
