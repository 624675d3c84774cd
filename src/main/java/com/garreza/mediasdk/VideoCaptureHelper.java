/*
 * Drives an Android camera for one call channel. startVideoCapture opens a camera (the front
 * camera by default) and binds its preview to a SurfaceHolder or an off-screen SurfaceTexture.
 * initCamera then sets preview size, frame rate and format from the JSON video configuration
 * returned by VComMediaProxy. Each NV21 preview frame goes through a buffer callback that computes
 * its rotation, throttles it to the configured frame rate, hands it to
 * VComMediaProxy.inputExternalVideoData and, in display mode 1, converts and renders it locally.
 * checkCameraStall is meant to be polled to refocus the camera and to reopen one that produces no
 * frames, and stopVideoCapture tears everything down; the Camera object is also the lock shared by
 * the callback, stop and reopen.
 */
package com.garreza.mediasdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import vcom.rtc.SurfaceTextureHelper;

/**
 * Implements the SurfaceHolder callbacks so a SurfaceView can drive capture in display mode 2, and
 * StateListener so configuration broadcasts and foreground changes reach it. One instance holds at
 * most one open Camera at a time, in the camera field.
 */
public final class VideoCaptureHelper implements SurfaceHolder.Callback, StateListener {
    private final int callbackBufferCount = 3;
    /**
     * The open camera, or null. Besides holding the device, it is the monitor that the preview
     * callback, stopVideoCapture and checkCameraStall synchronize on, so a frame is not processed
     * while the camera is being released.
     */
    Camera camera = null;
    /**
     * Set true only after startPreview succeeds in initCamera; together with camera it makes
     * startVideoCapture return early when capture is already running.
     */
    boolean cameraStarted = false;
    private boolean frameOutputEnabled = true;
    Context context = null;
    String userCode = "";
    int channelIndex = -1;
    /**
     * Index passed to Camera.open; it starts at 1 but is replaced by findFrontCameraId on the
     * first start while useDefaultCameraId is true.
     */
    int cameraId = 1;
    String callTag = "";
    HashMap<Integer, String> cameraNames = null;
    /**
     * This and the report* flags below let each error or first-frame message be logged once per
     * capture session; stopping and reopening set them back to true.
     */
    private boolean reportInputError = true;
    boolean callOpened = false;
    /**
     * Numeric format code derived from the preview format in initCamera and sent with every frame;
     * -1 while no camera is open.
     */
    int videoFormat = -1;
    /**
     * When 1, checkCameraStall triggers autofocus every 2 seconds; stopVideoCapture resets it to
     * 0.
     */
    int autoFocusState = 0;
    private long lastFocusTime = 0;
    /**
     * Cleared after the first start picks the front camera, so later starts and reopens keep
     * whatever cameraId is then set.
     */
    boolean useDefaultCameraId = true;
    SurfaceHolder surfaceHolder = null;
    SurfaceTextureHelper textureHelper = null;
    ViewGroup viewContainer = null;
    SurfaceView surfaceView = null;
    private ByteBuffer inputBuffer = null;
    private int inputBufferSize = 0;
    private ByteBuffer outputBuffer = null;
    private int outputBufferSize = 0;
    private byte[] convertedFrame = null;
    private boolean visible = true;
    /**
     * Time of the last frame handed to inputExternalVideoData; 0 means none yet, which
     * onForegroundChanged treats as not stalled.
     */
    long lastInputTime = 0;
    boolean inputStalled = false;
    /**
     * Set when a camera is opened; checkCameraStall uses it with frameReceived to detect a camera
     * that started but delivered no frame within 2500 ms.
     */
    long captureStartTime = 0;
    boolean useFixedOrientation = false;
    boolean frameReceived = false;
    boolean reportShowError = true;
    boolean reportFirstInputFrame = true;
    boolean reportFirstCameraFrame = true;
    boolean reportNoParams = true;
    int fixedRotation = 0;
    /**
     * Selects the preview path. Mode 2 draws into surfaceHolder through setPreviewDisplay and
     * needs a holder before starting. Any other value previews into a SurfaceTextureHelper
     * texture, and mode 1 additionally renders each frame itself through renderPreviewFrame.
     */
    int displayMode = 1;
    /**
     * Read only by applyCodecResolution; values 5 and 6 restrict the channel to small fixed
     * resolutions.
     */
    int codecType = 0;
    /**
     * Flags sent with every frame; initCamera compares the configured flags with this value to
     * decide whether to push its own video parameters.
     */
    int defaultFlags = 10;
    OrientationTracker orientationListener = null;
    Logger logger = Logger.getInstance();
    /**
     * Throttle state for isFrameThrottled: the start of the current 3-second window and the
     * milliseconds of frame budget granted within it.
     */
    long throttleBaseTime = 0;
    long throttleCredit = 0;
    /**
     * Frames per second used for throttling and for choosing the preview fps range; overwritten
     * from the configuration in initCamera and reset to 15 on stop.
     */
    private int frameRate = 15;

