/*
 * Bridges application code and the native media library loaded below: public wrappers adjust
 * arguments and drive the Java capture, render and playback helpers, then call the matching native
 * method. Native events arrive through the VComSDKEvent and VComSDKMediaEvent callbacks
 * implemented here. Control events are packed into a Bundle tagged with an integer message type
 * and posted to a main-looper Handler, which unpacks them and calls every registered listener.
 * Video frames and played audio are instead handled on the calling thread and routed straight to
 * the renderer helpers or the audio player. initialize must succeed before the helpers are usable:
 * it wires them to the Context, starts a 20 ms polling thread and prepares the font file, and
 * release undoes this work.
 */
package com.garreza.mediasdk;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.json.JSONObject;

import vcom.rtc.ContextUtils;

/**
 * @ingroup java
 * 多媒体接口类。
 */
public class VComMediaProxy implements VComSDKEvent, VComSDKMediaEvent {

    /**
     * Single shared proxy, created lazily by the synchronized getInstance so that concurrent first
     * calls still produce one object.
     */
    private static VComMediaProxy instance;

    /**
     * Registered listeners. Iteration, add and remove all happen inside synchronized blocks on
     * this vector. addEventListener compares by reference, so the same object is never stored
     * twice.
     */
    private Vector<VComSDKEvent> eventListeners = new Vector<VComSDKEvent>();

    /**
     * Created by the first addEventListener call and never cleared afterwards. Until it exists,
     * every posting On* callback returns early and its event is lost.
     */
    private EventHandler eventHandler = null;

    /**
     * Helpers created together with the proxy. initialize gives them the Context and registers
     * them, while release and resetSession stop their capture or playback. The two renderer
     * helpers are obtained through getInstance rather than constructed here.
     */
    AudioHelper audioHelper = new AudioHelper();
    VideoCaptureHelper videoHelper = new VideoCaptureHelper();
    ScreenHelper screenHelper = new ScreenHelper();
    RendererHelper rendererHelper = RendererHelper.getInstance();
    FrameDispatcher glRendererHelper = FrameDispatcher.getInstance();
    private AudioPlayer audioPlayer = new AudioPlayer();
    private FaceDetectHelper faceDetector = new FaceDetectHelper();

    /**
     * Set by OnLoginSystem when a login succeeds. openLocalStream tags local capture with it, and
     * OnLocalVideoData falls back to it when a frame carries an empty user code.
     */
    String userCode = "";
    /**
     * Cached by OnConferenceResult only when the result carries error code 0.
     */
    String conferenceId = "";
    private Logger logger = Logger.getInstance();
    /**
     * Chooses the frame path in OnLocalVideoData and OnRemoteVideoData. Only value 1 sends frames
     * to glRendererHelper; any other value sends them to rendererHelper. resetSession sets it back
     * to 0.
     */
    int renderType = 0;
    /**
     * Guards initialize and release against repeated calls. A second initialize returns 0 without
     * doing any work, and a release before initialize returns 0 without calling native code.
     */
    private boolean initialized = false;
    /**
     * The only write in this class is the reset to -1 in resetSession.
     */
    int cameraId = -1;
    Context context = null;
    /**
     * Volatile because the timer thread reads it in its loop condition while initialize and
     * release replace or clear it on other threads.
     */
    private volatile TimerThread timerThread = null;
    /**
     * Set to true by release so the loop exits. initialize resets it to false before starting a
     * new thread, which would otherwise stop at once.
     */
    private volatile boolean timerStopped = false;
    /**
     * Time of the last logged timer error. It limits warnings to one per 5000 ms and is reset to 0
     * by release.
     */
    private long lastErrorTime = 0L;
    /**
     * Holds the last display mode passed through setParamInt with parameter 32.
     */
    int renderMode = 1;
    /**
     * Absolute font path filled at the end of initialize. It stays empty if the asset copy failed,
     * and setParamString injects it into parameter 15 values.
     */
    private String fontFilePath = "";

    static {
        // Runs when the class is first initialized, so the native library is bound before any
        // native method of this class can be called.
        System.loadLibrary("vcom_mediasdk");
    }

    /**
     * Moves event delivery onto the main looper, so listeners always run on the main thread
     * whatever thread the native callback used. Each message carries only a Bundle, and its
     * "messagetype" integer selects the case.
     */
    final class EventHandler extends Handler {
        public EventHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 如果没有外部回调监听类就不进行处理
            if (eventListeners.size() == 0) {
                return;
            }
            // The message type numbers match the values set by the On* methods at the end of the
            // class, for example 4 for OnConferenceResult and 17 for OnSDKCommEvent.
            Bundle bundle = msg.getData();
            int messageType = bundle.getInt("messagetype");
            // Defaults for every possible field. Each case overwrites only the keys it reads, and
            // Bundle getters return 0 or null for keys that are absent.
            String userCode = "";
            int errorCode = 0;
            String conferenceId = "";
            int channelIndex = 0;
            int action = 0;
            String fileName = "";
            String businessParam = "";
            String extParam = "";
            int recordId = 0;
            int fileLength = 0;
            int duration = 0;
            String md5 = "";
            int fileId = 0;
            int progress = 0;
            int flags = 0;
            int msgType = 0;
            int msgId = 0;
            int mediaFileId = 0;
            int eventType = 0;
            int intParam = 0;
            int intParam1 = 0;
            int intParam2 = 0;
            String strParam = "";
            String message = "";
            String resourceId = "";
            int resourceType = 0;
            int reconnect = 0;
            int networkStatus = 0;
            int upLoadBitrate = 0;
            int downLoadBitrate = 0;
            int upLoadLostRate = 0;
            int downLoadLostRate = 0;

