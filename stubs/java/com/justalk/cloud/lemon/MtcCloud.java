/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here, not a lemon class: the far side of the stand-in's call cloud, for a caller such as a test
 * to play the watch (the peer) of a call. Its effects arrive as notifications on the main looper.
 */
package com.justalk.cloud.lemon;

public final class MtcCloud {

    private MtcCloud() {
    }

    /** The peer answers the latest call out that still rings; false when there is none. */
    public static boolean remoteAnswer() {
        return MtcCall.remoteAnswer();
    }

    /** The peer refuses the latest call out that still rings; false when there is none. */
    public static boolean remoteRefuse() {
        return MtcCall.remoteTerm(true);
    }

    /** The peer hangs up the latest call (a call in that still rings is cancelled). */
    public static boolean remoteHangUp() {
        return MtcCall.remoteTerm(false);
    }

    /**
     * The peer userId calls the logged-in user. Returns the call id, or
     * MtcConstants.ZMAXUINT when no user is logged in.
     */
    public static int remoteCallIn(String userId, String displayName, boolean video, String ticket) {
        return MtcCall.remoteCall(MtcUser.uri(userId), displayName, video, ticket);
    }

    /** The account logs in elsewhere: the cloud ends this login. */
    public static void remoteKick() {
        MtcCli.kick();
    }

    /** The user logged in, or null. */
    public static String loggedInUser() {
        return MtcCli.user();
    }

    /** The peer's user id of the latest call, or null when there is no call. */
    public static String latestCallPeer() {
        String uri = MtcCall.latestPeerUri();
        if (uri == null) {
            return null;
        }
        return uri.substring("[username:".length(), uri.lastIndexOf('@'));
    }
}
