package com.zenrimex.cloud;

import android.view.SurfaceView;

/**
 * A video rendered in a view: the camera or the video of a call's other side.
 */
public class JCMediaDeviceVideoCanvas {

    private final String mVideoSource;
    private final int mRenderType;
    private final SurfaceView mVideoView;

    JCMediaDeviceVideoCanvas(String videoSource, int renderType, SurfaceView videoView) {
        mVideoSource = videoSource;
        mRenderType = renderType;
        mVideoView = videoView;
    }

    /**
     * The view to add to a layout.
     */
    public SurfaceView getVideoView() {
        return mVideoView;
    }

    public String getVideoSource() {
        return mVideoSource;
    }

    /**
     * One of JCMediaDevice.RENDER_*.
     */
    public int getRenderType() {
        return mRenderType;
    }
}