            // 这里将msg的数据转为各个事件方法的参数进行调用
            synchronized (eventListeners) {
                // The switch sits inside the listener loop, so the Bundle is read again for each
                // listener and every listener receives identical arguments.
                for (int i = 0; i < eventListeners.size(); i++) {
                    VComSDKEvent eventCallback = eventListeners.get(i);
                    switch (messageType) {
                        case 1:
                            userCode = bundle.getString("usercode");
                            errorCode = bundle.getInt("errorcode");
                            reconnect = bundle.getInt("reconnect");
                            eventCallback.OnLoginSystem(userCode, errorCode, reconnect);
                            break;
                        case 2:
                            errorCode = bundle.getInt("errorcode");
                            eventCallback.OnDisconnect(errorCode);
                            // resetSession runs after each listener's OnDisconnect. With two
                            // listeners, capture is stopped and the renderers are released twice
                            // for one disconnect.
                            resetSession();
                            break;
                        case 3:
                            errorCode = bundle.getInt("errorcode");
                            eventCallback.OnServerKickout(errorCode);
                            break;
                        case 4:
                            action = bundle.getInt("action");
                            conferenceId = bundle.getString("conferenceid");
                            errorCode = bundle.getInt("errorcode");
                            eventCallback.OnConferenceResult(action, conferenceId, errorCode);
                            break;
                        case 5:
                            userCode = bundle.getString("usercode");
                            action = bundle.getInt("action");
                            conferenceId = bundle.getString("conferenceid");
                            eventCallback.OnConferenceUser(userCode, action, conferenceId);
                            //当退出会议并为最后一个通知用户的通知时候，清理渲染对应的代码
                            if (2 == action && i + 1 == eventListeners.size() && glRendererHelper != null) {
                                FrameDispatcher dispatcher = glRendererHelper;
                                for (int index = 0; index < dispatcher.maxRenderers; index++) {
                                    if (dispatcher.renderers[index] != null && dispatcher.renderers[index].userCode.equals(userCode)) {
                                        dispatcher.renderers[index].release();
                                    }
                                }
                                Logger.info("VComGlRendererHelper", "RemoveVideoRendererByUserCode: usercode:" + userCode);
                            }
                            break;
                        case 6:
                            userCode = bundle.getString("usercode");
                            recordId = bundle.getInt("recordid");
                            errorCode = bundle.getInt("errorcode");
                            fileName = bundle.getString("filename");
                            fileLength = bundle.getInt("filelength");
                            duration = bundle.getInt("duration");
                            md5 = bundle.getString("md5");
                            businessParam = bundle.getString("businessparam");
                            eventCallback.OnRecordResult(userCode, recordId, errorCode, fileName, fileLength, duration, md5, businessParam);
                            break;
                        case 7:
                            userCode = bundle.getString("usercode");
                            channelIndex = bundle.getInt("channelindex");
                            errorCode = bundle.getInt("errorcode");
                            fileName = bundle.getString("filename");
                            businessParam = bundle.getString("businessparam");
                            extParam = bundle.getString("extparam");
                            eventCallback.OnSnapShotResult(userCode, channelIndex, errorCode, fileName, businessParam, extParam);
                            break;
                        case 8:
                            fileId = bundle.getInt("fileid");
                            errorCode = bundle.getInt("errorcode");
                            progress = bundle.getInt("progress");
                            fileName = bundle.getString("filename");
                            fileLength = bundle.getInt("filelength");
                            flags = bundle.getInt("flags");
                            businessParam = bundle.getString("businessparam");
                            eventCallback.OnSendFileStatus(fileId, errorCode, progress, fileName, fileLength, flags, businessParam);
                            break;
                        case 9:
                            userCode = bundle.getString("usercode");
                            msgType = bundle.getInt("msgtype");
                            message = bundle.getString("message");
                            eventCallback.OnReceiveMessage(userCode, msgType, message);
                            break;
                        case 10:
                            msgId = bundle.getInt("messageid");
                            errorCode = bundle.getInt("errorcode");
                            eventCallback.OnSendMessage(msgId, errorCode);
                            break;
                        case 11:
                            mediaFileId = bundle.getInt("mediafileid");
                            eventType = bundle.getInt("eventtype");
                            intParam = bundle.getInt("intparam");
                            strParam = bundle.getString("strparam");
                            eventCallback.OnMediaFileControlEvent(mediaFileId, eventType, intParam, strParam);
                            break;
                        case 12:
                            resourceId = bundle.getString("resourceid");
                            errorCode = bundle.getInt("errorcode");
                            resourceType = bundle.getInt("resourcetype");
                            businessParam = bundle.getString("businessparam");
                            md5 = bundle.getString("md5");
                            strParam = bundle.getString("strparam");
                            eventCallback.OnMediaResourceResult(resourceId, errorCode, resourceType, businessParam, md5, strParam);
                            break;
                        case 13:
                            eventType = bundle.getInt("eventtype");
                            errorCode = bundle.getInt("errorcode");
                            strParam = bundle.getString("eventvalue");
                            eventCallback.OnQueueEvent(eventType, errorCode, strParam);
                            break;
                        case 14:
                            eventType = bundle.getInt("eventtype");
                            errorCode = bundle.getInt("errorcode");
                            strParam = bundle.getString("eventvalue");
                            eventCallback.OnAIAbilityEvent(eventType, errorCode, strParam);
                            break;
                        case 15:
                            userCode = bundle.getString("usercode");
                            networkStatus = bundle.getInt("networkstatus");
                            upLoadBitrate = bundle.getInt("uploadbitrate");
                            downLoadBitrate = bundle.getInt("downloadbitrate");
                            upLoadLostRate = bundle.getInt("uploadlostrate");
                            downLoadLostRate = bundle.getInt("downloadlostrate");
                            strParam = bundle.getString("strparam");
                            eventCallback.OnNetworkReportsEvent(userCode, networkStatus, upLoadBitrate, downLoadBitrate, upLoadLostRate, downLoadLostRate, strParam);
                            break;
                        case 16:
                            eventType = bundle.getInt("eventtype");
                            errorCode = bundle.getInt("errorcode");
                            strParam = bundle.getString("eventvalue");
                            eventCallback.OnVideoCallEvent(eventType, errorCode, strParam);
                            break;
                        case 17:
                            eventType = bundle.getInt("eventtype");
                            intParam1 = bundle.getInt("intparam1");
                            intParam2 = bundle.getInt("intparam2");
                            strParam = bundle.getString("eventvalue");
                            eventCallback.OnSDKCommEvent(eventType, intParam1, intParam2, strParam);
                            break;
                        // Unknown message types are ignored for every listener.
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Background poller. About every 20 ms it asks the capture helper to check for a stalled
     * camera. Exceptions are logged with a time limit instead of ending the thread.
     */
    final class TimerThread extends Thread {
        @Override
        public final void run() {
            // The identity test lets a thread that initialize has replaced, or release has
            // cleared, finish its current pass and exit even if interrupting or stopping it
            // failed.
            while (!timerStopped && timerThread == this) {
                try {
                    if (videoHelper != null) {
                        videoHelper.checkCameraStall();
                    }

                    if (audioHelper != null) {
                        videoHelper.checkCameraStall();
                    }

                    if (audioPlayer != null && MediaConfig.userType == 2) {
                    }

                    // An interrupt from release or initialize wakes the sleep with an exception.
                    // The catch below logs it, and the loop condition then ends the thread.
                    sleep(20L);
                } catch (Exception e) {
                    // Logs only when more than 5000 ms have passed since the last logged error, so
                    // a failure that repeats every 20 ms produces at most one warning per five
                    // seconds.
                    if (logger.elapsedMillis(lastErrorTime) > 5000L) {
                        logger.warn("VComMediaProxy", "Catch proxy timer error., errorInfo:"+e.getMessage());
                        lastErrorTime = logger.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Copies an asset of the same name into MediaConfig.fontDirectory unless the target already
     * has the same length. Returns 0 on success, -1 when opening or copying throws IOException, -2
     * when closing the output fails, and -3 when closing the input fails. Other throwables are
     * rethrown after both streams are closed.
     */
    private int CopyFileIfNeed(Context context, String modelFile) {
        OutputStream fileOutputStream = null;
        InputStream inputStream = null;

        try {
            File filePath = new File(MediaConfig.fontDirectory, modelFile);
            inputStream = context.getAssets().open(modelFile);

            // File.length() returns 0 for a file that does not exist, so on first run any
            // non-empty asset is copied. An existing file whose size equals available() is kept
            // unchanged.
            if (filePath.length() == inputStream.available()) {
                // 文件已存在且大小一致，无需复制
                inputStream.close();
            } else {
                fileOutputStream = new FileOutputStream(filePath);
                // Copies in 1 KiB chunks. read returns -1 at end of stream, and the > 0 test stops
                // the loop there.
                byte[] buffer = new byte[1024];
                int byteRead = 0;

                while ((byteRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }

                fileOutputStream.flush();
            }
        } catch (IOException io) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioEx) {
                    return -2;
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioEx) {
                    return -3;
                }
            }
            return -1;
        } catch (Throwable throwable) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioEx) {
                    return -2;
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioEx) {
                    return -3;
                }
            }
            throw throwable;
        }

        // Normal path. The output is closed before the input, and a failing close turns an
        // otherwise successful copy into -2 or -3.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException ioEx) {
                return -2;
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ioEx) {
                return -3;
            }
        }
        return 0;
    }

    /**
     * Returns the font file's absolute path, or "" when the context is null or CopyFileIfNeed
     * returns non-zero. For example, fontDirectory "/s/fontfile" and modelFile "f.ttf" give
     * "/s/fontfile/f.ttf".
     */
    private String GetModelFilePath(Context context, String modelFile) {
        if (context == null) {
            return "";
        }

        String modelFilePath = "";
        File file = new File(MediaConfig.fontDirectory);

        if (!file.exists()) {
            // The result of mkdirs is ignored. If the directory cannot be created, the copy fails
            // with an IOException, CopyFileIfNeed returns -1, and the path comes back empty.
            file.mkdirs();
        }

        int ret = CopyFileIfNeed(context, modelFile);
        modelFilePath = MediaConfig.fontDirectory + File.separator + modelFile;

        if (ret != 0) {
            modelFilePath = "";
            Logger.debug("VComMediaProxy", "Get model file path, modelFile:"+modelFile+", ret:"+ret);
        }

        return modelFilePath;
    }

    /**
     * @ingroup java
     * 获取VComMediaProxy实例对象
     * @return VComMediaProxy
     */
    public static synchronized VComMediaProxy getInstance() {
        // Synchronization on the class keeps this check-then-create atomic across threads.
        if (instance == null) {
            instance = new VComMediaProxy();
        }

        return instance;
    }

    /**
     * On API levels above 29 it uses the app-specific external files directory; on older levels it
     * uses the shared external storage root. initialize calls it inside a try block, so a failure
     * there only skips the storage setup.
     */
    private String GetStorageDir(Context context) {
        String dir = "";
        if (Build.VERSION.SDK_INT > 29) {
            dir = context.getExternalFilesDir("").getPath();
        } else {
            dir = Environment.getExternalStorageDirectory().getPath();
        }

        return dir;
    }

    /**
     * Formats the size measured in initialize as width, "*", height, for example "1080*2340".
     * Returns "" only when screenHelper is null.
     */
    private String JniCallGetDevScreenResolution() {
        String screenResolution = "";
        if (screenHelper != null) {
            StringBuilder stringBuilder = new StringBuilder(100);
            stringBuilder.append(screenHelper.screenWidth);
            stringBuilder.append("*");
            stringBuilder.append(screenHelper.screenHeight);
            screenResolution = stringBuilder.toString();
        }

        return screenResolution;
    }

    /**
     * Returns the JSON text from FaceDetectHelper.detectFaces, sized to needWidth by needHeight.
     * An empty result is replaced with an error object carrying errorcode 101, so the caller
     * always receives a JSON object.
     */
    private String JniCallHandleAFRFaceDetect(byte[] nv21Data, int nv21Width, int needWidth, int needHeight, int maxFace) {
        String result = "";

        if (faceDetector != null) {
            result = FaceDetectHelper.detectFaces(nv21Data, needWidth, needHeight, maxFace);
        }

        if (result.isEmpty()) {
            result = "{\"errorcode\":101}";
        }

        return result;
    }

    private native void WriteLogData(String logData);

    private native int GetCameraDeviceCount();

    private native int Initialize(int maxVideoChannels, String exParam);

    private native int I420ToRGB565(ByteBuffer sourceI420, ByteBuffer targetRgb565, int width, int height);

    /**
     * @ingroup java
     * 设置log等级。
     * @param modeType 模式类型
     * @param logLevel 日志等级
     * @return 错误码
     */
    native int SetLogLevel(int modeType, int logLevel);

    /**
     * @ingroup java
     * 对象释放。
     * 释放媒体SDK资源。
     * @return 错误码
     */
    public final int release() {
        // Teardown runs in a fixed order: stop the timer loop, detach broadcast and lifecycle
        // hooks, stop capture, release the player and renderers, clear listeners, end the thread,
        // and finally release the native side.
        if (!initialized) {
            return 0;
        }

        timerStopped = true;
        // Reverses the receiver, listener and lifecycle-callback registration done for
        // BroadcastHelper in initialize.
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance();
        if (broadcastHelper.receiver != null) {
            BroadcastReceiver receiver = broadcastHelper.receiver;
            if (broadcastHelper.context != null) {
                broadcastHelper.context.unregisterReceiver(receiver);
            } else {
                Logger.warn("VComBroadCastHelper", "UnregisterReceiver: mContext: null");
            }
            // Clearing the field means a later release skips the unregister step instead of
            // unregistering the same receiver twice.
            broadcastHelper.receiver = null;
        }
        broadcastHelper.listeners.clear();
        if (broadcastHelper.application != null) {
            broadcastHelper.application.unregisterActivityLifecycleCallbacks(broadcastHelper);
        }

        if (screenHelper != null) {
            screenHelper.stopScreenCapture();
        }
        if (videoHelper != null) {
            videoHelper.stopVideoCapture();
            // Display mode 2 is the value set through setParamInt parameter 32; only in that mode
            // is the video renderer unbound here.
            if (videoHelper.displayMode == 2) {
                videoHelper.unbindVideoRenderer();
            }

            // The camera-name map is set to null here and rebuilt from the native device list on
            // the next initialize.
            if (videoHelper.cameraNames != null) {
                videoHelper.cameraNames.clear();
                videoHelper.cameraNames = null;
            }
        }
        if (audioHelper != null) {
            audioHelper.stopRecording();
        }

        // 释放播放器
        if (audioPlayer != null) {
            // Stops and frees the AudioTrack, then restores the player defaults of 1 channel,
            // 16000 Hz and 16 bits with buffer size 0.
            if (audioPlayer.audioTrack != null) {
                audioPlayer.audioTrack.stop();
                audioPlayer.audioTrack.release();
                audioPlayer.audioTrack = null;
            }
            // Locks pendingFrames, the same monitor used by openRemoteStream and
            // closeRemoteStream, so the list is not cleared while they are editing it.
            synchronized (audioPlayer.pendingFrames) {
                audioPlayer.pendingFrames.clear();
            }
            audioPlayer.channelMode = 1;
            audioPlayer.playSampleRate = 16000;
            audioPlayer.playBitsPerSample = 16;
            audioPlayer.bufferSize = 0;
        }

        // 释放渲染器
        if (rendererHelper != null) {
            rendererHelper.unbindAll();
        }
        if (glRendererHelper != null) {
            glRendererHelper.release();
        }

        // Listeners are dropped but eventHandler is kept. Events posted after this point are still
        // queued, then discarded by the empty-list check in handleMessage.
        synchronized (eventListeners) {
            eventListeners.clear();
        }

        try {
            // interrupt wakes the thread from its 20 ms sleep. Any exception from stopping it is
            // ignored, because timerStopped is already true and the loop ends on its next check.
            if (timerThread != null) {
                timerThread.interrupt();
                timerThread.stop();
            }
        } catch (Exception e) {

        }
        timerThread = null;

        // Clearing the flag lets a later initialize run its full setup again.
        initialized = false;
        lastErrorTime = 0L;
        Logger.info("VComMediaProxy", "Release");
        // The native Release runs last, after all Java-side capture and playback has stopped, and
        // its error code is returned to the caller.
        return Release();
    }

    private native int Release();

    /**
     * @ingroup java
     * 添加回调。
     * 添加VComSDKEvent对象，当事件发生的时候调用此对象方法。
     * @param param 待添加对象
     */
    public final void addEventListener(VComSDKEvent param) {
        // The handler is always bound to the main looper, even when the first listener is added
        // from a background thread.
        if (eventHandler == null) {
            eventHandler = new EventHandler(Looper.getMainLooper());
        }

        // Listeners are compared by reference, so adding the same object again leaves the list
        // unchanged.
        boolean bFind = false;

        synchronized (eventListeners) {
            Iterator<VComSDKEvent> it = eventListeners.iterator();

            while (it.hasNext()) {
                VComSDKEvent curParam = it.next();

                if (param == curParam) {
                    bFind = true;
                    break;
                }
            }

            if (!bFind) {
                eventListeners.add(param);
                Logger.info("VComMediaProxy", "add event object. eventCount:"+eventListeners.size());
            }
        }
    }

    /**
     * @ingroup java
     * 移除回调。
     * 删除VComSDKEvent对象。
     * @param param 待删除对象
     */
    public final void removeEventListener(VComSDKEvent param) {
        // Only the first reference-equal entry is removed. The break is needed because advancing
        // the iterator after Vector.remove would throw ConcurrentModificationException.
        synchronized (eventListeners) {
            Iterator<VComSDKEvent> it = eventListeners.iterator();

            while (it.hasNext()) {
                VComSDKEvent curParam = it.next();

                if (param == curParam) {
                    eventListeners.remove(curParam);
                    Logger.info("VComMediaProxy", "remove event object. eventCount:"+eventListeners.size());
                    break;
                }
            }
        }
    }

    /**
     * @ingroup java
     * SDK初始化。
     * VComSDK初始化，必须首先调用此函数。一旦初始化，除了调用Release,
     * 任何参数的修改都是无效的。
     * @param maxVideoChannels 支持的音视频事道数。
     * @param exParam 初始化扩展参数。
     * @param ctx 上下文，Activity或者Service
     * @return 错误码
     */
    public final int initialize(int maxVideoChannels, String exParam, Context ctx) {
        // Returns 105 for a null context. Any non-zero code from the native or helper setup is
        // returned with initialized still false, so the call can be retried.
        if (initialized) {
            return 0;
        }

        if (ctx == null) {
            return 105;
        }

        // The context is handed to the rtc library's ContextUtils before any native
        // initialization.
        RtcInit(ctx);
        context = ctx;

        // 获取存储路径作为字体路径
        try {
            // The font directory is derived from the storage root, so it moves with the API-level
            // choice made in GetStorageDir.
            String storageDir = GetStorageDir(ctx);
            MediaConfig.fontDirectory = storageDir + "/GarreZa/fontfile";
            JSONObject outerJsonObject = null;
            // A null or empty exParam becomes an empty JSON object. Either way the storage root is
            // added under VComRootStorageDirectory. If parsing fails, the warning is logged and
            // exParam reaches the native side unchanged.
            if (exParam == null || exParam.isEmpty()) {
                outerJsonObject = new JSONObject();
            } else {
                outerJsonObject = new JSONObject(exParam);
            }

            outerJsonObject.put("VComRootStorageDirectory",storageDir);
            exParam = outerJsonObject.toString();
        } catch (Exception e) {
            Logger.warn("VComMediaProxy", "Parse init param fail. errorInfo:"+e.getMessage());
        }

        if (exParam == null) {
            exParam = "";
        }

        // On native failure the method returns before any helper is wired or the timer is started.
        int ret = Initialize(maxVideoChannels, exParam);
        if (ret != 0) {
            Logger.info("VComMediaProxy", "VPInitialize fail, ret:" + ret);
            return ret;
        }

        // 获取用户类型
        MediaConfig.userType = GetSDKParamInt(41, "");

        // The current network type is reported to native parameter 1009 as a one-key JSON object,
        // {"network": type}.
        String networkType = Logger.getNetworkType(context);
        try {
            JSONObject outerJsonObject = new JSONObject();
            outerJsonObject.put("network", networkType);
            setParamString(1009, outerJsonObject.toString());
        } catch (Exception exInfo) {
            Logger.warn("VComMediaProxy", "Creat running info json fail. errorInfo:"+exInfo.getMessage());
        }

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance();
        if (ctx == null) {
            Logger.warn("VComBroadCastHelper", "Init: Context is invalid. ret:105");
        } else {
            // The Application comes from the context itself or from the Activity or Service
            // getApplication; other context types leave it as it was and trigger the warning
            // below.
            broadcastHelper.context = ctx;
            if (ctx instanceof Application) {
                broadcastHelper.application = (Application) broadcastHelper.context;
            } else if (ctx instanceof Activity) {
                broadcastHelper.application = ((Activity) broadcastHelper.context).getApplication();
            } else if (ctx instanceof Service) {
                broadcastHelper.application = ((Service) broadcastHelper.context).getApplication();
            }
            if (broadcastHelper.application != null) {
                broadcastHelper.application.registerActivityLifecycleCallbacks(broadcastHelper);
            } else {
                Logger.warn("VComBroadCastHelper", "Init: Application is invalid. ret:105");
            }
        }

        if (rendererHelper != null) {
            // A fresh renderer array sized to maxChannels is created on each initialize.
            // setParamInt parameter 1 iterates it, so it must exist before that call.
            rendererHelper.renderers = new RendererHelper.VideoRenderer[rendererHelper.maxChannels];
            if (rendererHelper.renderers == null) {
                Logger.warn("VComRendererHelper", "VComRendererHelper: Create render array fail! ret:102");
                ret = 102;
            } else {
                ret = 0;
            }
            if (ret != 0) {
                Logger.warn("VComMediaProxy", "Init RenderHelper fail.");
                return ret;
            }
        }
        if (glRendererHelper != null) {
            // Any non-zero result from the GL dispatcher's init aborts initialize with that code.
            ret = glRendererHelper.init();
            if (ret != 0) {
                Logger.warn("VComMediaProxy", "Init GlRenderHelper fail.");
                return ret;
            }
        }

        if (screenHelper != null) {
            // The screen helper is registered as a broadcast listener before the display size is
            // read.
            BroadcastHelper.getInstance().addListener(screenHelper);
            if (ctx == null) {
                Logger.warn("VComScreenHelper", "SetContext: ctx:null, ret: -1");
                ret = -1;
            } else {
                ret = 0;
            }
            screenHelper.context = ctx;
            WindowManager windowManager = (WindowManager) screenHelper.context.getSystemService("window");
            if (windowManager == null) {
                ret = -1;
            } else {
                Point point = new Point();
                Display defaultDisplay = windowManager.getDefaultDisplay();
                // From API 17 on, getRealSize includes the system bars; earlier levels report only
                // the size usable by the app.
                if (Build.VERSION.SDK_INT >= 17) {
                    defaultDisplay.getRealSize(point);
                } else {
                    defaultDisplay.getSize(point);
                }
                screenHelper.screenWidth = point.x;
                screenHelper.screenHeight = point.y;
                screenHelper.captureWidth = (int) (point.x * screenHelper.scale);
                screenHelper.captureHeight = (int) (point.y * screenHelper.scale);
                // 采集宽高按4对齐
                if (screenHelper.captureWidth % 4 != 0) {
                    // (x + 2) / 4 * 4 rounds to the nearest multiple of 4, with ties going up. For
                    // example, 585 becomes 584, while 586 and 587 both become 588.
                    screenHelper.captureWidth = (screenHelper.captureWidth + 2) / 4 * 4;
                }
                if (screenHelper.captureHeight % 4 != 0) {
                    screenHelper.captureHeight = (screenHelper.captureHeight + 2) / 4 * 4;
                }
                Logger.info("VComScreenHelper", "Capture Screen Info: ScreenWidth:" + point.x + ", ScreenHeight:" + point.y
                        + ", CaptureWidth:" + screenHelper.captureWidth + ", CaptureHeight:" + screenHelper.captureHeight);
            }
            if (ret != 0) {
                Logger.warn("VComMediaProxy", "Init ScreenHelper fail.");
                return ret;
            }
        }

        if (videoHelper != null) {
            // The camera-name map is rebuilt on each initialize, and the video helper is
            // registered as a broadcast listener even when the map check fails.
            videoHelper.cameraNames = new HashMap<>();
            int mapRet;
            if (videoHelper.cameraNames == null) {
                Logger.info("VComVideoHelper", "Init: Create map object fail! ret:102");
                mapRet = 102;
            } else {
                mapRet = 0;
            }
            BroadcastHelper.getInstance().addListener(videoHelper);
            if (mapRet != 0) {
                Logger.warn("VComMediaProxy", "Init VideoHelper fail.");
                return mapRet;
            }

            videoHelper.context = ctx;
            if (ctx != null) {
                // An orientation tracker is created from the context. Without a context,
                // initialize returns -1 here.
                videoHelper.orientationListener = new OrientationTracker(ctx);
                if (videoHelper.orientationListener != null) {
                    ret = 0;
                } else {
                    Logger.warn("VComVideoHelper", "SetContext: New VComOrientationHelper fail! mOrientation:null, ret:-1, usercode:"
                            + videoHelper.userCode + ", channelIndex:" + videoHelper.channelIndex);
                    ret = -1;
                }
            } else {
                Logger.warn("VComVideoHelper", "SetContext: ctx:null, ret: -1, usercode:"
                        + videoHelper.userCode + ", channelIndex:" + videoHelper.channelIndex);
                ret = -1;
            }
            if (ret != 0) {
                return ret;
            }

            // Asks the native side for the camera count and names. Each index from 0 to count - 1
            // is stored only if it has no name yet.
            int cameraCount = GetCameraDeviceCount();
            for(int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
                String cameraName = GetCameraDeviceName(cameraIndex);
                if (videoHelper != null && videoHelper.cameraNames != null && videoHelper.cameraNames.get(cameraIndex) == null) {
                    videoHelper.cameraNames.put(cameraIndex, cameraName);
                }
            }
        }

        if (audioHelper != null) {
            // The audio helper is registered, given the context, and records whether a wired or
            // Bluetooth headset is already connected. These flags are only ever set to true here.
            audioHelper.register();
            audioHelper.context = ctx;
            if (audioHelper.context != null) {
                AudioManager audioManager = (AudioManager) audioHelper.context.getSystemService("audio");
                if (audioManager != null) {
                    if (audioManager.isWiredHeadsetOn()) {
                        audioHelper.earphonePlugged = true;
                        Logger.warn("VComAudioHelper", "SetContext: Device had plugged into earphone!");
                    }
                    if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                        audioHelper.bluetoothConnected = true;
                        Logger.warn("VComAudioHelper", "SetContext: Device had plugged into bluetooth earphone!");
                    }
                } else {
                    Logger.warn("VComAudioHelper", "SetContext: AudioManager is null!");
                }
                ret = 0;
            } else {
                Logger.warn("VComAudioHelper", "SetContext: ctx:null, ret:-1, usercode:"
                        + audioHelper.userCode + ", channelIndex:" + audioHelper.channelIndex);
                ret = -1;
            }
            if (ret != 0) {
                return ret;
            }
        }
        if (audioPlayer != null) {
            // The list must exist before openRemoteStream, closeRemoteStream or release
            // synchronize on it; until initialize reaches this point it may be null.
            audioPlayer.pendingFrames = new LinkedList<>();
            ret = 0;
        }
        ret = faceDetector != null ? 0 : ret;

        if (ctx == null) {
            Logger.info("VComMediaProxy", "Initialize fail, appContext:null, ret-1");
            return -1;
        }

        // Stops any thread left from an earlier run so that only one timer polls at a time.
        // Exceptions during the stop are ignored.
        try {
            if (timerThread != null) {
                timerThread.interrupt();
                timerThread.stop();
                timerThread = null;
            }
        } catch (Exception e) {

        }
        // Must be reset before start, otherwise the new thread would see the stop flag from an
        // earlier release and exit at once.
        timerStopped = false;

        if (timerThread == null) {
            timerThread = new TimerThread();
            if (timerThread == null) {
                Logger.warn("VComMediaProxy", "Initialize fail, create mTimerThread fail. ret102");
                return 102;
            } else {
                timerThread.start();
                Logger.info("VComMediaProxy", "Start timer");
            }
        }

        // initialized is set before the font copy, so a failed copy only leaves fontFilePath empty
        // and does not fail initialization.
        initialized = true;
        Logger.info("VComMediaProxy", "vcom java sdk version: 2.3.88, buildtime:2021-08-10 10:33:56");

        Logger.info("VComMediaProxy", "Initialize, ret:"+ret);

        //准备字体库路径
        fontFilePath = GetModelFilePath(ctx, MediaConfig.fontFileName);
        Logger.info("VComMediaProxy", "Font library path:"+fontFilePath);

        return ret;
    }

