/*
 * Groups the parameters of each call request into its own plain holder class with no behaviour;
 * fields not set keep the Java defaults of null, 0 or false.
 */
package com.zenrimex.cloud;

/**
 * Requests handed from JCCall to MtcCallEngine.
 */
@SuppressWarnings("unused")
class JCCallParam {

    static class Call {
        String userId;
        boolean video;
        String displayName;
        String extraParam;
        String ticket;
    }

    static class Answer {
        long callId;
        boolean video;
    }

    static class Term {
        long callId;
        /**
         * reason is a long here, unlike the int reason codes used elsewhere in this package.
         */
        long reason;
        String desc;
    }

    static class SendDtmf {
        long callId;
        int iDtmfType;
        boolean bInBand;
    }

    /**
     * type: 0 camera, 1 microphone mute, 2 speaker mute, 4 video sending, 5 call recording,
     * 6 video recording.
     */
    static class CallMedia {
        /**
         * Values for type; the field itself is a plain int and accepts any number.
         */
        static final int CAMERA = 0;
        static final int MIC_MUTE = 1;
        static final int SPEAKER_MUTE = 2;
        static final int VIDEO_SEND = 4;
        static final int RECORD_CALL = 5;
        static final int RECORD_VIDEO = 6;

        long callId;
        int type;
        boolean enable;
        String optionalValue;
        boolean remote;
        boolean bothAudio;
        int videoRecordWidth;
        int videoRecordHeight;
    }

    static class CallMessage {
        long callId;
        String messageType;
        String content;
    }

    static class CallFetch {
    }

    static class CallStatistics {
        long callId;
    }
}
