/*
 * Stand-in for the native call engine com.justalk.cloud.lemon (the JNI layer under the bundled
 * com.zenrimex.cloud SDK and the call cloud behind it), which no registry serves. Plain Java: it
 * opens no network connection and produces no media.
 * Here: one-to-one calls. A call out is tried and rings at the peer; the peer's side (answer,
 * refuse, hang up, call in) is played by MtcCloud. Every step is told by a MtcCall* notification
 * with the JSON keys that the SDK reads. Media functions are accepted and produce nothing;
 * recording and statistics are not served.
 */
package com.justalk.cloud.lemon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call is kept as a Call record in an insertion-ordered map, under an id taken from a counter
 * that starts at 1. Every state change posts its notifications from inside the synchronized method
 * that makes the change; a call out posts trying and then alerted before Mtc_CallJ returns its id.
 * The peer's side acts on the latest matching call in that insertion order. DTMF, info, stream
 * data, mute, camera and video-send requests only check that the call id exists.
 */
public class MtcCall implements MtcConstants, MtcCallConstants {

    static final class Call {
        int id;
        String name;
        String peerUri;
        String peerName;
        boolean video;
        boolean outgoing;
        boolean talking;
        String serverCallId;
    }

    private static final Map<Integer, Call> sCalls = new LinkedHashMap<>();
    private static int sNextId = 1;

    public static synchronized int Mtc_CallJ(String uri, long cookie, String info) {
        if (!MtcCli.isLogined() || !MtcUser.Mtc_UserIsValidUri(uri)) {
            return ZMAXUINT;
        }
        Call call = new Call();
        call.peerUri = uri;
        call.outgoing = true;
        try {
            JSONObject jsonObject = new JSONObject(info == null ? "{}" : info);
            call.video = jsonObject.optBoolean("MtcCallInfoHasVideoKey");
        } catch (JSONException e) {
            return ZMAXUINT;
        }
        add(call);
        MtcNotify.post("MtcCallTryingNotification", 0, ids(call));
        MtcNotify.post("MtcCallAlertedNotification", 0,
                MtcNotify.json("MtcCallIdKey", call.id, "MtcCallAlertTypeKey", 0));
        return call.id;
    }

