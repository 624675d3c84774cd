// Stand-in for NetEase NRTC's com.netease.nrtc.video.capture.VideoCapturer (the SDK's internals are served by no registry);
// only the members that the bundled NetEase sources call.
package com.netease.nrtc.video.capture;

import android.content.Context;

public class VideoCapturer {
    public boolean isFrontCamera(String a0) {
        return false;
    }
    public void startCapture(int a0, int a1, int a2) {
    }
    public void onStop() {
    }
    public void stopCapture() {
    }
    public void changeCaptureFormat(int a0, int a1, int a2) {
    }
    public void initialize(Context a0, boolean a1, VideoCapturer.CameraObserver a2, VideoCapturer.SwitchObserver a3) {
    }

    public static abstract class CameraObserver {
        public abstract void onCameraError(String a0);
        public abstract void onCameraDisconnected(String a0);
        public abstract void onCameraCreating(String a0);
        public abstract void onCameraOpened();
        public abstract void onCameraClosed();
    }

    public static abstract class SwitchObserver {
        public abstract void onCameraSwitchDone(boolean a0);
        public abstract void onCameraSwitchError(String a0);
    }
}
