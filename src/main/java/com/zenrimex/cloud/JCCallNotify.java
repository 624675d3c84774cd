/*
 * Turns named call notifications and their JSON payloads into a typed Call object for the upper
 * layer. The Call constructor parses the payload once, picks a branch by exact name, sets type to
 * a CALL_* code and creates the matching payload field. Names it does not know leave type
 * CALL_NONE and every field null. Most values come straight from JSON keys, while the incoming,
 * trying and connecting branches also query MtcCall and MtcCallExt with the call id, so they rely
 * on state that layer holds for that id.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCallExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and the inner Call class; Call is non-static, so creating one needs an
 * enclosing JCCallNotify instance.
 */
@SuppressWarnings("unused")
class JCCallNotify {
    private static final String TAG_CALL = "MtcCall";

    /**
     * Prefix test only: name must be non-null, and a true result does not mean Call recognizes the
     * name.
     */
    public static boolean canDeal(String accountNotifyName) {
        return accountNotifyName.startsWith(TAG_CALL);
    }

    // 上层使用这个枚举来判断是哪个回调
    public final static int CALL_NONE = 0;
    /**
     * Codes written to Call.type; each one has its own payload field below, except CALL_MESSAGE,
     * which two notification names share.
     */
    public final static int CALL_DIDTERM = 1;
    public final static int CALL_TERMED = 2;
    public final static int CALL_INCOMING = 3;
    public final static int CALL_TALKING = 4;
    public final static int CALL_CONNECTING = 5;
    public final static int CALL_ALERTED = 6;
    public final static int CALL_MESSAGE = 7;
    public final static int CALL_OTHER_VIDEO_STATUS = 8;
    public final static int CALL_MISS_CALL = 9;
    public final static int CALL_NET_STATUS = 10;
    public final static int CALL_TRYING = 11;
    public final static int CALL_DTMF_RECEIVED = 12;
    @Retention(RetentionPolicy.SOURCE)
    @interface CallType {
    }

    /**
     * Values for Message.tunnel: INFO for info bodies, STREAM_DATA for named stream data.
     */
    public final static int CALL_MESSAGE_TYPE_INFO = 0;
    public final static int CALL_MESSAGE_TYPE_STREAM_DATA = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallMessageTunnel {
    }


    /**
     * Read type first, because only the field belonging to that type is non-null.
     */
    public class Call implements MtcCallConstants {
        public int type = CALL_NONE;
        public DidTerm didTerm;
        public Termed termed;
        public Incoming incoming;
        public Talking talking;
        public Connecting connecting;
        public Alerted alerted;
        public Message message;
        public OtherVideoStatus otherVideoStatus;
        public MissCall missCall;
        public NetStatus netStatus;
        public Trying trying;
        public DtmfReceived dtmfReceived;