    /**
     * Hands the context to the rtc library's ContextUtils.initialize.
     */
    private void RtcInit(Context context) {
        ContextUtils.initialize(context);
    }

    private native int SetCaptureDevice(int videoIndex, int channelIndex);

    /**
     * @ingroup java
     * 获取录音设备个数。
     * @return 录音设备个数
     */
    native int GetMicrophoneDeviceCount();

    /**
     * @ingroup java
     * 获取录音设备名称。
     * @param deviceId 录音设备ID
     * @return 录音设备名称
     */
    native String GetMicrophoneDeviceName(int deviceId);

    private native String GetCameraDeviceName(int deviceId);

    /**
     * @ingroup java
     * 用户登录。
     * @param userCode 用户登录名
     * @param authMode 认证模式
     * @param exParam 扩展参数集合
     * @return 错误码
     */
    native int Login(String userCode, int authMode, String exParam);

    /**
     * @ingroup java
     * 用户注销。
     * 注销已经登录的账号。
     * @return 错误码
     */
    native int Logout();

    /**
     * @ingroup java
     * 设置用户登录配置。
     * @param userCode 用户名
     * @param userName 用户名称
     * @param userKey 公钥
     * @param message 消息接口服务器地址
     * @param exParam 扩展字段
     * @return 错误码
     */
    native int SetUserConfig(String userCode, String userName, String userKey, String message, String exParam);