    /**
     * Stores the holder and immediately tries to start capture, so in display mode 2 this is the
     * call that meets the holder requirement in startVideoCapture; a null holder is only logged.
     */
    public final void bindSurfaceHolder(SurfaceHolder holder) {
        if(holder != null) {
            this.surfaceHolder = holder;
            this.startVideoCapture();
            Logger.info("VComVideoHelper", "BindViewHolder: usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
        } else {
            Logger.error("VComVideoHelper", "BindViewHolder: holder:null, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
        }
    }

    /**
     * For codec types 5 and 6 (logged as H263 and mjpeg), makes sure the channel's configured
     * resolution is one the camera can deliver from a small fixed pair, and overrides the
     * configuration through setVideoParam when it is not. Other codec types are left untouched.
     * Any exception, including a failed Camera.open or malformed JSON, is caught and logged.
     */
    public final void applyCodecResolution(int channel) {
        if(this.codecType == 5) {
            try {
                // Reuses the open camera if there is one; otherwise a temporary camera is opened
                // only to read its preview sizes and is released right after.
                Camera probeCamera = this.camera;
                if(null == probeCamera) {
                    if(this.useDefaultCameraId) {
                        this.cameraId = findFrontCameraId();
                    }

                    probeCamera = Camera.open(this.cameraId);
                }

                List previewSizes = probeCamera.getParameters().getSupportedPreviewSizes();
                if(null == this.camera) {
                    // Only the temporary camera is released, so a running capture is not
                    // disturbed.
                    probeCamera.setPreviewCallbackWithBuffer(null);
                    probeCamera.release();
                }

                Collections.sort(previewSizes, new PreviewSizeComparator());
                int supports352x288 = 0;
                int supports176x144 = 0;
                int index = 0;
                while(index < previewSizes.size()) {
                    Camera.Size size = (Camera.Size)previewSizes.get(index);
                    // Sizes match in either orientation, so a portrait 144x176 entry counts as
                    // 176x144; the flag keeps a size listed twice from being logged twice.
                    if((size.width == 176 && size.height == 144 || size.width == 144 && size.height == 176) && supports176x144 == 0) {
                        Logger.info("VComVideoHelper", "Camera support 176*144 resolution.");
                        supports176x144 = 1;
                    }

                    if((size.width == 352 && size.height == 288 || size.width == 288 && size.height == 352) && supports352x288 == 0) {
                        Logger.info("VComVideoHelper", "Camera support 352*288 resolution.");
                        supports352x288 = 1;
                    }

                    ++index;
                }

                // With neither size available there is nothing to fall back to, so the
                // configuration is left as it is.
                if(supports176x144 == 0 && supports352x288 == 0) {
                    Logger.warn("VComVideoHelper", "Camera does not support resolution include 176*144 and 352*288.");
                    return;
                }

                String videoConfig = VComMediaProxy.getInstance().GetVideoParamConfigure(channel);
                if(!videoConfig.isEmpty()) {
                    Logger.info("VComVideoHelper", "GetVideoParamConfigure success. config:" + videoConfig);
                    JSONObject videoConfigJson = new JSONObject(videoConfig);
                    int width = videoConfigJson.getInt("width");
                    int height = videoConfigJson.getInt("height");
                    // Overrides when the configured size is neither 176x144 nor 352x288, or is one
                    // of them but the camera lacks it. Example: config 640x480 on a camera listing
                    // both gives 176x144 at 10 fps and bitrate 120; config 176x144 on a camera
                    // with only 352x288 gives 352x288 at bitrate 200.
                    if((width != 176 || height != 144) && (width != 352 || height != 288) || width == 176 && height == 144 && supports176x144 == 0 || width == 352 && height == 288 && supports352x288 == 0) {
                        if(supports176x144 != 0) {
                            VComMediaProxy.getInstance().setVideoParam(channel, 176, 144, 10, 120);
                            return;
                        }

                        if(supports352x288 != 0) {
                            VComMediaProxy.getInstance().setVideoParam(channel, 352, 288, 10, 200);
                        }
                    }

                    return;
                }

                Logger.error("VComVideoHelper", "Set H263 video config fail because the returned videoconfig is empty. channelIndex:" + channel);
                return;
            }
            catch(Exception e) {
                Logger.error("VComVideoHelper", "Set H263 video config fail., errorInfo:" + e.getMessage());
            }
        }
        else if(this.codecType == 6) {
            try {
                Camera probeCamera = this.camera;
                if(null == probeCamera) {
                    if(this.useDefaultCameraId) {
                        this.cameraId = findFrontCameraId();
                    }

                    probeCamera = Camera.open(this.cameraId);
                }

                List previewSizes = probeCamera.getParameters().getSupportedPreviewSizes();
                if(null == this.camera) {
                    probeCamera.setPreviewCallbackWithBuffer(null);
                    probeCamera.release();
                }

                Collections.sort(previewSizes, new PreviewSizeComparator());
                int supports176x144 = 0;
                int supports320x240 = 0;
                int index = 0;
                while(index < previewSizes.size()) {
                    Camera.Size size = (Camera.Size)previewSizes.get(index);
                    if((size.width == 176 && size.height == 144 || size.width == 144 && size.height == 176) && supports176x144 == 0) {
                        Logger.info("VComVideoHelper", "Camera support 176*144 resolution.");
                        supports176x144 = 1;
                    }

                    if((size.width == 320 && size.height == 240 || size.width == 240 && size.height == 320) && supports320x240 == 0) {
                        Logger.info("VComVideoHelper", "Camera support 320*240 resolution.");
                        supports320x240 = 1;
                    }

                    ++index;
                }

                if(supports176x144 == 0 && supports320x240 == 0) {
                    Logger.warn("VComVideoHelper", "Camera does not support resolution include 176*144 and 320*240.");
                    return;
                }

                String videoConfig = VComMediaProxy.getInstance().GetVideoParamConfigure(channel);
                if(!videoConfig.isEmpty()) {
                    Logger.info("VComVideoHelper", "GetVideoParamConfigure success. config:" + videoConfig);
                    JSONObject videoConfigJson = new JSONObject(videoConfig);
                    int width = videoConfigJson.getInt("width");
                    int height = videoConfigJson.getInt("height");
                    if((width != 176 || height != 144) && (width != 320 || height != 240) || width == 176 && height == 144 && supports176x144 == 0 || width == 320 && height == 240 && supports320x240 == 0) {
                        if(supports176x144 != 0) {
                            VComMediaProxy.getInstance().setVideoParam(channel, 176, 144, 6, 240);
                            return;
                        }

                        if(supports320x240 != 0) {
                            VComMediaProxy.getInstance().setVideoParam(channel, 320, 240, 6, 320);
                        }
                    }

                    return;
                }

                Logger.error("VComVideoHelper", "Set mjpeg video config fail because the returned videoconfig is empty. channelIndex:" + channel);
                return;
            }
            catch(Exception e) {
                Logger.error("VComVideoHelper", "Set mjpeg video config fail., errorInfo:" + e.getMessage());
            }
        }
    }

    /**
     * Meant to be called periodically while capturing. It refocuses every 2 seconds when
     * autoFocusState is 1. It reopens the camera when more than 2500 ms have passed since it was
     * opened without any preview frame arriving.
     */
    public final void checkCameraStall() {
        // lastFocusTime starts at 0, so the first call with autofocus enabled focuses at once.
        if(Logger.elapsed(this.lastFocusTime) > 2000 && this.autoFocusState == 1) {
            this.triggerAutoFocus();
            this.lastFocusTime = Logger.timestamp();
        }

        // captureStartTime != 0 excludes sessions that never opened a camera or were just reset;
        // frameReceived is set by the first callback that obtains parameters.
        if((this.camera != null || this.cameraStarted) && Logger.elapsed(this.captureStartTime) > 2500 && this.captureStartTime != 0 && !this.frameReceived) {
            Logger.warn("VComVideoHelper", "There is not video frame output frome camera, reopen camera.  usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
            try {
                synchronized(this.camera) {
                    this.camera.stopPreview();
                    this.camera.setPreviewCallbackWithBuffer(null);
                    this.camera.release();
                    this.camera = null;
                }
            }
            catch(Exception e) {
                Logger.error("VComVideoHelper", "Stop camera capture error in reopen camera process. usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", errorInfo:" + e.getMessage());
                synchronized(this.camera) {
                    this.camera = null;
                }
            }

            // Resets the same session state as stopVideoCapture but keeps userCode, channelIndex,
            // frameRate and autoFocusState, so the restarted camera feeds the same channel.
            this.cameraStarted = false;
            this.reportInputError = true;
            this.throttleBaseTime = 0;
            this.throttleCredit = 0;
            if(this.textureHelper != null) {
                this.textureHelper.dispose();
            }
            this.textureHelper = null;
            this.lastInputTime = 0;
            this.reportShowError = true;
            this.reportFirstInputFrame = true;
            this.reportFirstCameraFrame = true;
            this.reportNoParams = true;
            this.captureStartTime = 0;
            this.frameReceived = false;
            // startVideoCapture proceeds because camera is now null and cameraStarted false, and
            // it reuses cameraId since useDefaultCameraId was cleared on the first start.
            this.startVideoCapture();
        }
    }

    /**
     * Maps a preview width to the bitrate that initCamera pushes when it picks a size other than
     * the configured one. Examples: 176 gives 120, 320 gives 300, 640 gives 600, 1280 and 1920
     * give 1000, and 2000 or more gives 2000.
     */
    private static int chooseBitrate(int width) {
        int bitrate = 2000;
        if(width < 200) {
            bitrate = 120;
        }
        else if(width < 300) {
            bitrate = 200;
        }
        else if(width < 600) {
            bitrate = 300;
        }
        else if(width < 1000) {
            bitrate = 600;
        }
        else if(width < 2000) {
            bitrate = 1000;
        }

        return bitrate;
    }

    /**
     * Rotation attached to each frame, combining the sensor orientation with the rotation held by
     * orientationListener: the front camera subtracts it and the back camera adds it. Example:
     * front sensor 270 with listener rotation 90 gives (270+360-90)%360 = 180; back sensor 90 with
     * 90 gives 180. Requires orientationListener to be non-null.
     */
    private static int computeCameraRotation(VideoCaptureHelper helper) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(helper.cameraId, cameraInfo);
        int rotation = helper.orientationListener.rotation;
        if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = cameraInfo.orientation + 360 - rotation;
        }
        else {
            rotation = cameraInfo.orientation + rotation;
        }

        return rotation % 360;
    }

    /**
     * Returns the index of the first camera whose facing is front (CameraInfo facing 1), or 0 when
     * there is none, including when the device reports no cameras.
     */
    static int findFrontCameraId() {
        int ret = 0;
        for(int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); ++cameraIndex) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, cameraInfo);
            if(cameraInfo.facing == 1) {
                ret = cameraIndex;
                break;
            }
        }

