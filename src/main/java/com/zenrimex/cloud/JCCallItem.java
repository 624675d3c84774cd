/*
 * Holds the state of one call: package-private fields are filled by classes in this package and
 * read back through the public getters, while the two video canvases are created and released
 * through the JCMediaDevice given at construction. Each start method creates its canvas on the
 * first call and then returns the same one, and each stop method releases it and clears the
 * reference so that the next start makes a new canvas.
 */
package com.zenrimex.cloud;

/**
 * One call of {@link JCCall}.
 */
public class JCCallItem {

    long callId;
    String renderId;
    String serverCallId;
    String userId;
    String displayName;
    int direction;
    boolean video;
    /**
     * A new item starts in JCCall.STATE_INIT, and reason below starts at JCCall.REASON_NONE, until
     * other code in the package updates them.
     */
    int state = JCCall.STATE_INIT;
    boolean mute;
    boolean uploadVideoStreamSelf;
    boolean uploadVideoStreamOther;
    String ticket;
    String extraParam;
    long beginTime;
    long talkingBeginTime;
    boolean termBySelf;
    int reason = JCCall.REASON_NONE;
    String description;

    private final JCMediaDevice mMediaDevice;
    private JCMediaDeviceVideoCanvas mSelfCanvas;
    private JCMediaDeviceVideoCanvas mOtherCanvas;

    JCCallItem(JCMediaDevice mediaDevice) {
        mMediaDevice = mediaDevice;
    }

    public @JCCall.CallState int getState() {
        return state;
    }

    public @JCCall.CallDirection int getDirection() {
        return direction;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getVideo() {
        return video;
    }

    /**
     * Whether the microphone is muted.
     */
    public boolean getMute() {
        return mute;
    }

    /**
     * Whether this side sends video.
     */
    public boolean getUploadVideoStreamSelf() {
        return uploadVideoStreamSelf;
    }

    /**
     * Whether the other side sends video.
     */
    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    /**
     * The video source of the other side, for {@link JCMediaDevice#startVideo}.
     */
    public String getRenderId() {
        return renderId;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * Render this side's camera; the same canvas until stopSelfVideo.
     */
    public JCMediaDeviceVideoCanvas startSelfVideo(int renderType) {
        if (mSelfCanvas == null) {
            // Only the first call uses renderType; later calls return the existing canvas whatever
            // type they pass.
            mSelfCanvas = mMediaDevice.startCameraVideo(renderType);
        }
        return mSelfCanvas;
    }

    public void stopSelfVideo() {
        if (mSelfCanvas != null) {
            mMediaDevice.stopVideo(mSelfCanvas);
            // Clearing the reference lets a later startSelfVideo create a new canvas; calling stop
            // with no canvas does nothing.
            mSelfCanvas = null;
        }
    }

    /**
     * Render the other side's video; the same canvas until stopOtherVideo.
     */
    public JCMediaDeviceVideoCanvas startOtherVideo(int renderType) {
        if (mOtherCanvas == null) {
            // renderId is read only here, so if it changes while a canvas exists, that canvas
            // keeps the old source until stopOtherVideo and a new start.
            mOtherCanvas = mMediaDevice.startVideo(renderId, renderType);
        }
        return mOtherCanvas;
    }

    public void stopOtherVideo() {
        if (mOtherCanvas != null) {
            mMediaDevice.stopVideo(mOtherCanvas);
            mOtherCanvas = null;
        }
    }

    @Override
    public String toString() {
        return "JCCallItem{callId=" + callId + ", userId=" + userId + ", direction=" + direction
                + ", state=" + state + ", video=" + video + "}";
    }
}
