/*
 * Keeps every started video canvas in one list and derives the camera's open flag from it.
 * startCameraVideo sets the flag. Stopping the last canvas whose source is the front camera clears
 * it. Each change posts onCameraUpdate to the client thread. Audio start and stop go to an
 * AndroidAudioManager that holds this object as its callback, and its route changes are posted on
 * as onAudioOutputTypeChange. destroyObj stops each canvas, then the audio.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class JCMediaDeviceImpl extends JCMediaDevice implements AndroidAudioManager.ICallback {

    private static final String CAMERA_FRONT = "front";

    /**
     * Copy-on-write, so destroyObj can call stopVideo, which removes from this list, while it
     * iterates over the same list without a ConcurrentModificationException.
     */
    private final List<JCMediaDeviceVideoCanvas> mCanvases = new CopyOnWriteArrayList<>();
    private JCClient mClient;
    private JCMediaDeviceCallback mCallback;
    private AndroidAudioManager mAudioManager;
    /**
     * Set only by startCameraVideo and cleared only in stopVideo, once no front-camera canvas is
     * left in mCanvases.
     */
    private boolean mCameraOpen;

    JCMediaDeviceImpl(JCClient client, JCMediaDeviceCallback callback) {
        // Both arguments are required; a null throws before any field is set or the audio manager
        // is built.
        if (client == null) {
            throw new RuntimeException("JCClient cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCMediaDeviceCallback cannot be null!");
        }
        mClient = client;
        mCallback = callback;
        mAudioManager = new AndroidAudioManager(client.getContext(), this);
    }

    @Override
    protected void destroyObj() {
        for (JCMediaDeviceVideoCanvas canvas : mCanvases) {
            stopVideo(canvas);
        }
        stopAudio();
    }

    @Override
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        // Only the first camera start notifies. A second startCameraVideo still returns a new
        // canvas for the same source, so several canvases can share the camera.
        if (!mCameraOpen) {
            mCameraOpen = true;
            JCLog.info(TAG, "camera open");
            notifyCameraUpdate();
        }
        return startVideo(CAMERA_FRONT, renderType);
    }

    @Override
    public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType) {
        if (TextUtils.isEmpty(videoSource)) {
            JCLog.error(TAG, "startVideo failed, videoSource cannot be empty");
            return null;
        }
        Context context = mClient.getContext();
        // Each call gets its own SurfaceView, even for a source that is already rendered. The
        // canvas is kept in the list so stopVideo can find it again.
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(videoSource, renderType, new SurfaceView(context));
        mCanvases.add(canvas);
        JCLog.info(TAG, "startVideo %s", videoSource);
        return canvas;
    }

    @Override
    public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
        // A null or unknown canvas, including one already stopped, returns without logging, so
        // stopping the same canvas twice does nothing the second time.
        if (canvas == null || !mCanvases.remove(canvas)) {
            return;
        }
        JCLog.info(TAG, "stopVideo %s", canvas.getVideoSource());
        // The camera closes only when no other front-camera canvas is left. With two camera
        // canvases, the first stop returns inside the loop, and only the second clears mCameraOpen
        // and notifies.
        if (CAMERA_FRONT.equals(canvas.getVideoSource()) && mCameraOpen) {
            for (JCMediaDeviceVideoCanvas other : mCanvases) {
                if (CAMERA_FRONT.equals(other.getVideoSource())) {
                    return;
                }
            }
            mCameraOpen = false;
            JCLog.info(TAG, "camera close");
            notifyCameraUpdate();
        }
    }

    @Override
    String getCamera() {
        return CAMERA_FRONT;
    }

    @Override
    boolean startAudio(boolean speakerOn) {
        // MODE_IN_COMMUNICATION is the Android audio mode for voice and video calls. The result is
        // whatever the audio manager's start reports.
        return mAudioManager.start(speakerOn, AudioManager.MODE_IN_COMMUNICATION);
    }

    @Override
    boolean stopAudio() {
        return mAudioManager.stop();
    }

    @Override
    public void onAudioRouteChange(final int audioType) {
        // Route changes from the audio manager are re-posted to the client thread, so the app's
        // callback runs there and not on the reporting thread.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onAudioOutputTypeChange(audioType);
            }
        }, false);
    }

    private void notifyCameraUpdate() {
        // Posted the same way as onAudioRouteChange, so onCameraUpdate runs on the client thread
        // whichever thread started or stopped the video.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCameraUpdate();
            }
        }, false);
    }
}
