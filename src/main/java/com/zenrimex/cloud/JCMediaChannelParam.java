/*
 * Collects the parameters of each conference request in its own plain holder class with no
 * behaviour; most requests name their conference by an int confId, while query and join use a
 * channelId, ConfJoinEx a confUri and the SIP invite a channelNumber instead.
 */
package com.zenrimex.cloud;

import java.util.List;

/**
 * Requests handed to MtcMediaChannelEngine (conference).
 */
@SuppressWarnings("unused")
class JCMediaChannelParam {

    static class ConfQuery {
        String channelId;
    }

    static class ConfJoin {
        String channelId;
        String regionId;
        String password;
        String displayName;
        boolean joinUriMode;
        boolean localAudio;
        boolean localVideo;
        int customState;
        int customRole;
        int capacity;
        String webCastingUri;
        int maxResolution;
        boolean smoothMode;
        /**
         * The two heartbeat fields start at -1, while every other numeric field in this class
         * defaults to 0.
         */
        int heartbeatTime = -1;
        int heartbeatTimeout = -1;
        int frameRate;
        String customProperty;
        String resolutionInfo;
        int defaultBitrate;
        float imageRatio;
    }

    static class ConfJoinEx {
        String confUri;
        String password;
        String displayName;
        int role;
    }

    /**
     * type 0 leaves, 1 cancels a reservation.
     */
    static class ConfLeave {
        int confId;
        int type;
    }

    static class ConfMessage {
        int confId;
        String type;
        String content;
        String toUserID;
    }

    static class ConfCommand {
        int confId;
        String name;
        String param;
    }

    static class ConfMedia {
        int confId;
        int type;
        boolean on;
        String uri;
        int pictureSize;
        int frameRate;
        String camera;
        String recordParam;
        int screenShareBitrate;
        int screenShareFrameRate;
        int screenShareResolution;
        float ratio;
        String userId;
    }

    static class ConfStatistics {
        int confId;
        /**
         * A list, so one request can cover several entries; it stays null until set.
         */
        List<String> parts;
    }

    static class ConfCustomProperty {
        int confId;
        String customProperty;
    }

    static class ConfInviteSipUser {
        int channelNumber;
        String password;
        String userId;
        String callerNum;
        String coreNetId;
        String param;
    }

    static class ConfSetAdaptiveAspect {
        int confId;
        float ratio;
    }

    /**
     * Each value has a mask field beside it, as in ConfSetState below.
     */
    static class ConfSetRole {
        int confId;
        String userId;
        int role;
        int maskRole;
        int customRole;
        int maskCustomRole;
    }

    static class ConfSetState {
        int confId;
        String userId;
        int state;
        int maskState;
        int customState;
        int maskCustomState;
    }

    static class ConfKick {
        int confId;
        String userId;
    }
}