    /**
     * @ingroup java
     * 加入会议。
     * @param conferenceId 会议ID
     * @param userCode 用户名
     * @param conferenceUser 要加入到会议的成员列表
     * @return 错误码
     */
    native int JoinConference(String conferenceId, String userCode, String conferenceUser);

    /**
     * @ingroup java
     * 离开会议。
     * @return 错误码
     */
    native int LeaveConference();

    /**
     * @ingroup java
     * 获取会议成员。
     * @param conferenceId 会议ID
     * @return 错误码
     */
    native int GetConferenceUsers(String conferenceId);

    private native int OpenLocalMediaStream(int channelIndex, int isopen, int isAudioOnly, String exParam);

    /**
     * @ingroup java
     * 打开本地音视频流。
     * @param channelIndex 视频通道
     * @param openVideo 是否开启视频
     * @param openAudio 是否开启音频
     * @param exParam 由扩展字段扩展
     * @return 错误码
     */
    public final int openLocalStream(int channelIndex, int openVideo, int openAudio, String exParam) {
        // 屏幕共享通道不开启音频
        if (screenHelper != null && screenHelper.channelIndex == channelIndex) {
            // The screen-sharing channel is always opened without audio, whatever the caller asked
            // for.
            openAudio = 0;
        }

        if (videoHelper != null && openVideo != 0) {
            // The codec resolution is applied to the capture helper before the native stream
            // opens, and only when video is requested.
            videoHelper.applyCodecResolution(channelIndex);
        }

        // The native call receives "" for a null exParam, but the helpers below receive exParam as
        // passed, which may be null.
        int ret = OpenLocalMediaStream(channelIndex, openVideo, openAudio, exParam != null ? exParam : "");
        if (ret == 0) {
            // Video capture starts only if both helpers exist. The screen helper's channel gets
            // screen capture, and any other channel gets camera capture with callOpened set.
            if (openVideo != 0 && videoHelper != null && screenHelper != null) {
                if (screenHelper.channelIndex == channelIndex) {
                    screenHelper.bindUser(userCode, channelIndex);
                    screenHelper.sessionTag = exParam;
                    ret = screenHelper.startCapture();
                    if (ret != 0) {
                        // A capture failure is returned even though the native stream was already
                        // opened successfully.
                        return ret;
                    }
                } else {
                    videoHelper.setChannel(userCode, channelIndex);
                    videoHelper.callTag = exParam;
                    videoHelper.callOpened = true;
                    ret = videoHelper.startVideoCapture();
                    if (ret != 0) {
                        return ret;
                    }
                }
            }

            // Recording starts for the logged-in userCode on this channel, after the video step.
            if (openAudio != 0 && audioHelper != null) {
                audioHelper.setChannel(userCode, channelIndex);
                audioHelper.lastInfo = exParam;
                audioHelper.startRecording();
            }
        }
        return ret;
    }