    public static synchronized int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) {
        Call call = sCalls.get(callId);
        if (call == null || call.outgoing || call.talking) {
            return ZFAILED;
        }
        call.video = call.video && video;
        talk(call);
        return ZOK;
    }

    public static synchronized int Mtc_CallTerm(int callId, int reason, String desc) {
        Call call = sCalls.remove(callId);
        if (call == null) {
            return ZFAILED;
        }
        MtcNotify.post("MtcCallDidTermNotification", 0,
                MtcNotify.json("MtcCallIdKey", callId, "MtcCallStatusCodeKey", reason));
        return ZOK;
    }

    public static synchronized String Mtc_CallGetName(int callId) {
        Call call = sCalls.get(callId);
        return call == null ? null : call.name;
    }

    public static synchronized String Mtc_CallGetPeerUri(int callId) {
        Call call = sCalls.get(callId);
        return call == null ? null : call.peerUri;
    }

    public static synchronized String Mtc_CallGetPeerDisplayName(int callId) {
        Call call = sCalls.get(callId);
        return call == null ? null : call.peerName;
    }

    public static synchronized boolean Mtc_CallHasVideo(int callId) {
        Call call = sCalls.get(callId);
        return call != null && call.video;
    }

    public static int Mtc_CallDtmf(int callId, int dtmfType, boolean inBand) {
        return exists(callId);
    }

    public static int Mtc_CallInfo(int callId, String info) {
        return exists(callId);
    }

    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String name, String value) {
        return exists(callId);
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        return exists(callId);
    }

    public static int Mtc_CallSetSpkMute(int callId, boolean mute) {
        return exists(callId);
    }

    public static int Mtc_CallCameraAttach(int callId, String camera) {
        return exists(callId);
    }

    public static int Mtc_CallCameraDetach(int callId) {
        return exists(callId);
    }

    public static int Mtc_CallVideoSetSend(int callId, int mode) {
        return exists(callId);
    }

    public static int Mtc_CallRecCallStart(int callId, String file, short fileType) {
        return ZFAILED;
    }

    public static int Mtc_CallRecCallStop(int callId) {
        return ZFAILED;
    }

    public static int Mtc_CallRecRecvVideoStart(int callId, String file, int width, int height, String info) {
        return ZFAILED;
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        return ZFAILED;
    }

    public static int Mtc_CallRecSendVideoStart(int callId, String file, int width, int height, String info) {
        return ZFAILED;
    }

    public static int Mtc_CallRecSendVideoStop(int callId) {
        return ZFAILED;
    }

    public static String Mtc_CallGetAudioStat(int callId) {
        return null;
    }

    public static String Mtc_CallGetVideoStat(int callId) {
        return null;
    }

    public static String Mtc_CallGetMptStat(int callId) {
        return null;
    }

    static synchronized String serverCallId(int callId) {
        Call call = sCalls.get(callId);
        return call == null ? null : call.serverCallId;
    }

    /** The peer answers the latest ringing call out. */
    static synchronized boolean remoteAnswer() {
        Call call = latest(true);
        if (call == null) {
            return false;
        }
        talk(call);
        return true;
    }

    /**
     * The peer ends the latest call, or with refuse the latest call out that still rings; a call
     * out that still rings is refused.
     */
    static synchronized boolean remoteTerm(boolean refuse) {
        Call call = latest(refuse);
        if (call == null) {
            return false;
        }
        sCalls.remove(call.id);
        boolean refused = call.outgoing && !call.talking;
        MtcNotify.post("MtcCallTermedNotification", 0, MtcNotify.json("MtcCallIdKey", call.id,
                "MtcCallStatusCodeKey", refused ? MTC_CALL_TERM_DECLINE : MTC_CALL_TERM_NORMAL,
                "MtcCallDescriptionKey", refused ? "declined" : "hang up"));
        return true;
    }

    /** A call from the peer arrives. */
    static synchronized int remoteCall(String peerUri, String peerName, boolean video, String ticket) {
        if (!MtcCli.isLogined()) {
            return ZMAXUINT;
        }
        Call call = new Call();
        call.peerUri = peerUri;
        call.peerName = peerName;
        call.video = video;
        add(call);
        MtcNotify.post("MtcCallIncomingNotification", 0, MtcNotify.json("MtcCallIdKey", call.id,
                "MtcUserDataKey", "", "MtcCallInfoTicketKey", ticket == null ? "" : ticket));
        return call.id;
    }

    static synchronized String latestPeerUri() {
        Call call = latest(false);
        return call == null ? null : call.peerUri;
    }

    /** Ends every call without telling the peer, as when the client stops. */
    static synchronized void dropAll() {
        List<Call> calls = new ArrayList<>(sCalls.values());
        sCalls.clear();
        for (Call call : calls) {
            MtcNotify.post("MtcCallDidTermNotification", 0,
                    MtcNotify.json("MtcCallIdKey", call.id, "MtcCallStatusCodeKey", MTC_CALL_TERM_NETWORK));
        }
    }

    private static void add(Call call) {
        call.id = sNextId++;
        call.name = "call" + call.id;
        call.serverCallId = UUID.randomUUID().toString();
        sCalls.put(call.id, call);
    }

    private static void talk(Call call) {
        call.talking = true;
        MtcNotify.post("MtcCallConnectingNotification", 0, ids(call));
        MtcNotify.post("MtcCallTalkingNotification", 0, ids(call));
    }

    private static Call latest(boolean outgoingRinging) {
        Call found = null;
        for (Call call : sCalls.values()) {
            if (!outgoingRinging || (call.outgoing && !call.talking)) {
                found = call;
            }
        }
        return found;
    }

    private static String ids(Call call) {
        return MtcNotify.json("MtcCallIdKey", call.id);
    }

    private static synchronized int exists(int callId) {
        return sCalls.containsKey(callId) ? ZOK : ZFAILED;
    }
}