        return ret;
    }

    /**
     * Caps the system camera count at the number of entries in cameraNames when that map is set,
     * and reports 1 rather than 0.
     */
    public final int getDeviceCount() {
        int count = Camera.getNumberOfCameras();
        if(this.cameraNames != null && count > this.cameraNames.size()) {
            count = this.cameraNames.size();
        }

        if(count == 0) {
            count = 1;
        }

        Logger.info("VComVideoHelper", "GetDeviceCount: count:" + count);
        return count;
    }

    /**
     * Returns null when cameraNames is unset or has no entry for the index.
     */
    public final String getDeviceName(int deviceIndex) {
        return this.cameraNames != null ? this.cameraNames.get(deviceIndex) : null;
    }

    // Drops frames that arrive faster than the configured frame rate; the budget resets every 3 seconds.
    private static boolean isFrameThrottled(VideoCaptureHelper helper) {
        // Integer milliseconds per frame: 15 fps gives 66, 30 fps gives 33.
        long frameInterval = 1000 / helper.frameRate;
        long now = Logger.timestamp();
        // A frame is throttled while the time since the window start, plus 10 ms slack, is still
        // below the budget already granted. Example at 15 fps: a frame at the window start grants
        // 66. One 30 ms later has 40 < 66 and is dropped. One 60 ms later has 70 and passes,
        // raising the budget to 132.
        if(now - helper.throttleBaseTime + 10 < helper.throttleCredit) {
            return true;
        }

        // The first frame after a reset starts the window; with a base of 0 it has already passed
        // the check above.
        if(helper.throttleBaseTime == 0) {
            helper.throttleBaseTime = now;
        }

        // After a pause the budget lags behind the clock and would admit a burst of frames;
        // restarting the window every 3 seconds limits that burst.
        if(now - helper.throttleBaseTime > 3000) {
            helper.throttleBaseTime = now;
            helper.throttleCredit = 0;
        }

        helper.throttleCredit += frameInterval;
        return false;
    }

    /**
     * Configures the open camera and starts its preview. It chooses the preview size, fps range
     * and NV21 format from the channel's configuration and registers three reusable callback
     * buffers and the frame callback. It then reports the resulting parameters back through
     * VComMediaProxy. Does nothing without a camera; any exception is logged and ends the setup.
     */
    private void initCamera() {
        if(this.camera == null) {
            return;
        }

        try {
            int width;
            int skip;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraId, cameraInfo);
            this.updateDisplayOrientation();
            Camera.Parameters parameters = this.camera.getParameters();
            List<Camera.Size> previewSizes = this.camera.getParameters().getSupportedPreviewSizes();

            // Sorted ascending by width, then by height, so index 0 is the smallest size and the
            // fallback search below finds the smallest size that is large enough.
            Collections.sort(previewSizes, new PreviewSizeComparator());
            boolean configChanged = true;
            skip = 0;
            // Defaults of 640x480 and bitrate 400 apply when the configuration is empty or returns
            // 0 for a field; fps falls back to the current frameRate.
            width = 640;
            int height = 480;

            int fps = this.frameRate;
            int bitrate = 400;

            String videoConfig = VComMediaProxy.getInstance().GetVideoParamConfigure(this.channelIndex);

            if(!videoConfig.isEmpty()) {
                JSONObject videoConfigJson = new JSONObject(videoConfig);
                width = videoConfigJson.getInt("width");
                if(width == 0)width = 640;
                height = videoConfigJson.getInt("height");
                if(height == 0)height = 480;
                int configFps = videoConfigJson.getInt("fps");
                if(configFps != 0)fps = configFps;
                this.frameRate = fps;
                bitrate = videoConfigJson.getInt("bitrate");
                if(bitrate == 0)bitrate = 400;
                int flags = videoConfigJson.getInt("flags");

                // A flags mismatch forces the chosen preview parameters to be pushed to the
                // channel later. An empty configuration means nothing is pushed unless a fallback
                // size is chosen below.
                if(flags != this.defaultFlags) {
                    Logger.warn("VComVideoHelper", "InitCamera: get video flags is not equal to default video flags, getFlags:" + flags + ", defaultFlags:" + this.defaultFlags);
                    configChanged = true;
                }
                else {
                    configChanged = false;
                }
            }
            else{
                configChanged = false;
            }

            // A camera with a single preview size gets it unconditionally, without touching
            // configChanged or bitrate.
            if (previewSizes.size() == 1) {
                parameters.setPreviewSize((previewSizes.get(0)).width, (previewSizes.get(0)).height);
            } else {
                boolean found = false;

                for (int i = 0; i < previewSizes.size(); i++) {
                    if (previewSizes.get(i).width == width && previewSizes.get(i).height == height) {
                        found = true;
                        parameters.setPreviewSize(width, height);
                        break;
                    }

                    // Records that 320x240 is available for the last fallback; when no exact match
                    // exists the loop runs to the end, so any listed 320x240 is seen.
                    if (previewSizes.get(i).width == 320 && previewSizes.get(i).height == 240) {
                        skip = 1;
                    }

                }

                // No exact match: take the smallest size that is not below the requested one.
                if (!found) {
                    for (int i = 0; i < previewSizes.size(); i++) {
                        // Example: a requested 800x600 on a camera listing 640x480, 960x720 and
                        // 1280x720 picks 960x720 with bitrate 600.
                        if (previewSizes.get(i).width >= width && previewSizes.get(i).height >= height) {
                            int sizeWidth = previewSizes.get(i).width;
                            int sizeHeight = previewSizes.get(i).height;
                            bitrate = VideoCaptureHelper.chooseBitrate(sizeWidth);
                            parameters.setPreviewSize((previewSizes.get(i)).width, (previewSizes.get(i)).height);
                            configChanged = true;

                            found = true;
                            break;
                        }
                    }

                }

                // Nothing is large enough: prefer 320x240 at bitrate 300, otherwise the smallest
                // listed size.
                if (!found) {
                    if (skip != 0) {
                        bitrate = VideoCaptureHelper.chooseBitrate(320);
                        parameters.setPreviewSize(320, 240);
                        configChanged = true;
                    } else if (previewSizes.size() > 0) {
                        int sizeWidth = (previewSizes.get(0)).width;
                        int sizeHeight = (previewSizes.get(0)).height;
                        bitrate = VideoCaptureHelper.chooseBitrate(sizeWidth);
                        parameters.setPreviewSize((previewSizes.get(0)).width, (previewSizes.get(0)).height);
                        configChanged = true;
                    }
                }
            }

            // Takes the first supported range whose lower and upper bounds both reach the target
            // fps, in the API's frames-per-second-times-1000 units. Example at 15 fps:
            // [7500,30000] is skipped and [15000,30000] is chosen. If none qualifies, the camera's
            // current range stays.
            List fpsRanges = parameters.getSupportedPreviewFpsRange();

            for (int i = 0; i < fpsRanges.size(); i++) {
                int[] fpsRange = (int[]) fpsRanges.get(i);
                if (fpsRange[0] >= fps * 1000 && fpsRange[1] >= fps * 1000) {
                    parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                    break;
                }
            }

            parameters.setPreviewFormat(ImageFormat.NV21);
            // A rejected parameter set is only logged; the camera is read again below so the
            // buffers and reports use what it actually accepted.
            try {
                this.camera.setParameters(parameters);
            } catch (Exception e) {
                Logger.error("VComVideoHelper", "InitCamera: SetParameters error! width:" + parameters.getPreviewSize().width + ", height:" + parameters.getPreviewSize().height + ", errorInfo:" + e.getMessage());
            }

            parameters = this.camera.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes per
            // buffer.
            int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;

            // With setPreviewCallbackWithBuffer the camera delivers frames only into queued
            // buffers; the callback re-queues each buffer after use, so these three circulate.
            for (int i = 0; i < 3; i++) {
                this.camera.addCallbackBuffer(new byte[bufferSize]);
            }

            this.camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                // Runs for each preview frame. It locks the camera so stop and reopen cannot
                // release it mid-frame, computes the frame rotation and applies the frame-rate
                // throttle. It then feeds the frame to inputExternalVideoData and, in display mode
                // 1, renders it locally; an exception is logged for that frame only.
                @Override
                public void onPreviewFrame(byte[] data, Camera previewCamera) {
                    try {
                        // The camera field may already be null after a stop, in which case the
                        // frame is ignored.
                        if (VideoCaptureHelper.this.camera != null) {
                            synchronized (VideoCaptureHelper.this.camera) {
                                Camera.Parameters frameParams = VideoCaptureHelper.this.camera.getParameters();
                                if (frameParams == null) {
                                    if (VideoCaptureHelper.this.reportNoParams) {
                                        Logger.info("VComVideoHelper", "Camera output first video frame but getParameters fail.");
                                        VideoCaptureHelper.this.reportNoParams = false;
                                    }

                                    return;
                                }

                                // Marks the camera as alive for checkCameraStall, even if the
                                // frame is later throttled or empty.
                                VideoCaptureHelper.this.frameReceived = true;
                                if (VideoCaptureHelper.this.reportFirstCameraFrame) {
                                    Logger.info("VComVideoHelper", "Camera output first video frame.");
                                    VideoCaptureHelper.this.reportFirstCameraFrame = false;
                                }

                                if (data != null) {
                                    if (data.length != 0 && VideoCaptureHelper.this.frameOutputEnabled) {
                                        // Timestamp truncated to int for inputExternalVideoData.
                                        int timestamp = ((int) Logger.timestamp());
                                        int rotation = 0;
                                        // Without fixed orientation and without an orientation
                                        // listener, rotation stays 0.
                                        if (!VideoCaptureHelper.this.useFixedOrientation) {
                                            if (VideoCaptureHelper.this.orientationListener != null) {
                                                rotation = VideoCaptureHelper.computeCameraRotation(VideoCaptureHelper.this);
                                                // When MediaConfig.tempState is 2 and the
                                                // configuration is portrait (value 1), the listener
                                                // rotation is subtracted again with wrap-around, and
                                                // a result of 0 or 180 becomes 90. Example: computed
                                                // 180 with listener 90 gives 90; computed 0 with
                                                // listener 90 gives 270.
                                                if (MediaConfig.tempState == 2 && VideoCaptureHelper.this.context.getResources().getConfiguration().orientation == 1) {
                                                    if (rotation < VideoCaptureHelper.this.orientationListener.rotation) {
                                                        rotation = rotation + 360 - VideoCaptureHelper.this.orientationListener.rotation;
                                                    } else {
                                                        rotation -= VideoCaptureHelper.this.orientationListener.rotation;
                                                    }

                                                    if (rotation == 0 || 180 == rotation) {
                                                        rotation = 90;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Fixed orientation sends fixedRotation unchanged and,
                                            // in display mode 2, also reapplies it to the
                                            // on-screen preview on every frame.
                                            rotation = VideoCaptureHelper.this.fixedRotation;
                                            if (VideoCaptureHelper.this.camera != null && VideoCaptureHelper.this.displayMode == 2) {
                                                VideoCaptureHelper.this.camera.setDisplayOrientation(VideoCaptureHelper.this.fixedRotation);
                                            }
                                        }

                                        // Throttled frames are neither sent nor rendered, but
                                        // their buffer is still returned to the camera below.
                                        if (!VideoCaptureHelper.isFrameThrottled(VideoCaptureHelper.this)) {
                                            if (VideoCaptureHelper.this.reportFirstInputFrame) {
                                                Logger.info("VComVideoHelper", "Input external first video frame.");
                                                VideoCaptureHelper.this.reportFirstInputFrame = false;
                                            }

                                            VideoCaptureHelper.this.lastInputTime = Logger.timestamp();
                                            int ret = VComMediaProxy.getInstance().inputExternalVideoData(VideoCaptureHelper.this.userCode, VideoCaptureHelper.this.channelIndex, data, data.length, timestamp, VideoCaptureHelper.this.videoFormat, frameParams.getPreviewSize().width, frameParams.getPreviewSize().height, rotation, VideoCaptureHelper.this.defaultFlags, "");
                                            // Only the first failure per session is logged;
                                            // reportInputError is set back on stop or reopen.
                                            if (ret != 0 && VideoCaptureHelper.this.reportInputError) {
                                                VideoCaptureHelper.this.reportInputError = false;
                                                Logger.error("VComVideoHelper", "InitCamera: InputExternalVideoData fail! ret:" + String.valueOf(ret));
                                            }

                                            // Only display mode 1 renders locally; in mode 2 the
                                            // camera draws its own preview into the SurfaceHolder.
                                            if (VideoCaptureHelper.this.displayMode == 1) {
                                                ret = VideoCaptureHelper.renderPreviewFrame(VideoCaptureHelper.this, data, data.length, frameParams.getPreviewSize().width, frameParams.getPreviewSize().height, rotation);
                                                if (ret != 0 && VideoCaptureHelper.this.reportShowError) {
                                                    VideoCaptureHelper.this.reportShowError = false;
                                                    Logger.error("VComVideoHelper", "InitCamera: ShowCameraVideo fail! ret:" + String.valueOf(ret));
                                                }
                                            }
                                        }
                                    }

                                    // Returns the buffer to the camera's queue; without this the
                                    // three buffers would run out and frames would stop arriving.
                                    VideoCaptureHelper.this.camera.addCallbackBuffer(data);
                                }

                                return;
                            }
                        }

                        return;
                    } catch (Exception e) {
                        Logger.error("VComVideoHelper", "InitCamera: onPreviewFrame method error! errorInfo:" + e.getMessage());
                        return;
                    }
                }
            });

            Logger.info("VComVideoHelper", "InitCamera: call setPreviewCallbackWithBuffer success.");
            this.camera.startPreview();
            Logger.info("VComVideoHelper", "InitCamera: call startPreview success.");
            // Set only after startPreview returns, so an exception before this point leaves
            // cameraStarted false.
            this.cameraStarted = true;
            // Parameters are read again so the size and format reported below are the ones in
            // effect; if getParameters returns null, the earlier values are kept.
            Camera.Parameters currentParams = this.camera.getParameters();
            if (currentParams != null) {
                previewSize = currentParams.getPreviewSize();
                parameters = currentParams;
            }

            // Translates the Android preview format into the numeric code used by VComMediaProxy;
            // an unlisted format is logged and videoFormat keeps its previous value.
            if (parameters.getPreviewFormat() == ImageFormat.NV21) {
                this.videoFormat = 13;
            } else if (parameters.getPreviewFormat() == ImageFormat.YV12) {
                this.videoFormat = 2;
            } else if (parameters.getPreviewFormat() == ImageFormat.NV16) {
                this.videoFormat = 12;
            } else if (parameters.getPreviewFormat() == ImageFormat.YUY2) {
                this.videoFormat = 3;
            } else if (parameters.getPreviewFormat() == ImageFormat.RGB_565) {
                this.videoFormat = 8;
            } else {
                Logger.info("VComVideoHelper", "InitCamera: unknow camera privew format:" + parameters.getPreviewFormat() + ", usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
            }

            int[] previewFpsRange = new int[2];
            parameters.getPreviewFpsRange(previewFpsRange);
            // The channel gets the actual preview size and the upper bound of the fps range in
            // whole frames, so [15000,30000] reports 30 fps. The external format is updated
            // whether or not the parameters were pushed.
            if (configChanged) {
                VComMediaProxy.getInstance().setVideoParam(this.channelIndex, previewSize.width, previewSize.height, previewFpsRange[1] / 1000, bitrate);
                Logger.info("VComVideoHelper", "InitCamera: SetVideoParamConfigure: channelIndex:" + this.channelIndex + ", width:" + previewSize.width + ", height:" + previewSize.height + ", fps:" + previewFpsRange[1] / 1000 + ", bitRate:" + bitrate + ", flags:10");
            }
            VComMediaProxy.getInstance().setExternalVideoFormat(this.userCode, this.channelIndex, this.videoFormat, previewSize.width, previewSize.height, previewFpsRange[1] / 1000, "");

        }catch(Exception e){
            Logger.error("VComVideoHelper", "InitCamera: init camera error, errorinfo: " + e.getMessage() + ", usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", errorInfo: " + e.getMessage());
            return;
        }

    }

    @Override
    public final void onBroadcastReceive(Context receiveContext, Intent intent) {
        // On a configuration change, the preview's display orientation is recomputed from the
        // current screen rotation.
        if(intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
            if(receiveContext != null) {
                int orientation = receiveContext.getResources().getConfiguration().orientation;
                this.updateDisplayOrientation();
                Logger.info("VComVideoHelper", "OnBroadcastReceive: Configuration orientation changed.");
            }
        }
    }

    /**
     * Records visibility. Input is flagged as stalled when the app is visible, capture is running
     * and more than 500 ms have passed since the last frame was fed; before any frame
     * lastInputTime is 0 and no stall is reported.
     */
    @Override
    public final void onForegroundChanged(boolean foreground) {
        this.visible = foreground;
        boolean stalled = this.visible && this.cameraStarted && Logger.elapsed(this.lastInputTime) > 500 && this.lastInputTime != 0?true:false;
        this.inputStalled = stalled;
    }

    /**
     * Converts one NV21 frame for local display. It copies the frame into a direct buffer and has
     * VComMediaProxy convert it to RGB565 when renderType is 2, or to I420 otherwise. The result
     * goes to RendererHelper or FrameDispatcher. The buffers are cached on the helper and
     * reallocated only when their size changes. Returns 0 on success and a distinct negative code
     * for each failing step.
     */
    private static int renderPreviewFrame(VideoCaptureHelper helper, byte[] data, int length, int width, int height, int rotation) {
        if(helper.inputBuffer == null || helper.inputBufferSize != length) {
            helper.inputBuffer = null;
            helper.inputBuffer = ByteBuffer.allocateDirect(length);
            if(helper.inputBuffer == null) {
                return -1;
            }

            helper.inputBufferSize = length;
        }

        ((Buffer) helper.inputBuffer).position(0);
        // The position reset just above makes every frame overwrite the buffer from its start.
        helper.inputBuffer.put(data);
        // I420 takes 12 bits per pixel and RGB565 takes 16, so 640x480 needs 460800 or 614400
        // bytes.
        int frameSize = width * height * 3 / 2;
        if(VComMediaProxy.getInstance().renderType == 2) {
            frameSize = width * height * 2;
        }

        if(helper.outputBuffer == null || helper.outputBufferSize != frameSize) {
            helper.outputBuffer = null;
            helper.outputBuffer = ByteBuffer.allocateDirect(frameSize);
            if(helper.outputBuffer == null) {
                return -2;
            }

            helper.outputBufferSize = frameSize;
        }

        ((Buffer) helper.outputBuffer).position(0);
        if(helper.convertedFrame == null || helper.convertedFrame.length != frameSize) {
            helper.convertedFrame = null;
            helper.convertedFrame = new byte[frameSize];
            if(helper.convertedFrame == null) {
                return -3;
            }
        }

        // The output position was reset before conversion, so get copies the whole converted frame
        // from the start into convertedFrame.
        if(VComMediaProxy.getInstance().renderType == 2) {
            if(VComMediaProxy.getInstance().NV21ToRGB565(helper.inputBuffer, helper.outputBuffer, width, height) != 0) {
                return -4;
            }

            helper.outputBuffer.get(helper.convertedFrame);
            RendererHelper.getInstance().drawFrame(helper.userCode, helper.channelIndex, helper.convertedFrame, width, height, rotation);
        }
        else {
            int ret = VComMediaProxy.getInstance().NV21ToI420(helper.inputBuffer, helper.outputBuffer, width, height);
            if(ret != 0) {
                return -5;
            }

            helper.outputBuffer.get(helper.convertedFrame);
            FrameDispatcher.getInstance().dispatchFrame(helper.userCode, helper.channelIndex, helper.convertedFrame, helper.convertedFrame.length, width, height, rotation);
        }

        return 0;
    }

    /**
     * Must run before startVideoCapture in each session, because stopVideoCapture clears both
     * values.
     */
    public final void setChannel(String userCode, int channelIndex) {
        this.userCode = userCode;
        this.channelIndex = channelIndex;
    }

    /**
     * Opens and starts the camera unless it is already running. Returns 0 when started, already
     * started, not in an open call, or after an exception. Returns 102 in display mode 2 without a
     * holder, 109 with no camera device and 127 when no SurfaceTexture could be created.
     * Synchronized so two callers cannot both open the camera.
     */
    public final synchronized int startVideoCapture() {
        int ret = 0;
        try {
            // The orientation listener is enabled on every call, even when the method then returns
            // early.
            if(this.orientationListener != null) {
                this.orientationListener.enable();
            }

            if(this.camera != null || this.cameraStarted) {
                Logger.info("VComVideoHelper", "StartVideoCapture: video capture had been started, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
                return 0;
            }

            if(!this.callOpened) {
                Logger.error("VComVideoHelper", "StartVideoCapture: Do not start video capture because callOpenFlag is false, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
                return 0;
            }

            if(this.displayMode == 2&&this.surfaceHolder == null) {
                return 102;
            }

            if(this.camera == null) {
                if(this.getDeviceCount() == 0) {
                    ret = 109;
                    Logger.error("VComVideoHelper", "StartVideoCapture: There is no camera device in system! ret:" + ret);
                    return ret;
                }

                // The front camera is chosen only on the first start; afterwards cameraId is kept.
                if(this.useDefaultCameraId) {
                    this.cameraId = VideoCaptureHelper.findFrontCameraId();
                    this.useDefaultCameraId = false;
                }

                if(this.displayMode == 2) {
                    this.camera = Camera.open(this.cameraId);
                    this.camera.setPreviewDisplay(this.surfaceHolder);
                }
                else {
                    // Display modes other than 2 preview into an off-screen texture, since the
                    // camera needs a preview target before startPreview.
                    this.textureHelper = SurfaceTextureHelper.create("VComCameraCapture", null);
                    if(this.textureHelper != null && this.textureHelper.getSurfaceTexture() != null) {
                        this.camera = Camera.open(this.cameraId);
                        this.camera.setPreviewTexture(this.textureHelper.getSurfaceTexture());
                    }
                    else {
                        ret = 127;
                        Logger.error("VComVideoHelper", "StartVideoCapture: Create surface texture fail, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", ret:" + ret);
                        return ret;
                    }
                }

                this.initCamera();
                // Starts the 2500 ms window that checkCameraStall uses to detect a camera that
                // delivers no frames.
                this.captureStartTime = Logger.timestamp();
                Logger.info("VComVideoHelper", "StartVideoCapture: Start video capture, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", startCaptureTime:" + this.captureStartTime);
            }
        }
        catch(Exception e) {
            // A camera that failed during setup is released so the next start opens it afresh.
            if(this.camera != null) {
                this.camera.release();
                this.camera = null;
                this.videoFormat = -1;
            }

            Logger.error("VComVideoHelper", "StartVideoCapture: Start video capture error, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", errorInfo:" + e.getMessage());
        }

        return ret;
    }

    /**
     * Stops the preview, releases the camera and resets the per-session fields, including
     * frameRate, autoFocusState, userCode and channelIndex. Does nothing when no camera is open;
     * an exception is logged.
     */
    public final void stopVideoCapture() {
        try {
            if (this.camera != null) {
                synchronized (this.camera) {
                    // All teardown runs under the camera lock, so a preview callback already in
                    // progress finishes before the camera is released.
                    if (this.orientationListener != null) {
                        this.orientationListener.disable();
                    }

                    this.camera.stopPreview();
                    // The frame callback is detached before release so no further frames are
                    // delivered to it.
                    this.camera.setPreviewCallbackWithBuffer(null);
                    this.cameraStarted = false;
                    this.videoFormat = -1;
                    this.camera.release();
                    this.camera = null;
                    this.reportInputError = true;
                    this.throttleBaseTime = 0;
                    this.throttleCredit = 0;
                    this.frameRate = 15;
                    this.autoFocusState = 0;
                    if (this.textureHelper != null) {
                        this.textureHelper.dispose();
                    }
                    this.textureHelper = null;
                    this.lastInputTime = 0;
                    this.reportShowError = true;
                    this.reportFirstInputFrame = true;
                    this.reportFirstCameraFrame = true;
                    this.reportNoParams = true;
                    this.captureStartTime = 0;
                    this.frameReceived = false;
                    Logger.info("VComVideoHelper", "StopVideoCapture: Stop video capture, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex);
                    // Clearing the channel means setChannel must be called again before the next
                    // start.
                    this.userCode = "";
                    this.channelIndex = -1;

                    return;
                }
            }

            return;
        } catch (Exception e) {
            Logger.error("VComVideoHelper", "StopVideoCapture: Stop video capture error, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", errorInfo:" + e.getMessage());
            return;
        }
    }

    /**
     * In display mode 2 only the holder reference is updated; the running preview is not
     * reconfigured for the new size.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(this.displayMode == 2) {
            this.surfaceHolder = holder;
            Logger.info("VComVideoHelper", "surfaceChanged: usercode:" + this.userCode + ", channelindex:" + this.channelIndex + ", width:" + width + ", height:" + height);
        }
    }

    /**
     * In display mode 2, a newly created surface starts capture through bindSurfaceHolder.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if(this.displayMode == 2) {
            this.surfaceHolder = holder;
            this.bindSurfaceHolder(holder);
            Logger.info("VComVideoHelper", "surfaceCreated: usercode:" + this.userCode + ", channelindex:" + this.channelIndex);
        }
    }

    /**
     * Only forgets the holder; the camera keeps running until stopVideoCapture is called.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if(this.displayMode == 2) {
            this.surfaceHolder = null;
            Logger.info("VComVideoHelper", "surfaceDestroyed: usercode:" + this.userCode + ", channelindex:" + this.channelIndex);
        }
    }

    /**
     * Requests one autofocus cycle without a callback; any exception, such as from a camera that
     * cannot focus, is ignored.
     */
    public final void triggerAutoFocus() {
        Camera focusCamera = this.camera;
        if(focusCamera != null && this.cameraStarted) {
            try {
                focusCamera.autoFocus(null);
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Removes surfaceView from viewContainer when it is a child, then drops the holder, view and
     * container references.
     */
    public final void unbindVideoRenderer() {
        if(this.viewContainer != null && this.viewContainer.getChildCount() > 0) {
            for(int index = 0; index < this.viewContainer.getChildCount(); ++index) {
                View child = this.viewContainer.getChildAt(index);
                if(this.surfaceView.equals(child)) {
                    this.viewContainer.removeView(this.surfaceView);
                    Logger.info("VComVideoHelper", "UnBindVideoRenderer: remove surfaceview! usercode:" + this.userCode + ", channelindex:" + this.channelIndex);
                }
            }
        }

        this.surfaceHolder = null;
        this.surfaceView = null;
        this.viewContainer = null;
    }

    /**
     * Sets the on-screen preview rotation from the display rotation and the camera's mounting,
     * mirroring for the front camera. Example: front sensor 270 on an unrotated display gives
     * (360-270)%360 = 90; back sensor 90 with display rotation 90 gives 0.
     */
    public final void updateDisplayOrientation() {
        if(this.context == null) {
            return;
        }

        if(this.camera == null) {
            return;
        }

        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraId, cameraInfo);
            int degrees = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // Maps the Surface rotation constants 0 to 3 to 0, 90, 180 and 270 degrees; any other
            // value counts as 0.
            switch(degrees) {
                case 0: {
                    degrees = 0;
                    break;
                }
                case 1: {
                    degrees = 90;
                    break;
                }
                case 2: {
                    degrees = 180;
                    break;
                }
                case 3: {
                    degrees = 270;
                    break;
                }
                default: {
                    degrees = 0;
                    break;
                }
            }

            if(cameraInfo.facing == 1) {
                degrees = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
            }
            else {
                degrees = (cameraInfo.orientation - degrees + 360) % 360;
            }

            this.camera.setDisplayOrientation(degrees);
            return;
        }
        catch(Exception e) {
            Logger.error("VComVideoHelper", "SetCameraDisplayOrientation error, usercode:" + this.userCode + ", channelIndex:" + this.channelIndex + ", errorInfo:" + e.getMessage());
        }
    }

    /**
     * Orders preview sizes by width ascending, then by height ascending; equal sizes compare as 0.
     */
    final class PreviewSizeComparator implements Comparator {

        @Override
        public final int compare(Object lhs, Object rhs) {
            Camera.Size left = (Camera.Size)lhs;
            Camera.Size right = (Camera.Size)rhs;
            if(left.width == right.width) {
                if(left.height != right.height) {
                    if(left.height > right.height) {
                        return 1;
                    }
                    else {
                        return -1;
                    }
                }
                else {
                    return 0;
                }
            }
            else if(left.width <= right.width) {
                return -1;

            }
            else {
                return 1;
            }
        }
    }
}