    /**
     * @ingroup java
     * 关闭本地音视频流。
     * @param channelIndex 视频通道
     * @param exParam 由扩展字段扩展
     * @return 错误码
     */
    public final int closeLocalStream(int channelIndex, String exParam) {
        // Closing the screen-sharing channel stops only screen capture and leaves microphone
        // recording running. Any other channel stops camera capture and recording. Recording is
        // also stopped whenever either helper is missing.
        boolean isAudioStop = false;
        if (videoHelper != null) {
            if (screenHelper != null) {
                // 判断是否屏幕共享流，如果是则单独关闭
                if (screenHelper.channelIndex == channelIndex) {
                    screenHelper.stopScreenCapture();
                } else {
                    videoHelper.stopVideoCapture();
                    videoHelper.callOpened = false;
                    isAudioStop = true;
                }
            } else {
                isAudioStop = true;
            }
        } else {
            isAudioStop = true;
        }

        if (audioHelper != null && isAudioStop) {
            audioHelper.stopRecording();
        }

        if (exParam == null) {
            exParam = "";
        }

        // The native close always runs, after the Java-side capture has stopped.
        return CloseLocalMediaStream(channelIndex ,exParam);
    }

    private native int CloseLocalMediaStream(int channelIndex ,String exParam);

    /**
     * @ingroup java
     * 订阅远端音视频流。
     * @param userCode 用户登录名
     * @param channelIndex 视频通道
     * @param streamType 流类型
     * @param isAudioOnly 是否订阅音频
     * @param exParam 由扩展字段扩展
     * @return 错误码
     */
    public final int openRemoteStream(String userCode, int channelIndex, int streamType, int isAudioOnly, String exParam) {
        // 仅当订阅音频流时开启音频播放器
        if (isAudioOnly != 0 && audioPlayer != null && MediaConfig.userType == 2) {
            // The player is started on the first audio subscription. Each subscription adds a
            // "user-channel" key such as "u1-0" to pendingFrames.
            if (!audioPlayer.isStarted()) {
                audioPlayer.startPlayer();
            }
            synchronized (audioPlayer.pendingFrames) {
                // The key is built before userCode is replaced below, so a null userCode produces
                // "null-0". closeRemoteStream builds its key the same way, so the pair still
                // matches.
                String frameKey = userCode + "-" + channelIndex;
                audioPlayer.pendingFrames.add(frameKey);
            }
        }

        if (userCode == null) {
            userCode = "";
        }

        if (exParam == null) {
            exParam = "";
        }

        // A null userCode or exParam reaches the native side as "".
        return GetRemoteMediaStream(userCode, channelIndex, streamType, isAudioOnly, exParam);
    }

    private native int GetRemoteMediaStream(String userCode, int channelIndex, int streamType, int isAudioOnly, String exParam);

    /**
     * @ingroup java
     * 取消订阅远端音视频流。
     * @param userCode 用户登录名
     * @param channelIndex 视频通道
     * @param exParam 由扩展字段扩展
     * @return 错误码
     */
    public final int closeRemoteStream(String userCode, int channelIndex, String exParam) {
        // When userType is 2, the matching key is removed and stopPlayer is called on every close,
        // whether or not other keys remain in pendingFrames.
        if (audioPlayer != null && MediaConfig.userType == 2) {
            synchronized (audioPlayer.pendingFrames) {
                String frameKey = userCode + "-" + channelIndex;
                audioPlayer.pendingFrames.remove(frameKey);
            }

            audioPlayer.stopPlayer();
        }

        if (userCode == null) {
            userCode = "";
        }

        if (exParam == null) {
            exParam = "";
        }

        return CloseRemoteMediaStream(userCode, channelIndex, exParam);
    }

    private native int CloseRemoteMediaStream(String pUserCode, int channelIndex, String exParam);

    /**
     * @ingroup java
     * 开始录像。
     * @param channelIndex 通道ID
     * @return 错误码
     */
    native int StartRecord(int channelIndex);

    /**
     * @ingroup java
     * 停止录像。
     * @param channelIndex 通道ID
     * @return 错误码
     */
    native int StopRecord(int channelIndex);

    /**
     * @ingroup java
     * 截屏。
     * @param pSourceId 用户名
     * @param channelIndex 通道ID
     * @param blocking 是否阻塞
     * @param useFileID 文件ID
     * @param businessParam 业务参数
     * @param exParam 由扩展字段扩展
     * @return 错误码
     */
    native int Snapshot(String pSourceId, int channelIndex, boolean blocking, String useFileID, String businessParam, String exParam);

    private native String SnapshotBase64Sync(String pSourceId, int channelIndex, String useFileID, String exParam);

    private native String SnapshotSync(String pSourceId, int channelIndex, String useFileID, String exParam);

    /**
     * @ingroup java
     * 显示视频时间戳。
     * @param channelIndex 通道ID
     * @param isShow 是否显示视频时间戳
     * @return 错误码
     */
    native int ShowVideoTimestamp(int channelIndex, int isShow);

    /**
     * @ingroup java
     * 设置录像地址。
     * @param recordSavePath 录像保存地址
     * @return 错误码
     */
    native int SetRecordPath(String recordSavePath);

    /**
     * @ingroup java
     * 设置录像配置信息。
     * @param pRecordConfigKey 录像配置关键字
     * @param recordConfigData 录像配置数据
     * @return 错误码
     */
    native int SetRecordConfig(String pRecordConfigKey, String recordConfigData);

