package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <code>JCCall</code> makes, answers and ends one-to-one calls of the logged-in {@link JCClient}.
 */
public abstract class JCCall {
    static final String TAG = JCCall.class.getSimpleName();

    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallDirection {}

    public static final int STATE_INIT = 0;
    public static final int STATE_PENDING = 1;     // ringing
    public static final int STATE_CONNECTING = 2;  // answered, media being set up
    public static final int STATE_TALKING = 3;
    public static final int STATE_OK = 4;          // ended after talking
    public static final int STATE_CANCEL = 5;      // ended by this side before talking
    public static final int STATE_CANCELED = 6;    // ended by the other side before talking
    public static final int STATE_MISSED = 7;      // a call in that was not answered
    public static final int STATE_ERROR = 8;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {}

    public static final int REASON_NONE = 0;
    public static final int REASON_NOT_LOGIN = 1;
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    public static final int REASON_TIMEOUT = 3;
    public static final int REASON_NETWORK = 4;
    public static final int REASON_CALL_OVER_LIMIT = 5;
    public static final int REASON_TERM_BY_SELF = 6;
    public static final int REASON_ANSWER_FAIL = 7;
    public static final int REASON_BUSY = 8;
    public static final int REASON_DECLINE = 9;
    public static final int REASON_USER_OFFLINE = 10;
    public static final int REASON_NOT_FOUND = 11;
    public static final int REASON_OTHER = 100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallReason {}

    private static JCCall sCall;

    /**
     * Create the JCCall object.
     * @param client      a JCClient object
     * @param mediaDevice the JCMediaDevice whose audio and video the calls use
     * @param callback    receives the calls' changes
     */
    public static JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        if (sCall != null) {
            return sCall;
        }
        sCall = new JCCallImpl(client, mediaDevice, callback);
        return sCall;
    }

    public static void destroy() {
        if (sCall != null) {
            sCall.destroyObj();
            sCall = null;
        }
    }

    /**
     * Call a user; the call comes by JCCallCallback.onCallItemAdd.
     * @param userId    the user to call
     * @param video     video call or audio only
     * @param callParam extra parameter and ticket sent with the call, may be null
     * @return false when the call could not be made
     */
    public abstract boolean call(String userId, boolean video, CallParam callParam);

    /**
     * Answer a call in that rings.
     * @param video answer with video (only a video call can be)
     */
    public abstract boolean answer(JCCallItem item, boolean video);

    /**
     * End a call; it is removed by JCCallCallback.onCallItemRemove.
     * @param reason REASON_NONE, or REASON_BUSY / REASON_DECLINE / REASON_TIMEOUT to tell the other side why
     */
    public abstract boolean term(JCCallItem item, @CallReason int reason, String description);

    /**
     * Switch the microphone mute of a call.
     */
    public abstract boolean mute(JCCallItem item);

    /**
     * Switch the sending of this side's video in a call.
     */
    public abstract boolean enableUploadVideoStream(JCCallItem item);

    /**
     * Set the media configuration of the calls that follow.
     */
    public abstract boolean updateMediaConfig(MediaConfig mediaConfig);

    /**
     * The call being talked, or the call that rings or connects; null without calls.
     */
    public abstract JCCallItem getActiveCallItem();

    public abstract List<JCCallItem> getCallItems();

    abstract void addCallback(JCCallCallback callback);

    abstract void removeCallback(JCCallCallback callback);

    protected abstract void destroyObj();

    /**
     * What is sent with a call.
     */
    public static class CallParam {
        /** Free text the other side reads as the call's extra parameter. */
        public String extraParam;
        /** The ticket that ties the call to a request of the app's server. */
        public String ticket;

        public CallParam(String extraParam, String ticket) {
            this.extraParam = extraParam;
            this.ticket = ticket;
        }
    }

    /**
     * Video capture and send settings of the calls.
     */
    public static class MediaConfig {
        public static final int MODE_360P = 0;
        public static final int MODE_720P = 1;
        public static final int MODE_INTELLIGENT_HARDWARE_SMALL = 2;
        public static final int MODE_INTELLIGENT_HARDWARE_LARGE = 3;
        public static final int MODE_IOT_LARGE = 4;

        public int videoWidth;
        public int videoHeight;
        public int videoFrameRate;
        /** kbps */
        public int videoBitrate;

        /**
         * The configuration of a mode; an unknown mode gives MODE_360P's.
         */
        public static MediaConfig generateByMode(int mode) {
            MediaConfig config = new MediaConfig();
            switch (mode) {
                case MODE_720P:
                    config.set(1280, 720, 24, 1500);
                    break;
                case MODE_INTELLIGENT_HARDWARE_SMALL:
                    config.set(320, 240, 15, 250);
                    break;
                case MODE_INTELLIGENT_HARDWARE_LARGE:
                    config.set(640, 480, 15, 500);
                    break;
                case MODE_IOT_LARGE:
                    config.set(640, 360, 15, 400);
                    break;
                case MODE_360P:
                default:
                    config.set(640, 360, 24, 600);
                    break;
            }
            return config;
        }

        private void set(int width, int height, int frameRate, int bitrate) {
            videoWidth = width;
            videoHeight = height;
            videoFrameRate = frameRate;
            videoBitrate = bitrate;
        }

        @Override
        public String toString() {
            return videoWidth + "x" + videoHeight + "@" + videoFrameRate + "fps " + videoBitrate + "kbps";
        }
    }
}