        public Call(String name, String json) {
            // Stays null when json is null or cannot be parsed; every recognized branch below
            // reads from it, so those names need a JSON object payload.
            JSONObject jsonObject = null;
            if (json != null) {
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (name.equals("MtcCallDidTermNotification")) {
                type = CALL_DIDTERM;
                didTerm = new DidTerm();
                didTerm.callId = jsonObject.optLong("MtcCallIdKey");
                didTerm.statusCode = jsonObject.optInt("MtcCallStatusCodeKey");
            } else if (name.equals("MtcCallTermedNotification")) {
                type = CALL_TERMED;
                termed = new Termed();
                termed.callId = jsonObject.optLong("MtcCallIdKey");
                termed.statusCode = jsonObject.optInt("MtcCallStatusCodeKey");
                termed.desc = jsonObject.optString("MtcCallDescriptionKey");
            } else if (name.equals("MtcCallIncomingNotification")) {
                type = CALL_INCOMING;
                incoming = new Incoming();
                incoming.callId = jsonObject.optLong("MtcCallIdKey");
                // The native call functions take an int id, so the long read from the payload is
                // narrowed by a cast for each query.
                incoming.video = MtcCall.Mtc_CallHasVideo((int) incoming.callId);
                incoming.renderId = MtcCall.Mtc_CallGetName((int) incoming.callId);
                incoming.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) incoming.callId);
                // extraParam and ticket are empty strings when their keys are absent.
                incoming.extraParam = jsonObject.optString("MtcUserDataKey");
                incoming.ticket = jsonObject.optString("MtcCallInfoTicketKey");
                String peerUri = MtcCall.Mtc_CallGetPeerUri((int) incoming.callId);
                String peerName = MtcCall.Mtc_CallGetPeerDisplayName((int) incoming.callId);
                // With a peer URI, userId is derived from it and displayName falls back to userId
                // when the peer name is empty; e.g. a URI with no name gives displayName equal to
                // userId. Without a URI, uri and displayName are empty strings and userId stays
                // null.
                if (!TextUtils.isEmpty(peerUri)) {
                    incoming.uri = peerUri;
                    incoming.userId = MtcEngine.getInstance().userUriToUserId(incoming.uri);
                    if (!TextUtils.isEmpty(peerName)) {
                        incoming.displayName = peerName;
                    } else {
                        incoming.displayName = incoming.userId;
                    }
                } else {
                    incoming.uri = "";
                    incoming.displayName = "";
                }
            } else if (name.equals("MtcCallTryingNotification")) {
                type = CALL_TRYING;
                trying = new Trying();
                trying.callId = jsonObject.optLong("MtcCallIdKey");
                // The server call id comes from the native layer, not from the payload.
                trying.serverCallId = MtcCallExt.Mtc_CallGetServerCallId((int) trying.callId);
            } else if (name.equals("MtcCallTalkingNotification")) {
                type = CALL_TALKING;
                talking = new Talking();
                talking.callId = jsonObject.optLong("MtcCallIdKey");
            } else if (name.equals("MtcCallConnectingNotification")) {
                type = CALL_CONNECTING;
                connecting = new Connecting();
                connecting.callId = jsonObject.optLong("MtcCallIdKey");
                connecting.video = MtcCall.Mtc_CallHasVideo((int) connecting.callId);
            } else if (name.equals("MtcCallAlertedNotification")) {
                type = CALL_ALERTED;
                alerted = new Alerted();
                alerted.callId = jsonObject.optLong("MtcCallIdKey");
                // alerted.type is the alert kind read from the payload and is separate from
                // Call.type.
                alerted.type = jsonObject.optInt("MtcCallAlertTypeKey");
            } else if (name.equals("MtcCallInfoReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                // Info messages leave message.type null; only stream data puts a name in type.
                message.tunnel = JCCallNotify.CALL_MESSAGE_TYPE_INFO;
                message.callId = jsonObject.optLong("MtcCallIdKey");
                message.content = jsonObject.optString("MtcCallBodyKey");
            } else if (name.equals("MtcCallStreamDataReceivedNotification")) {
                type = CALL_MESSAGE;
                message = new Message();
                message.tunnel = JCCallNotify.CALL_MESSAGE_TYPE_STREAM_DATA;
                message.callId = jsonObject.optLong("MtcCallIdKey");
                message.type = jsonObject.optString("MtcCallDataNameKey");
                message.content = jsonObject.optString("MtcCallDataValueKey");
            } else if (name.equals("MtcCallVideoReceiveStatusChangedNotification")) {
                type = CALL_OTHER_VIDEO_STATUS;
                otherVideoStatus = new OtherVideoStatus();
                otherVideoStatus.callId = jsonObject.optLong("MtcCallIdKey");
                otherVideoStatus.status = jsonObject.optInt("MtcCallVideoStatusKey");
            } else if (name.equals("MtcCallMissedNotification")) {
                type = CALL_MISS_CALL;
                missCall = new MissCall();
                // Missed calls take every value from the payload, with no native query and no
                // callId; displayName falls back to userId when MtcCallPeerNameKey is missing or
                // empty.
                missCall.serverCallId = jsonObject.optString("MtcCallServerIdKey");
                missCall.video = jsonObject.optBoolean("MtcCallIsVideoKey");
                missCall.time = jsonObject.optLong("MtcCallStartTimeKey");
                missCall.uri = jsonObject.optString("MtcCallPeerUriKey");
                missCall.userId = MtcEngine.getInstance().userUriToUserId(missCall.uri);
                missCall.displayName = jsonObject.optString("MtcCallPeerNameKey");
                if (TextUtils.isEmpty(missCall.displayName)) {
                    missCall.displayName = missCall.userId;
                }
            } else if (name.equals("MtcCallNetworkStatusChangedNotification")) {
                type = CALL_NET_STATUS;
                netStatus = new NetStatus();
                netStatus.callId = jsonObject.optLong("MtcCallIdKey");
                // Absent keys give false for the flags and 0 for the status and receive
                // statistics.
                netStatus.send = jsonObject.optBoolean("MtcCallIsSendKey");
                netStatus.video = jsonObject.optBoolean("MtcCallIsVideoKey");
                netStatus.status = jsonObject.optInt("MtcCallNetworkStatusKey");
                netStatus.receiveRtt = jsonObject.optInt("MtcCallReceiveRttKey");
                netStatus.receiveJitter = jsonObject.optInt("MtcCallReceiveJitterKey");
                netStatus.receiveLostRate = jsonObject.optInt("MtcCallReceiveLostRatioKey");
                netStatus.receiveCurBitRate = jsonObject.optInt("MtcCallReceiveCurBitRateKey");
            } else if (name.equals("MtcCallDtmfReceivedNotification")) {
                type = CALL_DTMF_RECEIVED;
                dtmfReceived = new DtmfReceived();
                dtmfReceived.callId = jsonObject.optLong("MtcCallIdKey");
                // dtmfType is 0 when MtcCallDtmfKey is absent.
                dtmfReceived.dtmfType = jsonObject.optInt("MtcCallDtmfKey");
            }
        }