    native int NV21ToI420(ByteBuffer nv21, ByteBuffer i420, int nv21Width, int nv21Height);
    native int NV21ToRGB565(ByteBuffer nv21, ByteBuffer rgb, int width, int height);

    /**
     * @ingroup java
     * 选择采集摄像头。
     * @param videoIndex 摄像头序号
     * @param channelIndex 视频通道
     * @return 错误码
     */
    public final int selectCaptureDevice(int videoIndex, int channelIndex) {
        if (videoHelper != null) {
            try {
                // The switch proceeds only if videoIndex is below the device count and the view
                // needed by the current mode exists: surfaceHolder in display mode 2,
                // textureHelper in every other mode.
                if (videoHelper.displayMode == 2
                        ? videoHelper.getDeviceCount() > videoIndex && videoHelper.surfaceHolder != null
                        : videoHelper.getDeviceCount() > videoIndex && videoHelper.textureHelper != null) {
                    // 序号0对应摄像头ID 1，其余对应ID 0
                    int convertId = videoIndex == 0 ? 1 : 0;
                    Logger.info("VComVideoHelper", "ConvertCameraId: setid:" + videoIndex + ", convertid:" + videoHelper.cameraId
                            + ", usercode:" + videoHelper.userCode + ", channelIndex:" + videoHelper.channelIndex);
                    // Capture restarts only when no camera is open or a different ID is wanted.
                    // Selecting the camera that is already open does nothing on the Java side.
                    if (videoHelper.camera == null || videoHelper.cameraId != convertId) {
                        videoHelper.cameraId = convertId;
                        if (videoHelper.camera != null) {
                            videoHelper.camera.stopPreview();
                            videoHelper.camera.setPreviewCallbackWithBuffer(null);
                            videoHelper.cameraStarted = false;
                            videoHelper.videoFormat = -1;
                            videoHelper.camera.release();
                            videoHelper.camera = null;
                            videoHelper.captureStartTime = 0L;
                            videoHelper.lastInputTime = 0L;
                            if (videoHelper.textureHelper != null) {
                                videoHelper.textureHelper.dispose();
                            }
                            videoHelper.textureHelper = null;
                            // Throttle and stall counters are cleared and the first-frame and
                            // error reports re-armed, so the new camera is reported as if capture
                            // had just begun.
                            videoHelper.throttleBaseTime = 0L;
                            videoHelper.reportNoParams = true;
                            videoHelper.reportFirstCameraFrame = true;
                            videoHelper.reportFirstInputFrame = true;
                            videoHelper.reportShowError = true;
                            videoHelper.throttleCredit = 0L;
                            videoHelper.inputStalled = false;
                        }
                        videoHelper.startVideoCapture();
                        Logger.info("VComVideoHelper", "SelectCamera: curid:" + videoHelper.cameraId
                                + ", usercode:" + videoHelper.userCode + ", channelIndex:" + videoHelper.channelIndex);
                    }
                }
            } catch (Exception e) {
                // On any exception the camera is released and the video format marked unknown, so
                // a later startVideoCapture opens it from scratch.
                if (videoHelper.camera != null) {
                    videoHelper.camera.release();
                    videoHelper.camera = null;
                    videoHelper.videoFormat = -1;
                }
                Logger.warn("VComVideoHelper", "SelectCamera: Delect camera error, curid:" + videoHelper.cameraId
                        + ", usercode:" + videoHelper.userCode + ", channelIndex:" + videoHelper.channelIndex
                        + ", errorInfo:" + e.getMessage());
            }
        }
        // The native capture device is set whatever happened on the Java side, and its result is
        // what the caller receives.
        return SetCaptureDevice(videoIndex, channelIndex);
    }

    public final int setVideoParam(int codecType, int videoWidth, int videoHeight, int videoBitrate, int videoFps) {
        if (videoHelper == null) {
            // Returns 106 without a video helper. Otherwise the current userCode is recorded on
            // the helper and its defaultFlags are passed as the native flag argument.
            return 106;
        }

        videoHelper.setChannel(userCode, codecType);
        return SetVideoParamConfigure(codecType, videoWidth, videoHeight, videoBitrate, videoFps, videoHelper.defaultFlags);
    }

    native int SetVideoParamConfigure(int codecType, int videoWidth, int videoHeight, int videoBitrate, int videoFps, int flag);

    native String GetVideoParamConfigure(int codecType);

    public final int inputExternalVideoData(String userCode, int channelIndex, byte[] pbuffer, int offset, int buffersize,
                                            int width, int height, int faceType, int rotate, int timestampType, String exParam) {
        // Only userCode is null-checked; exParam is forwarded unchanged.
        if (userCode == null) {
            userCode = "";
        }

        return InputExternalVideoData(userCode, channelIndex, pbuffer, offset, buffersize, width, height,
                faceType, rotate, timestampType, exParam);
    }

    private native int InputExternalVideoData(String userCode, int channelIndex, byte[] pbuffer, int offset, int buffersize,
                                              int width, int height, int faceType, int rotate, int timestampType, String exParam);

    public final int setExternalVideoFormat(String userCode, int channelIndex, int codecType, int outwidth, int outheight, int outfps, String exParam) {
        // A null userCode or exParam is passed to the native side as "".
        if (userCode == null) {
            userCode = "";
        }

        if (exParam == null) {
            exParam = "";
        }

        return SetExternalVideoFormat(userCode, channelIndex, codecType, outwidth, outheight, outfps, exParam);
    }

    private native int SetExternalVideoFormat(String userCode, int channelIndex, int codecType, int outwidth, int outheight,
                                              int outfps, String exParam);

    native int InputExternalAudioData(String userCode, int channelIndex, byte[] pbuffer, int offset, int buffersize,
                                      int samplerate, int channelcount, int bits, String exParam);

    public final int setExternalAudioFormat(String userCode, int channelIndex, int insamplerate, int inbits,
                                            int outbits, int outsamplerate, String exParam) {
        // A null userCode or exParam is passed to the native side as "".
        if (userCode == null) {
            userCode = "";
        }

        if (exParam == null) {
            exParam = "";
        }

        return SetExternalAudioFormat(userCode, channelIndex, insamplerate, inbits, outbits, outsamplerate, exParam);
    }

    private native int SetExternalAudioFormat(String userCode, int channelIndex, int insamplerate, int inbits,
                                              int outbits, int outsamplerate, String exParam);

    /**
     * @ingroup java
     * 发送消息。
     * @param pDst 接收消息的用户名
     * @param msgtype 消息类型
     * @param msgData 消息内容
     * @return 错误码
     */
    native int SendMessage(String pDst, int msgtype, String msgData);

    /**
     * @ingroup java
     * 发送消息给会议所有用户。
     * @param ConferenceId 会议ID
     * @param msgtype 消息类型
     * @param msgData 消息内容
     * @return 错误码
     */
    native int SendMessageByConf(String ConferenceId, int msgtype, String msgData);

    /**
     * @ingroup java
     * 获取媒体中间件版本。
     * @return 媒体中间件版本
     */
    native String GetSDKVersion();

