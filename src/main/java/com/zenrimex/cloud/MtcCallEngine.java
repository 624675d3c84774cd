/*
 * Maps call requests from JCCallParam objects onto the lemon MtcCall API through one process-wide
 * instance. Starting a call yields a call id and name. Every later operation casts the caller's
 * long callId to the int that the native API takes, so values outside int range wrap. Most methods
 * return a JCResult that is true only when the native call returned ZOK. call instead carries the
 * id and name, and callStatistics carries a JSON string.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCallExt;
import com.justalk.cloud.lemon.MtcConstants;

import org.json.JSONException;
import org.json.JSONObject;

class MtcCallEngine implements MtcConstants, MtcCallConstants {

    private MtcCallEngine() {

    }


    private static final class MtcCallEngineHolder {
        private static final MtcCallEngine INSTANCE = new MtcCallEngine();
    }

    static MtcCallEngine getInstance() {
        return MtcCallEngineHolder.INSTANCE;
    }

    /**
     * Packs the video flag, display name, user data and ticket into the JSON info string under the
     * Mtc* keys, then dials the URI built from userId. A returned id equal to ZMAXUINT means no
     * call was created; any other id is looked up for its name, and both go back in the result. A
     * JSON error and the ZMAXUINT id both end in the plain failed result at the bottom.
     */
    JCResult call(JCCallParam.Call callParm) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcCallInfoHasVideoKey", callParm.video);
            jsonObject.put("MtcCallInfoDisplayNameKey", callParm.displayName);
            jsonObject.put("MtcCallInfoUserDataKey", callParm.extraParam);
            jsonObject.put("MtcCallInfoTicketKey", callParm.ticket);

            final int callId = MtcCall.Mtc_CallJ(MtcEngine.userIdToUserUri(callParm.userId),
                    0L,
                    jsonObject.toString());
            if (callId != MtcConstants.ZMAXUINT) {
                String callName = MtcCall.Mtc_CallGetName(callId);
                return new JCResult(true, callId, callName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    JCResult sendDtmf(JCCallParam.SendDtmf sendDtmf) {
        // The DTMF type and in-band flag pass straight through, and only the ZOK check shapes the
        // result.
        if (MtcCall.Mtc_CallDtmf((int) sendDtmf.callId, sendDtmf.iDtmfType, sendDtmf.bInBand) == MtcConstants.ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult term(JCCallParam.Term term) {
        // The long reason is narrowed to int along with the call id, and desc is passed unchanged.
        if (MtcCall.Mtc_CallTerm((int) term.callId, (int) term.reason, term.desc) == MtcConstants.ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    JCResult answer(JCCallParam.Answer answer) {
        // The second argument is always 0L and the third always true; only answer.video varies.
        if (MtcCall.Mtc_CallAnswer((int) answer.callId, 0L, true, answer.video) == MtcConstants.ZOK) {
            return new JCResult(true);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Dispatches on callMedia.type: 0 is camera, 1 microphone mute, 2 speaker mute, 4 video
     * sending, 5 call recording and 6 video recording. result starts as ZFAILED, so type 3, any
     * unlisted type, or an exception in the type 6 branch all report failure.
     */
    JCResult callMedia(JCCallParam.CallMedia callMedia) {
        int result = MtcConstants.ZFAILED;
        if (callMedia.type == 0) {
            // camera
            if (callMedia.enable) {
                // optionalValue is handed to the camera attach; when enable is false, the camera
                // is detached and the field is not read.
                result = MtcCall.Mtc_CallCameraAttach((int) callMedia.callId, callMedia.optionalValue);
            } else {
                result = MtcCall.Mtc_CallCameraDetach((int) callMedia.callId);
            }
        } else if (callMedia.type == 1) {
            // microphone mute
            result = MtcCall.Mtc_CallSetMicMute((int) callMedia.callId, callMedia.enable);
        } else if (callMedia.type == 2) {
            // speaker mute
            result = MtcCall.Mtc_CallSetSpkMute((int) callMedia.callId, callMedia.enable);
        } else if (callMedia.type == 4) {
            // video sending
            result = MtcCall.Mtc_CallVideoSetSend((int) callMedia.callId,
                    callMedia.enable ? 1852992876 : 1668245094);
        } else if (callMedia.type == 5) {
            // call recording
            if (callMedia.enable) {
                // optionalValue, the same field the camera branch uses, is passed here as well,
                // and the trailing argument is always the short 2.
                result = MtcCall.Mtc_CallRecCallStart((int) callMedia.callId, callMedia.optionalValue, (short) 2);
            } else {
                result = MtcCall.Mtc_CallRecCallStop((int) callMedia.callId);
            }
        } else if (callMedia.type == 6) {
            // video recording
            try {
                // Sets options shared by both directions: file type 12, quality 2, fill mode 0 and
                // 30 frames per second. Only the record option key differs below.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcMediaFileTypeKey", 12);
                jsonObject.put("MtcMediaVideoQualityKey", 2);
                jsonObject.put("MtcMediaVideoFillModeKey", 0);
                jsonObject.put("MtcMediaVideoFrameRateKey", 30);
                // remote selects the received stream instead of the sent one. The record option is
                // 4 whenever bothAudio is set; otherwise it is 3 for received video and 2 for sent
                // video.
                if (callMedia.remote) {
                    jsonObject.put("MtcMediaVideoRecordOptionKey",
                            callMedia.bothAudio ? 4 : 3);
                    if (callMedia.enable) {
                        // Width and height come from the request. Stopping needs only the call id,
                        // so the JSON built above goes unused on the stop paths.
                        result = MtcCall.Mtc_CallRecRecvVideoStart((int) callMedia.callId,
                                callMedia.optionalValue,
                                callMedia.videoRecordWidth,
                                callMedia.videoRecordHeight,
                                jsonObject.toString());
                    } else {
                        result = MtcCall.Mtc_CallRecRecvVideoStop((int) callMedia.callId);
                    }
                } else {
                    jsonObject.put("MtcMediaVideoRecordOptionKey",
                            callMedia.bothAudio ? 4 : 2);
                    if (callMedia.enable) {
                        result = MtcCall.Mtc_CallRecSendVideoStart((int) callMedia.callId,
                                callMedia.optionalValue,
                                callMedia.videoRecordWidth,
                                callMedia.videoRecordHeight,
                                jsonObject.toString());
                    } else {
                        result = MtcCall.Mtc_CallRecSendVideoStop((int) callMedia.callId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JCResult(result == MtcConstants.ZOK);
    }

    JCResult callStreamData(JCCallParam.CallMessage callMessage) {
        // Stream data is always sent with the second argument true, and messageType and content
        // pass through unchanged.
        boolean result = MtcCall.Mtc_CallSendStreamData((int) callMessage.callId, true, callMessage.messageType, callMessage.content) == MtcConstants.ZOK;
        return new JCResult(result);
    }

    JCResult callMessage(JCCallParam.CallMessage callMessage) {
        // Only the content goes to Mtc_CallInfo; messageType plays no part on this path.
        final boolean result = MtcCall.Mtc_CallInfo((int) callMessage.callId, callMessage.content) == MtcConstants.ZOK;
        return new JCResult(result);
    }

    JCResult fetchCalls(JCCallParam.CallFetch callFetch) {
        // Nothing from callFetch reaches the call, and success means Mtc_CallQueryMissed returned
        // ZOK.
        return new JCResult(MtcCallExt.Mtc_CallQueryMissed() == MtcConstants.ZOK);
    }

    /**
     * Collects audio, video and Mtp statistics for the call into one JSON object under the keys
     * Audio, Video and Mtp. A null or empty stat is stored as an empty string, so all three keys
     * are present whenever the object is built.
     */
    JCResult callStatistics(JCCallParam.CallStatistics callStatistics) {
        try {
            JSONObject resultObject = new JSONObject();

            String audio = MtcCall.Mtc_CallGetAudioStat((int) callStatistics.callId);
            resultObject.put("Audio", TextUtils.isEmpty(audio) ? "" : audio);
            String video = MtcCall.Mtc_CallGetVideoStat((int) callStatistics.callId);
            resultObject.put("Video", TextUtils.isEmpty(video) ? "" : video);
            String mtp = MtcCall.Mtc_CallGetMptStat((int) callStatistics.callId);
            resultObject.put("Mtp", TextUtils.isEmpty(mtp) ? "" : mtp);

            return new JCResult(true, resultObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JCResult(true, "");
    }

}