        public class DidTerm {
            public long callId;
            public int statusCode;
        }

        public class Termed {
            public long callId;
            public int statusCode;
            public String desc;
        }

        public class Trying {
            public long callId;
            public String serverCallId;
        }

        /**
         * Filled partly from the payload (callId, extraParam, ticket) and partly from native
         * queries (video, renderId, serverCallId, peer URI and name).
         */
        public class Incoming {
            public long callId;
            public boolean video;
            public String userId;
            public String displayName;
            public String uri;
            public String extraParam;
            public String renderId;
            public String serverCallId;
            public String ticket;
        }

        public class Talking {
            public long callId;
        }

        public class Connecting {
            public long callId;
            public boolean video;
        }

        public class Alerted {
            public long callId;
            public int type;
        }

        /**
         * tunnel decides which fields apply: for INFO, type is null and content is the body; for
         * STREAM_DATA, type is the data name and content is its value.
         */
        public class Message {
            public long callId;
            @CallMessageTunnel
            public int tunnel;
            public String type;
            public String content;
        }

        public class OtherVideoStatus {
            public long callId;
            public int status;
        }

        /**
         * Has no callId; serverCallId and time (read from MtcCallStartTimeKey) are the only call
         * details kept.
         */
        public class MissCall {
            public String serverCallId;
            public String userId;
            public String displayName;
            public String uri;
            public long time;
            public boolean video;
        }

        public class NetStatus {
            public long callId;
            public boolean send;
            public boolean video;
            public int status;
            public int receiveRtt;
            public int receiveJitter;
            public int receiveLostRate;
            public int receiveCurBitRate;
        }

        public class DtmfReceived {
            public long callId;
            public int dtmfType;
        }
    }
}