    /**
     * @ingroup java
     * 设置SDK整型参数。
     * @param param 要配置的参数
     * @param value 设置的值
     * @return 错误码
     */
    public final int setParamInt(int param, int value) {
        // Parameters 14, 19, 20, 31, 37 and 39 are handled only in Java and never reach
        // SetSDKParamInt. Every other parameter is sent to the native side first, then the switch
        // applies its Java side effects. Cases without a helper return 102; unhandled parameters
        // return the native result.
        int ret = 0;
        int sdkRet;
        boolean isLocalParam;

        // 这些参数只在Java层处理，不下发给SDK
        if (param == 19 || param == 20 || param == 14 || param == 31 || param == 37 || param == 39) {
            sdkRet = 101;
            isLocalParam = true;
        } else {
            sdkRet = SetSDKParamInt(param, value);
            isLocalParam = false;
        }

        switch(param) {
            case 1:
                // The scale mode maps 0 to 1.0, 1 to 0.0 and 3 to 0.5; other modes keep the
                // previous scale. The scale is pushed to every non-null renderer, which needs the
                // array created by initialize.
                if (rendererHelper != null) {
                    rendererHelper.scaleMode = value;
                    switch (rendererHelper.scaleMode) {
                        case 0:
                            rendererHelper.scale = 1.0F;
                            break;
                        case 1:
                            rendererHelper.scale = 0.0F;
                            break;
                        case 3:
                            rendererHelper.scale = 0.5F;
                            break;
                        default:
                            break;
                    }
                    Logger.info("VComRendererHelper", "SetCutScaleMode: mode:" + rendererHelper.scaleMode);
                    for (int index = 0; index < rendererHelper.maxChannels; index++) {
                        if (rendererHelper.renderers[index] != null) {
                            rendererHelper.renderers[index].setZoom(rendererHelper.scale);
                        }
                    }
                    sdkRet = 0;
                }
                // When the GL dispatcher exists, the result stays 0 and the dispatcher's own
                // result is ignored. Otherwise sdkRet is returned, which is 0 once the renderer
                // helper branch has run.
                if (glRendererHelper != null) {
                    glRendererHelper.setParamInt(value);
                } else {
                    ret = sdkRet;
                }
                break;
            case 3:
                if (videoHelper != null) {
                    videoHelper.codecType = value;
                } else {
                    ret = 102;
                }
                break;
            case 14:
                if (videoHelper != null) {
                    // Only rotations 0, 90, 180 and 270 are stored. Any other value returns 105
                    // and keeps the previous rotation.
                    if (value != 0 && value != 90
                            && value != 180 && value != 270) {
                        ret = 105;
                    } else {
                        videoHelper.fixedRotation = value;
                    }
                } else {
                    ret = 102;
                }
                break;
            case 19:
                if (videoHelper != null) {
                    // The state is always stored, but only value 1 triggers a focus pass
                    // immediately.
                    videoHelper.autoFocusState = value;
                    if (value == 1) {
                        videoHelper.triggerAutoFocus();
                    }
                    Logger.info("VComVideoHelper", "SetCameraAutoFocus: AutoFocus:"+ String.valueOf(value));
                } else {
                    ret = 102;
                }
                break;
            case 20:
                if (videoHelper != null) {
                    videoHelper.triggerAutoFocus();
                } else {
                    ret = 102;
                }
                break;
            case 31:
                if (videoHelper != null) {
                    // Any non-zero value enables the fixed orientation.
                    videoHelper.useFixedOrientation = value == 0 ? false:true;
                    Logger.info("VComVideoHelper", "EnableCorrectedRotation: enable:" + String.valueOf(value));
                } else {
                    ret = 102;
                }
                break;
            case 32:
                if (videoHelper != null) {
                    // displayMode also chooses the required view in selectCaptureDevice and
                    // whether release unbinds the renderer. The orientation tracker is updated
                    // only for modes 1 and 2.
                    videoHelper.displayMode = value;
                    if (videoHelper.orientationListener != null) {
                        if (value == 1 || value == 2) {
                            videoHelper.orientationListener.enabled = value;
                        }
                    }

                    Logger.info("VComVideoHelper", "SetRendererMode: Mode:"+value);
                    renderMode = value;
                } else {
                    ret = 102;
                }
                break;
            case 37:
                // Only the MediaConfig field is updated; nothing is sent to the native side.
                MediaConfig.tempState = value;
                break;
            case 38:
            case 41:
                // After the native set, parameter 41 is read back so that userType, which gates
                // the audio player, follows the new native state.
                MediaConfig.userType = GetSDKParamInt(41, "");
                ret = sdkRet;
                break;
            case 39:
                if (audioHelper != null) {
                    // The audio source is stored on the helper only. Without a helper the local
                    // result 101 is returned.
                    audioHelper.audioSource = value;
                } else {
                    ret = sdkRet;
                }
                break;
            default:
                ret = sdkRet;
                break;
        }

        // Only Java-only parameters are logged here: info when the result is 0, warning otherwise.
        if (isLocalParam) {
            if (ret == 0) {
                Logger.info("VComMediaProxy", "call SetSDKParamInt(" + param + ", " + value + ") = " + ret);
            } else {
                Logger.warn("VComMediaProxy", "call SetSDKParamInt(" + param + ", " + value + ") = " + ret);
            }
        }
        return ret;
    }

    native int GetSDKParamInt(int param, String value);

    native int SetSDKParamInt(int param, int value);

    /**
     * @ingroup java
     * 设置SDK字符串参数值。
     * @param param 要配置的参数
     * @param value 设置的值
     * @return 错误码
     */
    public final int setParamString(int param, String value) {
        // A null value is sent as "". Parameters 17 and 15 are rewritten as JSON before the native
        // call; if parsing fails, the original text is forwarded unchanged.
        String xoutputvalue = value != null ? value : "";

        if (param == 17) {
            if (!xoutputvalue.isEmpty() && screenHelper != null) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(xoutputvalue);
                    // The screen size measured in initialize is added to the JSON, replacing any
                    // screenwidth or screenheight keys the caller supplied.
                    jsonObject.put("screenwidth", screenHelper.screenWidth);
                    jsonObject.put("screenheight", screenHelper.screenHeight);

                    xoutputvalue = jsonObject.toString();
                } catch(Exception e) {
                    Logger.warn("VComMediaProxy", "SDKParamString change iamge masking scale error!");
                }
            }
        } else if (param == 15) {
            if (!xoutputvalue.isEmpty()) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(xoutputvalue);
                    // 未指定字体文件时使用默认字体库路径
                    if (!jsonObject.has("fontfile") && !fontFilePath.isEmpty()) {
                        jsonObject.put("fontfile", fontFilePath);
                        xoutputvalue = jsonObject.toString();
                    }
                } catch (Exception e) {

                }
            }
        }

        return SetSDKParamString(param, xoutputvalue);
    }

    private native int SetSDKParamString(int param, String value);

    native String GetSDKParamString(int param, String value);

    native String MediaFileControl(int fileOper, int intParam, String strParam);

    /**
     * @ingroup java
     * 资源控制。
     * 用来控制通过资源功能接口所加载的多媒体资源的播放、暂停等相关操作
     * @param resourceId 用来区分不同的资源ID
     * @param control 控制操作类型
     * @param seek 用来设置Seek操作，为时间，单位毫秒
     * @param param 预留字段
     * @return 返回控制后的参数情况
     */
    native String MediaResourceControl(String resourceId, int control, int seek, String param);

    /**
     * @ingroup java
     * 资源加载。
     * 异步操作，通过回调OnMediaResourceResult获取资源相关信息
     * @param resourceId 用来区分不同的资源ID
     * @param fileType 文件类型
     * @param fileURL 文件URL
     * @param fileMD5 文件MD5值
     * @param loadStart 表示加载的起始位置
     * @param param 预留字段
     * @return 错误码
     */
    native int MediaResourceLoad(String resourceId, int fileType, String fileURL, String fileMD5, int loadStart, String param);

    /**
     * @ingroup java
     * 资源接口卸载。
     * 异步操作
     * @param resourceId 用来区分不同的资源ID
     * @param param 预留字段
     * @return 错误码
     */
    native int MediaResourceUnload(String resourceId, String param);

    /**
     * @ingroup java
     * 发送文件。
     * 向对端发送文件，通过回调OnSendFileStatus获取发送情况。
     * @param fileFullPath 文件全路径
     * @param receivers 接收方
     * @param exParam 由扩展字段扩展
     * @return 发送文件ID
     */
    native int SetSendFileConfig(String fileFullPath, String receivers, String exParam);

    /**
     * @ingroup java
     * 发送文件或取消文件发送。
     * @param fileId 发送文件ID
     * @param action 操作方式
     * @param flag 标志
     * @param exParam 由扩展字段扩展
     * @return 错误码
     */
    native int SendFileControl(int fileId, int action, int flag, String exParam);

    native String GetSendFileDetails(int fileId, int flag);

    /**
     * @ingroup java
     * 设置log配置信息。
     * @param logconfig 日志配置信息
     * @return 错误码
     */
    native int SetLogConfig(String logconfig);

    /**
     * @ingroup java
     * 设置SDK扩展参数值。
     * @param param 要配置的参数
     * @param value 设置的值
     * @return 扩展参数值
     */
    native String SDKCommon(int param, String value);

    /**
     * @ingroup java
     * 队列排队控制。
     * @param action 操作类型
     * @param json 操作参数，json格式
     * @return 返回操控后的队列信息
     */
    native String QueueControl(int action, String json);

    native String AIAbilityControl(int action, String json);

    /**
     * @ingroup java
     * 视频通话控制。
     * @param control 控制操作类型
     * @param exParam 由扩展字段扩展
     * @return 控制后的参数，json格式
     */
    native String VideoCallControl(int control, String exParam);

    /**
     * Only refreshes the capture helper's display orientation and always returns 0.
     */
    public final int startVideo() {
        if (videoHelper != null) {
            videoHelper.updateDisplayOrientation();
        }
        return 0;
    }

    /**
     * Does the same as startVideo: refreshes the display orientation and always returns 0.
     */
    public final int stopVideo() {
        if (videoHelper != null) {
            videoHelper.updateDisplayOrientation();
        }
        return 0;
    }

    /**
     * Stops screen, camera and microphone capture, stops the player when userType is 2, and
     * releases all renderers. It also resets the camera choice to
     * VideoCaptureHelper.findFrontCameraId() with useDefaultCameraId set, and clears renderType
     * and cameraId. EventHandler calls it after OnDisconnect.
     */
    final int resetSession() {
        if (screenHelper != null) {
            screenHelper.stopScreenCapture();
        }
        if (videoHelper != null) {
            videoHelper.callOpened = false;
            videoHelper.stopVideoCapture();
            videoHelper.cameraId = VideoCaptureHelper.findFrontCameraId();
            videoHelper.useDefaultCameraId = true;
        }
        if (audioHelper != null) {
            audioHelper.stopRecording();
        }
        if (audioPlayer != null && MediaConfig.userType == 2) {
            audioPlayer.stopPlayer();
        }
        if (rendererHelper != null) {
            rendererHelper.unbindAll();
        }
        if (glRendererHelper != null) {
            glRendererHelper.release();
        }
        renderType = 0;
        cameraId = -1;
        return 0;
    }

    @Override
    public void OnAIAbilityEvent(int eventType, int errorCode, String eventValue) {
        // Posted as message type 14. Like every posting callback, it drops the event if no handler
        // has been created yet.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 14);
        bundle.putInt("eventtype", eventType);
        bundle.putInt("errorcode", errorCode);
        bundle.putString("eventvalue", eventValue);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnConferenceResult(int action, String conferenceId, int errorCode) {
        if (eventHandler == null) {
            return;
        }
        // The conference ID is cached only on success: action 1 stores it, and any other action
        // clears it. The handler check runs first, so without a handler the cache is not updated.
        if (errorCode == 0) {
            if (1 == action) {
                this.conferenceId = conferenceId;
            } else {
                this.conferenceId = "";
            }
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 4);
        bundle.putInt("action", action);
        bundle.putString("conferenceid", conferenceId);
        bundle.putInt("errorcode", errorCode);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnConferenceUser(String userCode, int action, String conferenceId) {
        // Posted as message type 5. For action 2, the handler also releases that user's renderers
        // after the last listener has been called.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 5);
        bundle.putString("usercode", userCode);
        bundle.putInt("action", action);
        bundle.putString("conferenceid", conferenceId);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnDisconnect(int errorCode) {
        // Posted as message type 2; handling it also resets the local session through
        // resetSession.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 2);
        bundle.putInt("errorcode", errorCode);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    /**
     * Local audio frames are ignored.
     */
    @Override
    public void OnLocalAudioData(String userCode, int channelIndex, int codecType, byte[] buffer, int bufferSize,
                                 int sampleRate, int channelCount, int bitsPerSample, int timestamp) {}

    @Override
    public void OnLocalVideoData(String userCode, int channelIndex, int codecType, int flags, byte[] buffer, int bufferSize,
                                 int width, int height, int timestamp, int rotation) {
        // Runs on the calling thread, not through the handler. An empty user code is replaced with
        // the logged-in userCode, so local frames reach the renderer registered for that user.
        String sourceUserCode;
        if (userCode.isEmpty()) {
            sourceUserCode = this.userCode;
        } else {
            sourceUserCode = userCode;
        }
        if (renderType == 1) {
            glRendererHelper.renderFrame(sourceUserCode, channelIndex, buffer, bufferSize, width, height, rotation);
            return;
        }
        rendererHelper.drawFrame(sourceUserCode, channelIndex, buffer, width, height, rotation);
    }

    @Override
    public void OnLoginSystem(String userCode, int errorCode, int reconnect) {
        // userCode is cached before the handler check, so a successful login is recorded even when
        // no handler exists. The event is posted as message type 1.
        if (errorCode == 0) {
            this.userCode = userCode;
        }
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 1);
        bundle.putString("usercode", userCode);
        bundle.putInt("errorcode", errorCode);
        bundle.putInt("reconnect", reconnect);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnMediaFileControlEvent(int mediaFileId, int eventType, int intParam, String strParam) {
        // Posted as message type 11.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 11);
        bundle.putInt("mediafileid", mediaFileId);
        bundle.putInt("eventtype", eventType);
        bundle.putInt("intparam", intParam);
        bundle.putString("strparam", strParam);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnMediaResourceResult(String resourceId, int errorCode, int resourceType, String businessParam, String md5, String strParam) {
        // Posted as message type 12.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 12);
        bundle.putString("resourceid", resourceId);
        bundle.putInt("errorcode", errorCode);
        bundle.putInt("resourcetype", resourceType);
        bundle.putString("businessparam", businessParam);
        bundle.putString("md5", md5);
        bundle.putString("strparam", strParam);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnNetworkReportsEvent(String userCode, int networkStatus, int upLoadBitrate, int downLoadBitrate,
                                      int upLoadLostRate, int downLoadLostRate, String strParam) {
        // Posted as message type 15, carrying the user's network status, bitrates and loss rates.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 15);
        bundle.putString("usercode", userCode);
        bundle.putInt("networkstatus", networkStatus);
        bundle.putInt("uploadbitrate", upLoadBitrate);
        bundle.putInt("downloadbitrate", downLoadBitrate);
        bundle.putInt("uploadlostrate", upLoadLostRate);
        bundle.putInt("downloadlostrate", downLoadLostRate);
        bundle.putString("strparam", strParam);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnPlayAudioData(int channelIndex, int codecType, byte[] buffer, int bufferSize, int sampleRate,
                                int channelCount, int bitsPerSample, int timestamp) {
        // Played audio is fed to the player only when userType is 2 and the player was started by
        // openRemoteStream; otherwise the buffer is discarded.
        if (audioPlayer != null && MediaConfig.userType == 2 && audioPlayer.isStarted()) {
            audioPlayer.inputAudioData(buffer, bufferSize);
        }
    }

    @Override
    public void OnQueueEvent(int eventType, int errorCode, String eventValue) {
        // Posted as message type 13.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 13);
        bundle.putInt("eventtype", eventType);
        bundle.putInt("errorcode", errorCode);
        bundle.putString("eventvalue", eventValue);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnReceiveMessage(String userCode, int msgType, String message) {
        // Posted as message type 9.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 9);
        bundle.putString("usercode", userCode);
        bundle.putInt("msgtype", msgType);
        bundle.putString("message", message);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnRecordResult(String userCode, int recordId, int errorCode, String fileName, int fileLength,
                               int duration, String md5, String businessParam) {
        // Posted as message type 6.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 6);
        bundle.putString("usercode", userCode);
        bundle.putInt("recordid", recordId);
        bundle.putInt("errorcode", errorCode);
        bundle.putString("filename", fileName);
        bundle.putInt("filelength", fileLength);
        bundle.putInt("duration", duration);
        bundle.putString("md5", md5);
        bundle.putString("businessparam", businessParam);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    /**
     * Remote audio frames are ignored.
     */
    @Override
    public void OnRemoteAudioData(String userCode, int channelIndex, int codecType, byte[] buffer, int bufferSize,
                                  int sampleRate, int channelCount, int bitsPerSample, int timestamp) {}

    @Override
    public void OnRemoteVideoData(String userCode, int channelIndex, int codecType, int flags, byte[] buffer, int bufferSize,
                                  int width, int height, int timestamp, int rotation) {
        // Uses the same routing as local frames, but the user code is passed through unchanged.
        if (renderType == 1) {
            glRendererHelper.renderFrame(userCode, channelIndex, buffer, bufferSize, width, height, rotation);
            return;
        }
        rendererHelper.drawFrame(userCode, channelIndex, buffer, width, height, rotation);
    }

    @Override
    public void OnSDKCommEvent(int eventType, int intParam1, int intParam2, String eventValue) {
        // Posted as message type 17; the handler reads intparam1, intparam2 and eventvalue back.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 17);
        bundle.putInt("eventtype", eventType);
        bundle.putInt("intparam1", intParam1);
        bundle.putInt("intparam2", intParam2);
        bundle.putString("eventvalue", eventValue);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnSendFileStatus(int fileId, int errorCode, int progress, String fileName, int fileLength,
                                 int flags, String businessParam) {
        // Posted as message type 8.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 8);
        bundle.putInt("fileid", fileId);
        bundle.putInt("errorcode", errorCode);
        bundle.putInt("progress", progress);
        bundle.putString("filename", fileName);
        bundle.putInt("filelength", fileLength);
        bundle.putInt("flags", flags);
        bundle.putString("businessparam", businessParam);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnSendMessage(int messageId, int errorCode) {
        // Posted as message type 10.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 10);
        bundle.putInt("messageid", messageId);
        bundle.putInt("errorcode", errorCode);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnServerKickout(int errorCode) {
        // Posted as message type 3.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 3);
        bundle.putInt("errorcode", errorCode);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnSnapShotResult(String userCode, int channelIndex, int errorCode, String fileName,
                                 String businessParam, String extParam) {
        // Posted as message type 7.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 7);
        bundle.putString("usercode", userCode);
        bundle.putInt("channelindex", channelIndex);
        bundle.putInt("errorcode", errorCode);
        bundle.putString("filename", fileName);
        bundle.putString("businessparam", businessParam);
        bundle.putString("extparam", extParam);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }

    @Override
    public void OnVideoCallEvent(int eventType, int errorCode, String eventValue) {
        // Posted as message type 16.
        if (eventHandler == null) {
            return;
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("messagetype", 16);
        bundle.putInt("eventtype", eventType);
        bundle.putInt("errorcode", errorCode);
        bundle.putString("eventvalue", eventValue);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
    }
}
